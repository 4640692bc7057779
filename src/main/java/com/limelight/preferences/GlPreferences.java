/*
 * Reads the two stored strings once, when the object is built, and keeps them in public fields; a
 * caller changes the fields and then calls writePreferences to store both together.
 */
package com.limelight.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The GL renderer last read on this device, with the system build it was read on.
 */
public class GlPreferences {
    private static final String PREFS_NAME = "GlPreferences";
    private static final String KEY_FINGERPRINT = "fingerprint";
    private static final String KEY_RENDERER = "renderer";

    private final SharedPreferences preferences;
    public String savedFingerprint;
    public String glRenderer;

    /**
     * Either value reads as an empty string until it has been written.
     */
    private GlPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        savedFingerprint = preferences.getString(KEY_FINGERPRINT, "");
        glRenderer = preferences.getString(KEY_RENDERER, "");
    }

    public static GlPreferences readPreferences(Context context) {
        return new GlPreferences(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Writes both fields in one edit; apply stores them in the background, so the method returns
     * before the write reaches disk.
     */
    public void writePreferences() {
        preferences.edit()
                .putString(KEY_FINGERPRINT, savedFingerprint)
                .putString(KEY_RENDERER, glRenderer)
                .apply();
    }
}

package com.limelight;

import android.util.Log;

/**
 * The app's log, written to the Android log under one tag.
 */
public class LimeLog {
    private static final String TAG = "Limelight";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warning(String msg) {
        Log.w(TAG, msg);
    }
}

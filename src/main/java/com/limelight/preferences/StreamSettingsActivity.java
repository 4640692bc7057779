/*
 * Shows the settings screen by placing a preference fragment, built from the preferences XML, into
 * the activity's layout.
 */
package com.limelight.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.limelight.R;
import com.limelight.moonlight.base.BaseActivity;

/**
 * The streaming settings: resolution, frame rate and microphone.
 */
public class StreamSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_settings);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.stream_settings, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}

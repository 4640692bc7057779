/*
 * Starts a chosen app on a remote host and shows its state on one screen. onCreate reads the host
 * address, ports, client id and app from the launching intent, and the resolution and frame rate
 * from the default shared preferences. It then launches the app through NvHTTP off the UI thread.
 * The running flag set through UiHelper after launch is cleared in onPause once the activity
 * finishes. Back asks the host to quit the app on another thread before finishing.
 */
package com.limelight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.limelight.binding.PlatformBinding;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.utils.Dialog;
import com.limelight.utils.UiHelper;

/**
 * Stand-in for the streaming screen. The real screen decodes and shows the host's video; this
 * one asks the host to start the chosen app at the resolution and frame rate from the settings,
 * shows which app runs on which host, and ends the session on back.
 */
public class Game extends Activity {
    public static final String EXTRA_HOST = "Host";
    public static final String EXTRA_PORT = "Port";
    public static final String EXTRA_HTTPS_PORT = "HttpsPort";
    public static final String EXTRA_PC_NAME = "PcName";
    public static final String EXTRA_APP_NAME = "AppName";
    public static final String EXTRA_APP_ID = "AppId";
    public static final String EXTRA_UNIQUEID = "UniqueId";

    /**
     * Built once in onCreate and shared by the launch thread and the quit thread started in
     * onBackPressed.
     */
    private NvHTTP http;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        status = findViewById(R.id.performanceOverlay);
        status.setText(R.string.conn_starting);

        // Port extras that are missing default to 0.
        http = new NvHTTP(new ComputerDetails.AddressTuple(getIntent().getStringExtra(EXTRA_HOST),
                getIntent().getIntExtra(EXTRA_PORT, 0)), getIntent().getIntExtra(EXTRA_HTTPS_PORT, 0),
                getIntent().getStringExtra(EXTRA_UNIQUEID), null, PlatformBinding.getCryptoProvider(this));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String resolution = prefs.getString("list_resolution", "1280x720");
        String fps = prefs.getString("list_fps", "60");
        String appName = getIntent().getStringExtra(EXTRA_APP_NAME);
        String pcName = getIntent().getStringExtra(EXTRA_PC_NAME);

        new Thread(() -> {
            try {
                // The mode string joins resolution and frame rate, so with the defaults it is
                // 1280x720x60.
                http.launchApp(getIntent().getIntExtra(EXTRA_APP_ID, 0), resolution + "x" + fps);
                // Skipped once the activity is finishing, so the running flag is not set again
                // after onPause has cleared it.
                if (!isFinishing()) {
                    UiHelper.setStreamRunning(this, true);
                }
                // Views may only be changed on the UI thread, so the text update is posted there.
                runOnUiThread(() -> status.setText(getString(R.string.game_running, appName, pcName, resolution, fps)));
            } catch (Exception e) {
                Dialog.displayDialog(this, getString(R.string.conn_error_title),
                        getString(R.string.conn_error_msg) + " " + e.getMessage(), true);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        new Thread(() -> {
            try {
                http.quitApp();
            } catch (Exception e) {
                LimeLog.warning("Session not ended on the host: " + e.getMessage());
            }
        }).start();
        // finish does not wait for the quit request, and a failure there is only logged.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            UiHelper.setStreamRunning(this, false);
        }
    }
}

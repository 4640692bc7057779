/*
 * Small activity helpers: one pads the content view by the system bars, two share a stored flag
 * that marks a stream as running, and one asks for confirmation before a host is deleted.
 */
package com.limelight.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.limelight.R;
import com.limelight.nvstream.http.ComputerDetails;

public class UiHelper {
    private static final String PREFS_NAME = "stream_state";
    private static final String KEY_STREAM_RUNNING = "stream_running";

    /**
     * Keeps a newly set content view clear of the system bars.
     */
    public static void notifyNewRootView(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        // The padding follows each new set of insets, e.g. bars of 24 pixels at the top and 48 at
        // the bottom pad the content by 24 and 48; returning CONSUMED keeps child views from
        // padding for the same bars again.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Records whether a stream is running; one still recorded when the app comes back means
     * the last stream ended without its session being closed.
     */
    public static void setStreamRunning(Context context, boolean running) {
        // apply updates the in-memory value at once and writes it to disk later.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_STREAM_RUNNING, running).apply();
    }

    /**
     * Tells the user, once, that the last stream ended abnormally.
     */
    public static void showDecoderCrashDialog(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_STREAM_RUNNING, false)) {
            return;
        }
        // Clears the flag before showing, so the dialog appears once per abnormal end even if the
        // activity is recreated before OK is pressed.
        setStreamRunning(activity, false);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_decoding_error)
                .setMessage(R.string.message_decoding_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void displayDeletePcConfirmationDialog(Activity parent, ComputerDetails computer,
                                                         Runnable onYes, Runnable onNo) {
        new AlertDialog.Builder(parent)
                .setMessage(parent.getString(R.string.delete_pc_msg, computer.name))
                .setPositiveButton(R.string.yes, (dialog, which) -> onYes.run())
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    // onNo may be null, in which case No only closes the dialog.
                    if (onNo != null) {
                        onNo.run();
                    }
                })
                .show();
    }
}

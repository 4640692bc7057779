package com.limelight.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A message with an OK button that may be shown from any thread. Open ones can be closed
 * together, as a screen does when it stops.
 */
public class Dialog {
    private static final List<AlertDialog> openDialogs = new ArrayList<>();

    /**
     * @param endAfterDismiss true closes the activity once OK is pressed
     */
    public static void displayDialog(Activity activity, String title, String message, boolean endAfterDismiss) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog alert = new AlertDialog.Builder(activity).create();
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setCancelable(false);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), (d, which) -> {
                synchronized (openDialogs) {
                    openDialogs.remove(alert);
                }
                alert.dismiss();
                if (endAfterDismiss) {
                    activity.finish();
                }
            });
            synchronized (openDialogs) {
                openDialogs.add(alert);
            }
            alert.show();
        });
    }

    public static void closeDialogs() {
        synchronized (openDialogs) {
            for (AlertDialog alert : openDialogs) {
                if (alert.isShowing()) {
                    alert.dismiss();
                }
            }
            openDialogs.clear();
        }
    }
}

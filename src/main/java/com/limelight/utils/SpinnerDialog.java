/*
 * displayDialog returns the wrapper at once and builds the dialog on the main thread; dismiss also
 * moves to the main thread, so both may be called from a worker thread.
 */
package com.limelight.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.limelight.R;

/**
 * A progress dialog (layout dialog_spinner) that may be shown and dismissed from any thread.
 */
public class SpinnerDialog {
    private final Activity activity;
    private android.app.Dialog dialog;

    private SpinnerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param finish true lets the user cancel the dialog, which also closes the activity
     */
    public static SpinnerDialog displayDialog(Activity activity, String title, String message, boolean finish) {
        SpinnerDialog spinner = new SpinnerDialog(activity);
        activity.runOnUiThread(() -> spinner.show(title, message, finish));
        return spinner;
    }

    private void show(String title, String message, boolean finish) {
        // Nothing is built for a finishing activity, which leaves dialog null; dismiss checks for
        // that.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new android.app.Dialog(activity, R.style.MoonlightDialogStyle);
        View root = activity.getLayoutInflater().inflate(R.layout.dialog_spinner, null);
        ((TextView) root.findViewById(R.id.spinner_title)).setText(title);
        ((TextView) root.findViewById(R.id.spinner_message)).setText(message);
        dialog.setContentView(root);
        // Cancelling is allowed only when finish is true, so the listener below, which finishes
        // the activity, can fire only then; dismiss does not count as cancelling.
        dialog.setCancelable(finish);
        dialog.setOnCancelListener(d -> activity.finish());
        dialog.show();
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}

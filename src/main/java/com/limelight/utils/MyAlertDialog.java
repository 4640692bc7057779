/*
 * Wraps a plain Dialog in the MoonlightDialogStyle theme and holds the title, message and two
 * button views of my_dialog, which the chained setters fill before show displays it.
 */
package com.limelight.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.limelight.R;

/**
 * The app's alert dialog (layout my_dialog). Setters chain; a button appears once it is set and
 * closes the dialog after its listener ran.
 */
public class MyAlertDialog {
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final TextView okButton;
    private final TextView cancelButton;

    public MyAlertDialog(Context context) {
        dialog = new Dialog(context, R.style.MoonlightDialogStyle);
        View root = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
        dialog.setContentView(root);
        title = root.findViewById(R.id.my_dialog_title);
        message = root.findViewById(R.id.my_dialog_message);
        okButton = root.findViewById(R.id.my_dialog_ok);
        cancelButton = root.findViewById(R.id.my_dialog_cancel);
    }

    public MyAlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    /**
     * Setting a message also makes its view visible, so the dialog can be built without one.
     */
    public MyAlertDialog setMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Places the view below the message.
     */
    public MyAlertDialog setView(View view) {
        // Adds the view to the message's own container right after the message; calling it twice
        // puts the later view directly below the message, above the earlier one.
        ViewGroup parent = (ViewGroup) message.getParent();
        parent.addView(view, parent.indexOfChild(message) + 1);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
        // Dismisses first, then runs the listener, so the listener sees the dialog already closed.
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(v -> {
            // Here the order is reversed: the listener gets the dialog and BUTTON_NEGATIVE while
            // it is still shown, then the dialog closes.
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}

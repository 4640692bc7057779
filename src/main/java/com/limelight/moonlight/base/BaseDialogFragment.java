/*
 * Builds a dialog in three lifecycle steps driven by a DialogConfig. onCreate sets the no-title
 * style and cancelability, onCreateView inflates the subclass layout and passes it to onInitView
 * and then onBindListeners, and onStart applies outside-touch cancelling and dimming once the
 * dialog window exists.
 */
package com.limelight.moonlight.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.limelight.R;

/**
 * A dialog built from a layout: subclasses name the layout, fill it in onInitView and attach
 * listeners in onBindListeners. The DialogConfig decides dimming and cancelling.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private DialogConfig dialogConfig = DialogConfig.create();

    /**
     * Call before the fragment is created: cancelable is read only in onCreate, while
     * outside-touch cancelling and dimming are read at each onStart.
     */
    public void setDialogConfig(DialogConfig dialogConfig) {
        this.dialogConfig = dialogConfig;
    }

    protected abstract int getLayoutId();

    protected abstract void onInitView(View contentView, Bundle savedInstanceState);

    protected void onBindListeners(View contentView) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MoonlightDialogStyle);
        setCancelable(dialogConfig.cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        // Views are filled before listeners are attached, so a listener never sees a view that has
        // not been set up.
        onInitView(contentView, savedInstanceState);
        onBindListeners(contentView);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to configure.
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(dialogConfig.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            // The dim flag is added explicitly so the dim amount takes effect whatever the dialog
            // style sets.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dialogConfig.dimAmount);
        }
    }
}

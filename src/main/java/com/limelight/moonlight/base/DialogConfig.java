/*
 * Holds the dim amount and the two cancel flags, with defaults of 0.5, true and true. Each setter
 * returns this, so a config chains from create(), for example
 * create().setDimAmount(0f).setCancelable(false).
 */
package com.limelight.moonlight.base;

/**
 * Window settings of a BaseDialogFragment.
 */
public class DialogConfig {
    float dimAmount = 0.5f;
    boolean cancelable = true;
    boolean canceledOnTouchOutside = true;

    public static DialogConfig create() {
        return new DialogConfig();
    }

    public DialogConfig setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public DialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogConfig setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }
}

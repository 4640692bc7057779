package com.limelight;

/**
 * Dialog theme id. Pass it to the Dialog or AlertDialog.Builder constructor that takes a theme
 * resource.
 */
public abstract class R$style {
  public static int MoonlightDialogStyle = 2131820855;
}

package com.limelight;

/**
 * Dimension id; Resources.getDimensionPixelSize turns it into pixels for the current screen
 * density.
 */
public abstract class R$dimen {
  public static int tv_channel_logo_width = 2131165978;
}

package com.limelight;

/**
 * Color resource ids, not ARGB values; resolve them through Resources or ContextCompat.getColor
 * before painting, or the id number is drawn as a color.
 */
public abstract class R$color {
  public static int btn_pressed = 2131099700;

  public static int color_golden = 2131099713;

  public static int default_color = 2131099716;

  public static int default_text_color = 2131099717;

  public static int tv_clicked = 2131100419;

  public static int tv_default = 2131100420;
}

package com.limelight;

/**
 * Indexes into NumberSeekbar for reading a TypedArray from obtainStyledAttributes.
 */
public abstract class R$styleable {
  public static int NumberSeekbar_max = 0;

  public static int NumberSeekbar_min;

  public static int NumberSeekbar_progress = 2;

  public static int NumberSeekbar_text = 3;

  /**
   * Attribute ids in the order TypedArray slots are read. Slot 0 is max, 1 is min, 2 is progress
   * and 3 is text. Reordering this array without the index fields reads the wrong attribute.
   */
  public static int[] NumberSeekbar = { 2130969331, 2130969346, 2130969464, 2130969630 };

  /**
   * NumberSeekbar_min is 0 until this block sets it to 1. Class initialization completes before
   * any outside read, so callers only ever see 1.
   */
  static 
  {
    NumberSeekbar_min = 1;
  }
}

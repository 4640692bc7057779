package com.limelight;

/**
 * Launcher icon ids. Mipmap resources keep every density in the package, so the launcher may
 * choose a larger icon.
 */
public abstract class R$mipmap {
  public static int ic_launcher = 2131623936;

  public static int ic_pc_scut = 2131623938;
}

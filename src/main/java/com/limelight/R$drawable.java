package com.limelight;

/**
 * Drawable ids for setImageResource, setBackgroundResource or Resources lookups. Fields are not
 * final, so each read happens at run time and no field can be a switch case label.
 */
public abstract class R$drawable {
  public static int backgroud_image = 2131230844;

  public static int btn_bg_ripple_check_radius_6 = 2131230858;

  public static int btn_bg_ripple_radius_13 = 2131230859;

  public static int btn_bg_ripple_radius_13_gray = 2131230860;

  public static int btn_bg_ripple_radius_6 = 2131230863;

  public static int btn_bg_ripple_radius_6_blue = 2131230864;

  public static int btn_bg_ripple_radius_6_green = 2131230865;

  public static int btn_bg_ripple_radius_6_red = 2131230866;

  public static int confirm_square_border = 2131230879;

  public static int dialog_backgroud = 2131230885;

  public static int ic_channel = 2131230893;

  public static int ic_settings = 2131230914;

  public static int icon_activity = 2131230918;

  public static int icon_equipment_list = 2131230927;

  public static int icon_equipment_selection = 2131230928;

  public static int icon_personal_center = 2131230941;

  /**
   * The microphone on and off selectors form a pair; whoever toggles the microphone state must
   * swap between both ids, not reuse one.
   */
  public static int selector_btn_microphone_off = 2131231059;

  public static int selector_btn_microphone_on = 2131231060;

  public static int square_border = 2131231064;
}

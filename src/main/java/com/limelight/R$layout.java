package com.limelight;

/**
 * Layout ids for setContentView or LayoutInflater.inflate. Inflating a list row with its parent
 * and attachToRoot false keeps the row's layout params without adding it twice. Row layouts such
 * as device_order_detail_item are inflated once per row, and their child ids repeat in every row.
 */
public abstract class R$layout {
  public static int activity_about_us = 2131492892;

  public static int activity_activity_center = 2131492893;

  public static int activity_equipment_list = 2131492897;

  public static int activity_equipment_selection = 2131492898;

  public static int activity_game = 2131492899;

  public static int activity_home_page = 2131492901;

  public static int activity_stream_settings = 2131492906;

  public static int activity_user_center = 2131492908;

  public static int coupon_detail_item = 2131492915;

  public static int custom_recharge_card_item = 2131492917;

  public static int device_order_detail_item = 2131492936;

  public static int dialog_force_delete_equipment = 2131492937;

  public static int dialog_input = 2131492939;

  public static int dialog_notice = 2131492940;

  public static int dialog_order_info = 2131492941;

  public static int dialog_progress = 2131492942;

  public static int dialog_renew = 2131492943;

  public static int dialog_rules = 2131492944;

  public static int dialog_spinner = 2131492946;

  public static int equipment_card_item = 2131492947;

  public static int equipment_group_card_item = 2131492948;

  public static int fragment_activate_experience_code = 2131492949;

  public static int fragment_forget_password = 2131492950;

  public static int fragment_login = 2131492951;

  public static int fragment_operation_manual = 2131492952;

  public static int fragment_order_detail = 2131492953;

  public static int fragment_personal_user_info = 2131492954;

  public static int fragment_real_name = 2131492955;

  public static int fragment_register = 2131492956;

  public static int gold_coin_detail_item = 2131492957;

  public static int home_page_card_item = 2131492958;

  public static int keyboard_item = 2131492960;

  public static int my_dialog = 2131493016;

  public static int number_seekbar = 2131493023;

  public static int operation_info_item = 2131493024;

  /**
   * Each page_ layout here carries the page_ ids of R$id with the same prefix. Renaming a view id
   * in one without the other breaks the lookups.
   */
  public static int page_analog_stick = 2131493026;

  public static int page_config = 2131493027;

  public static int page_device = 2131493028;

  public static int page_digital_combine_button = 2131493029;

  public static int page_digital_common_button = 2131493030;

  public static int page_digital_movable_button = 2131493031;

  public static int page_digital_pad = 2131493032;

  public static int page_digital_stick = 2131493033;

  public static int page_digital_switch_button = 2131493034;

  public static int page_edit = 2131493035;

  public static int page_group_button = 2131493036;

  public static int page_invisible_analog_stick = 2131493037;

  public static int page_invisible_digital_stick = 2131493038;

  public static int page_key_library = 2131493039;

  public static int page_null = 2131493040;

  public static int page_simplify_performance = 2131493041;

  public static int page_super_menu = 2131493042;

  public static int page_watch_keyboard = 2131493043;

  public static int page_window = 2131493044;
}

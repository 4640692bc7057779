package com.limelight;

/**
 * String ids. getString(id) returns the text for the current locale and falls back to the default
 * text when a translation lacks the entry. getString(id, args) fills format placeholders. The
 * arguments must match the count and types the string declares, or formatting throws
 * IllegalFormatException. setText and Toast.makeText both accept these ids directly through their
 * int overloads. String.valueOf(id) would show the raw number instead of the text.
 */
public abstract class R$string {
  public static int addpc_enter_ip = 2131755036;

  public static int addpc_fail = 2131755037;

  public static int addpc_success = 2131755038;

  public static int addpc_unknown_host = 2131755039;

  public static int addpc_wrong_sitelocal = 2131755040;

  public static int check_ports_msg = 2131755091;

  public static int conn_client_latency = 2131755093;

  public static int conn_client_latency_hw = 2131755094;

  public static int conn_error_msg = 2131755095;

  public static int conn_error_title = 2131755096;

  public static int conn_establishing_msg = 2131755097;

  public static int conn_establishing_title = 2131755098;

  public static int conn_hardware_latency = 2131755099;

  public static int conn_metered = 2131755100;

  public static int conn_starting = 2131755101;

  public static int conn_terminated_msg = 2131755102;

  public static int conn_terminated_title = 2131755103;

  public static int delete_pc_msg = 2131755104;

  public static int early_termination_error = 2131755108;

  public static int equipment_action_checkout = 2131755109;

  public static int equipment_action_recharge = 2131755110;

  public static int equipment_allocating_message = 2131755111;

  public static int equipment_allocating_title = 2131755112;

  public static int equipment_info_placeholder = 2131755114;

  public static int equipment_remaining_label = 2131755117;

  public static int equipment_start_confirm_title = 2131755119;

  public static int equipment_start_failed_default = 2131755120;

  public static int equipment_start_no_capacity = 2131755121;

  public static int equipment_start_selection_invalid = 2131755122;

  public static int equipment_start_success = 2131755123;

  public static int equipment_start_summary_billing = 2131755124;

  public static int equipment_start_summary_bitrate = 2131755125;

  public static int equipment_start_summary_cost = 2131755126;

  public static int equipment_start_summary_group = 2131755127;

  public static int equipment_start_summary_operator = 2131755128;

  public static int equipment_usage_label = 2131755129;

  public static int error_404 = 2131755130;

  public static int error_code_prefix = 2131755132;

  public static int error_manager_not_running = 2131755134;

  public static int error_pc_offline = 2131755135;

  public static int error_unknown_host = 2131755136;

  public static int error_usb_prohibited = 2131755137;

  public static int force_delete_message = 2131755142;

  public static int force_delete_success = 2131755143;

  public static int force_delete_title = 2131755144;

  public static int fps_suffix_fps = 2131755149;

  public static int frame_conversion_error = 2131755150;

  public static int game_menu_cancel = 2131755152;

  public static int game_menu_disconnect = 2131755153;

  public static int game_menu_send_keys = 2131755154;

  public static int game_menu_send_keys_ctrl_v = 2131755155;

  public static int game_menu_send_keys_esc = 2131755156;

  public static int game_menu_send_keys_f11 = 2131755157;

  public static int game_menu_send_keys_shift_tab = 2131755158;

  public static int game_menu_send_keys_win = 2131755159;

  public static int game_menu_send_keys_win_d = 2131755160;

  public static int game_menu_send_keys_win_g = 2131755161;

  public static int game_menu_toggle_keyboard = 2131755163;

  /**
   * Mouse off and on labels form a pair. The menu shows whichever one matches the current state,
   * so both must stay in step with it.
   */
  public static int game_menu_toggle_mouse_off = 2131755164;

  public static int game_menu_toggle_mouse_on = 2131755165;

  public static int game_menu_toggle_performance_overlay = 2131755166;

  public static int help = 2131755167;

  public static int input_dialog_confirm = 2131755172;

  public static int input_dialog_default_hint = 2131755173;

  public static int input_dialog_hint_manual_ip = 2131755174;

  public static int login_button_error = 2131755178;

  public static int lost_connection = 2131755179;

  public static int message_decoding_error = 2131755217;

  public static int message_decoding_reset = 2131755218;

  /**
   * Enabled and disabled messages form a pair. Show the one for the state after the toggle, not
   * before.
   */
  public static int mic_disabled = 2131755220;

  public static int mic_enabled = 2131755221;

  public static int mic_permission_required = 2131755222;

  public static int mic_stats_continuity = 2131755223;

  public static int msg_add_pc = 2131755224;

  public static int nettest_text_blocked = 2131755287;

  public static int no = 2131755294;

  public static int no_frame_received_error = 2131755295;

  public static int no_video_received_error = 2131755296;

  public static int pair_already_in_progress = 2131755301;

  public static int pair_fail = 2131755302;

  public static int pair_incorrect_pin = 2131755303;

  public static int pair_pairing_help = 2131755304;

  public static int pair_pairing_msg = 2131755305;

  public static int pair_pairing_title = 2131755306;

  public static int pair_pc_ingame = 2131755307;

  public static int pair_pc_offline = 2131755308;

  public static int poor_connection_msg = 2131755336;

  public static int register_button_success = 2131755338;

  /**
   * Four prefixes for native resolution. The caller picks one by mode, and each needs the same
   * placeholders if it is formatted.
   */
  public static int resolution_prefix_native = 2131755345;

  public static int resolution_prefix_native_fullscreen = 2131755346;

  public static int resolution_prefix_native_landscape = 2131755347;

  public static int resolution_prefix_native_portrait = 2131755348;

  public static int scut_deleted_pc = 2131755349;

  public static int slow_connection_msg = 2131755363;

  public static int string_unknown = 2131755389;

  public static int text_native_res_dialog = 2131755440;

  public static int title_decoding_error = 2131755467;

  public static int title_decoding_reset = 2131755468;

  public static int title_native_fps_dialog = 2131755478;

  public static int title_native_res_dialog = 2131755479;

  public static int toast_controller_type_changed = 2131755493;

  public static int unpair_error = 2131755506;

  public static int unpair_fail = 2131755507;

  public static int unpair_success = 2131755508;

  public static int unpairing = 2131755509;

  public static int user_center_balance_load_failed = 2131755515;

  public static int user_center_hint_modify_account = 2131755527;

  public static int user_center_hint_modify_email = 2131755528;

  public static int user_center_hint_modify_password = 2131755529;

  public static int user_center_hint_modify_phone = 2131755530;

  public static int user_center_hint_original_email = 2131755531;

  public static int user_center_hint_original_password = 2131755532;

  public static int user_center_hint_original_phone = 2131755533;

  public static int user_center_login_required = 2131755536;

  public static int user_center_order_load_failed = 2131755542;

  public static int user_center_original_empty = 2131755543;

  public static int user_center_redeem_code_empty = 2131755545;

  public static int user_center_redeem_failed_default = 2131755548;

  public static int user_center_redeem_loading_message = 2131755549;

  public static int user_center_redeem_loading_title = 2131755550;

  public static int user_center_redeem_success_default = 2131755552;

  public static int user_center_update_empty = 2131755553;

  public static int user_center_update_failed = 2131755554;

  public static int user_center_update_success = 2131755555;

  public static int video_decoder_init_failed = 2131755556;

  public static int yes = 2131755566;
}

package com.limelight;

/**
 * Resource ids of this app, one nested class per resource type. The values are pinned to the
 * resources by res/values/public.xml.
 */
public final class R {

    /**
     * Color resource ids, not ARGB values; resolve them through Resources or ContextCompat.getColor
     * before painting, or the id number is drawn as a color.
     */
    public static abstract class color {
      public static int btn_pressed = 2131099700;

      public static int color_golden = 2131099713;

      public static int default_color = 2131099716;

      public static int default_text_color = 2131099717;

      public static int tv_clicked = 2131100419;

      public static int tv_default = 2131100420;
    }

    /**
     * Dimension id; Resources.getDimensionPixelSize turns it into pixels for the current screen
     * density.
     */
    public static abstract class dimen {
      public static int tv_channel_logo_width = 2131165978;
    }

    /**
     * Drawable ids for setImageResource, setBackgroundResource or Resources lookups. Fields are not
     * final, so each read happens at run time and no field can be a switch case label.
     */
    public static abstract class drawable {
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

    /**
     * View ids. findViewById searches only the given view tree and returns null when no view there
     * carries the id. Calling a method on that result, such as setOnClickListener, then throws
     * NullPointerException. Each id used must therefore exist in the layout inflated for that screen,
     * dialog or list row. Fields are not final, so handlers compare ids with if/else rather than
     * switch.
     */
    public static abstract class id {
      public static int add_config_button = 2131296327;

      public static int advance_setting_view = 2131296328;

      public static int backgroundImage = 2131296345;

      public static int backgroundTouchView = 2131296346;

      /**
       * An id is unique across the app but not within a layout. The same btn_ id may appear in several
       * layouts. When a tree holds it twice, findViewById returns the first match.
       */
      public static int btn_checkout_shutdown = 2131296358;

      public static int btn_confirm_payment = 2131296359;

      public static int btn_decrease = 2131296360;

      public static int btn_force_restart = 2131296362;

      public static int btn_forget_confirm = 2131296363;

      public static int btn_forget_password = 2131296364;

      public static int btn_go_authenticate = 2131296365;

      public static int btn_increase = 2131296366;

      public static int btn_login = 2131296367;

      public static int btn_logout = 2131296368;

      public static int btn_manual_help = 2131296369;

      public static int btn_manually_add_computer = 2131296370;

      public static int btn_menu = 2131296371;

      public static int btn_microphone = 2131296372;

      public static int btn_more = 2131296373;

      public static int btn_notice = 2131296374;

      public static int btn_ok = 2131296375;

      public static int btn_register = 2131296376;

      public static int btn_repair_connect = 2131296377;

      public static int btn_return = 2131296378;

      public static int btn_start = 2131296380;

      public static int btn_wx = 2131296381;

      public static int btn_zfb = 2131296382;

      public static int button_vibrator_enable_switch = 2131296384;

      public static int cl_empty_state_container = 2131296401;

      public static int cl_equipment_card_item = 2131296402;

      public static int cl_has_state_container = 2131296404;

      public static int config_select_spinner = 2131296412;

      public static int content_container = 2131296420;

      public static int delete_config_button = 2131296437;

      public static int device_cancel = 2131296445;

      public static int dialog_gold_coin_rules_cancel = 2131296451;

      public static int dialog_renew_cancel = 2131296455;

      public static int dialog_renew_ok = 2131296456;

      /**
       * dialog_title, my_dialog_title and window_title belong to different dialog layouts. A lookup
       * with the title id of another layout returns null.
       */
      public static int dialog_title = 2131296457;

      public static int drawer_layout = 2131296473;

      public static int element_touch_view = 2131296482;

      /**
       * et_ ids are text inputs. Their text can be empty, so callers check its length before sending
       * it anywhere.
       */
      public static int et_activate_code = 2131296488;

      public static int et_content = 2131296489;

      public static int et_email = 2131296490;

      public static int et_forget_identity_info = 2131296491;

      public static int et_forget_new_password = 2131296492;

      public static int et_forget_username = 2131296493;

      public static int et_identify_num = 2131296494;

      public static int et_login_account = 2131296496;

      public static int et_login_password = 2131296497;

      public static int et_passwordValid = 2131296499;

      public static int et_phone = 2131296500;

      public static int et_real_name = 2131296501;

      public static int et_register_account = 2131296502;

      public static int et_register_password = 2131296503;

      public static int et_search = 2131296504;

      public static int fl_equipment_card_item = 2131296520;

      public static int float_keyboard_seekbar = 2131296523;

      public static int game_vibrator_enable_switch = 2131296530;

      public static int gamepad_drawing = 2131296531;

      public static int glodenCoinsGridView = 2131296534;

      public static int home_root_container = 2131296556;

      public static int hsv_card_bitrate_list = 2131296559;

      public static int hsv_card_equipment_list = 2131296560;

      public static int hsv_card_list = 2131296561;

      public static int hsv_card_price_list = 2131296562;

      public static int iv_activity = 2131296579;

      public static int iv_equipment_list_card_item = 2131296580;

      /**
       * key_library_ ids live in the page_key_library layout. Look them up on the view inflated from
       * it, not on the activity.
       */
      public static int key_library_goback = 2131296585;

      public static int key_library_list = 2131296586;

      public static int key_library_my = 2131296587;

      public static int key_library_share = 2131296588;

      public static int key_library_suggest = 2131296589;

      public static int keyboard_drawing = 2131296590;

      /**
       * keyboard_item_ ids belong to the keyboard_item row layout. Each list row is inflated on its
       * own, so lookups run on that row's view. Running them on the parent list returns another row's
       * child or null.
       */
      public static int keyboard_item_card = 2131296591;

      public static int keyboard_item_name = 2131296592;

      public static int keyboard_item_upload = 2131296593;

      public static int keyboard_item_used = 2131296594;

      /**
       * Layer container ids. Views added to one layer must be removed from that same container, or
       * removeView does nothing.
       */
      public static int layer_2_element = 2131296596;

      public static int layer_6_keyboard = 2131296597;

      public static int layer_watch_keyboard = 2131296599;

      public static int ll_about_us = 2131296610;

      public static int ll_card_bitrate_content = 2131296613;

      public static int ll_card_content = 2131296614;

      public static int ll_card_equipment_content = 2131296615;

      public static int ll_card_price_content = 2131296616;

      public static int ll_certification_failed = 2131296617;

      public static int ll_certification_successful = 2131296618;

      public static int ll_change_background = 2131296619;

      public static int ll_customer_service = 2131296620;

      public static int ll_equipment_control = 2131296622;

      public static int ll_equipment_selector = 2131296623;

      public static int ll_modify_account = 2131296627;

      public static int ll_modify_email = 2131296628;

      public static int ll_modify_password = 2131296629;

      public static int ll_modify_phone = 2131296630;

      public static int ll_official_website = 2131296631;

      public static int ll_setting = 2131296634;

      /**
       * If these serve as menu item ids, MenuItem.getItemId returns exactly these values. A selection
       * handler must compare against the same fields.
       */
      public static int menu_bill_detail = 2131296663;

      public static int menu_operation_manual = 2131296665;

      public static int menu_real_name = 2131296666;

      public static int menu_redeem_coins = 2131296667;

      public static int menu_user_info = 2131296668;

      public static int mouse_drawing = 2131296680;

      public static int mouse_enable_switch = 2131296681;

      public static int mouse_sense_number_seekbar = 2131296682;

      /**
       * my_dialog_ ids exist only inside the my_dialog layout. Find them on the dialog's content view
       * after it is inflated.
       */
      public static int my_dialog_cancel = 2131296707;

      public static int my_dialog_message = 2131296708;

      public static int my_dialog_ok = 2131296709;

      public static int my_dialog_title = 2131296710;

      public static int navigation_drawer = 2131296718;

      public static int notificationOverlay = 2131296728;

      /**
       * number_seekbar_ ids are the children of the number_seekbar layout. Each seekbar instance
       * inflates its own copy, so lookups run on that instance's view.
       */
      public static int number_seekbar_add = 2131296732;

      public static int number_seekbar_minus = 2131296733;

      public static int number_seekbar_number = 2131296734;

      public static int number_seekbar_seekbar = 2131296735;

      public static int number_seekbar_title = 2131296736;

      public static int open_microphone_switch = 2131296741;

      public static int operation_list = 2131296742;

      public static int orderDetialList = 2131296743;

      /**
       * Each page_<control>_ group names the views of the page_<control> layout with the same prefix.
       * A new property needs a view with a matching id in that layout. Looking it up on another
       * control's page returns null.
       */
      public static int page_analog_stick_background_color = 2131296751;

      public static int page_analog_stick_central_x = 2131296752;

      public static int page_analog_stick_central_y = 2131296753;

      public static int page_analog_stick_copy = 2131296754;

      public static int page_analog_stick_delete = 2131296755;

      public static int page_analog_stick_layer = 2131296756;

      public static int page_analog_stick_middle_value = 2131296757;

      public static int page_analog_stick_normal_color = 2131296758;

      public static int page_analog_stick_pressed_color = 2131296759;

      public static int page_analog_stick_radius = 2131296760;

      public static int page_analog_stick_sense = 2131296761;

      public static int page_analog_stick_thick = 2131296762;

      public static int page_analog_stick_value = 2131296763;

      public static int page_digital_combine_button_background_color = 2131296764;

      public static int page_digital_combine_button_central_x = 2131296765;

      public static int page_digital_combine_button_central_y = 2131296766;

      public static int page_digital_combine_button_copy = 2131296767;

      public static int page_digital_combine_button_delete = 2131296768;

      public static int page_digital_combine_button_height = 2131296769;

      public static int page_digital_combine_button_layer = 2131296770;

      public static int page_digital_combine_button_normal_color = 2131296771;

      public static int page_digital_combine_button_pressed_color = 2131296772;

      public static int page_digital_combine_button_radius = 2131296773;

      public static int page_digital_combine_button_text = 2131296774;

      public static int page_digital_combine_button_thick = 2131296775;

      /**
       * Five value slots. The ids happen to be consecutive here, but code must list them explicitly
       * rather than add an offset to value_1, because regenerated resources may renumber them.
       */
      public static int page_digital_combine_button_value_1 = 2131296776;

      public static int page_digital_combine_button_value_2 = 2131296777;

      public static int page_digital_combine_button_value_3 = 2131296778;

      public static int page_digital_combine_button_value_4 = 2131296779;

      public static int page_digital_combine_button_value_5 = 2131296780;

      public static int page_digital_combine_button_width = 2131296781;

      public static int page_digital_common_button_background_color = 2131296782;

      public static int page_digital_common_button_central_x = 2131296783;

      public static int page_digital_common_button_central_y = 2131296784;

      public static int page_digital_common_button_copy = 2131296785;

      public static int page_digital_common_button_delete = 2131296786;

      public static int page_digital_common_button_height = 2131296787;

      public static int page_digital_common_button_layer = 2131296788;

      public static int page_digital_common_button_normal_color = 2131296789;

      public static int page_digital_common_button_pressed_color = 2131296790;

      public static int page_digital_common_button_radius = 2131296791;

      public static int page_digital_common_button_text = 2131296792;

      public static int page_digital_common_button_thick = 2131296793;

      public static int page_digital_common_button_value = 2131296794;

      public static int page_digital_common_button_width = 2131296795;

      public static int page_digital_movable_button_background_color = 2131296796;

      public static int page_digital_movable_button_central_x = 2131296797;

      public static int page_digital_movable_button_central_y = 2131296798;

      public static int page_digital_movable_button_copy = 2131296799;

      public static int page_digital_movable_button_delete = 2131296800;

      public static int page_digital_movable_button_height = 2131296801;

      public static int page_digital_movable_button_layer = 2131296802;

      public static int page_digital_movable_button_normal_color = 2131296803;

      public static int page_digital_movable_button_pressed_color = 2131296804;

      public static int page_digital_movable_button_radius = 2131296805;

      public static int page_digital_movable_button_sense = 2131296806;

      public static int page_digital_movable_button_text = 2131296807;

      public static int page_digital_movable_button_thick = 2131296808;

      public static int page_digital_movable_button_value = 2131296809;

      public static int page_digital_movable_button_width = 2131296810;

      public static int page_digital_pad_background_color = 2131296811;

      public static int page_digital_pad_central_x = 2131296812;

      public static int page_digital_pad_central_y = 2131296813;

      public static int page_digital_pad_copy = 2131296814;

      public static int page_digital_pad_delete = 2131296815;

      public static int page_digital_pad_down_value = 2131296816;

      public static int page_digital_pad_height = 2131296817;

      public static int page_digital_pad_layer = 2131296818;

      public static int page_digital_pad_left_value = 2131296819;

      public static int page_digital_pad_normal_color = 2131296820;

      public static int page_digital_pad_pressed_color = 2131296821;

      public static int page_digital_pad_right_value = 2131296822;

      public static int page_digital_pad_thick = 2131296823;

      public static int page_digital_pad_up_value = 2131296824;

      public static int page_digital_pad_width = 2131296825;

      public static int page_digital_stick_background_color = 2131296826;

      public static int page_digital_stick_central_x = 2131296827;

      public static int page_digital_stick_central_y = 2131296828;

      public static int page_digital_stick_copy = 2131296829;

      public static int page_digital_stick_delete = 2131296830;

      public static int page_digital_stick_down_value = 2131296831;

      public static int page_digital_stick_layer = 2131296832;

      public static int page_digital_stick_left_value = 2131296833;

      public static int page_digital_stick_middle_value = 2131296834;

      public static int page_digital_stick_normal_color = 2131296835;

      public static int page_digital_stick_pressed_color = 2131296836;

      public static int page_digital_stick_radius = 2131296837;

      public static int page_digital_stick_right_value = 2131296838;

      public static int page_digital_stick_sense = 2131296839;

      public static int page_digital_stick_thick = 2131296840;

      public static int page_digital_stick_up_value = 2131296841;

      public static int page_digital_switch_button_background_color = 2131296842;

      public static int page_digital_switch_button_central_x = 2131296843;

      public static int page_digital_switch_button_central_y = 2131296844;

      public static int page_digital_switch_button_copy = 2131296845;

      public static int page_digital_switch_button_delete = 2131296846;

      public static int page_digital_switch_button_height = 2131296847;

      public static int page_digital_switch_button_layer = 2131296848;

      public static int page_digital_switch_button_normal_color = 2131296849;

      public static int page_digital_switch_button_pressed_color = 2131296850;

      public static int page_digital_switch_button_radius = 2131296851;

      public static int page_digital_switch_button_text = 2131296852;

      public static int page_digital_switch_button_thick = 2131296853;

      public static int page_digital_switch_button_value = 2131296854;

      public static int page_digital_switch_button_width = 2131296855;

      /**
       * page_edit_ ids belong to the page_edit layout and are only found after that page is inflated.
       */
      public static int page_edit_add_analog_stick = 2131296856;

      public static int page_edit_add_digital_combine_button = 2131296857;

      public static int page_edit_add_digital_common_button = 2131296858;

      public static int page_edit_add_digital_movable_button = 2131296859;

      public static int page_edit_add_digital_stick = 2131296860;

      public static int page_edit_add_digital_switch_button = 2131296861;

      public static int page_edit_add_group_button = 2131296862;

      public static int page_edit_add_invisible_analog_stick = 2131296863;

      public static int page_edit_add_invisible_digital_stick = 2131296864;

      public static int page_edit_add_pad = 2131296865;

      public static int page_edit_add_simplify_performance = 2131296866;

      public static int page_edit_edit_grid_width = 2131296867;

      public static int page_edit_exit_edit_mode = 2131296868;

      public static int page_group_button_background_color = 2131296869;

      public static int page_group_button_central_x = 2131296870;

      public static int page_group_button_central_y = 2131296871;

      public static int page_group_button_child_other_attribute_follow = 2131296872;

      public static int page_group_button_child_position_attribute_follow = 2131296873;

      public static int page_group_button_child_visible = 2131296874;

      public static int page_group_button_delete = 2131296875;

      public static int page_group_button_delete_edittext = 2131296876;

      public static int page_group_button_height = 2131296877;

      public static int page_group_button_layer = 2131296878;

      public static int page_group_button_normal_color = 2131296879;

      public static int page_group_button_pressed_color = 2131296880;

      public static int page_group_button_radius = 2131296881;

      public static int page_group_button_select_child_button = 2131296882;

      public static int page_group_button_text = 2131296883;

      public static int page_group_button_thick = 2131296884;

      public static int page_group_button_width = 2131296885;

      public static int page_invisible_analog_stick_background_color = 2131296886;

      public static int page_invisible_analog_stick_central_x = 2131296887;

      public static int page_invisible_analog_stick_central_y = 2131296888;

      public static int page_invisible_analog_stick_copy = 2131296889;

      public static int page_invisible_analog_stick_delete = 2131296890;

      public static int page_invisible_analog_stick_height = 2131296891;

      public static int page_invisible_analog_stick_layer = 2131296892;

      public static int page_invisible_analog_stick_middle_value = 2131296893;

      public static int page_invisible_analog_stick_normal_color = 2131296894;

      public static int page_invisible_analog_stick_pressed_color = 2131296895;

      public static int page_invisible_analog_stick_radius = 2131296896;

      public static int page_invisible_analog_stick_sense = 2131296897;

      public static int page_invisible_analog_stick_thick = 2131296898;

      public static int page_invisible_analog_stick_value = 2131296899;

      public static int page_invisible_analog_stick_width = 2131296900;

      public static int page_invisible_digital_stick_background_color = 2131296901;

      public static int page_invisible_digital_stick_central_x = 2131296902;

      public static int page_invisible_digital_stick_central_y = 2131296903;

      public static int page_invisible_digital_stick_copy = 2131296904;

      public static int page_invisible_digital_stick_delete = 2131296905;

      public static int page_invisible_digital_stick_down_value = 2131296906;

      public static int page_invisible_digital_stick_height = 2131296907;

      public static int page_invisible_digital_stick_layer = 2131296908;

      public static int page_invisible_digital_stick_left_value = 2131296909;

      public static int page_invisible_digital_stick_middle_value = 2131296910;

      public static int page_invisible_digital_stick_normal_color = 2131296911;

      public static int page_invisible_digital_stick_pressed_color = 2131296912;

      public static int page_invisible_digital_stick_radius = 2131296913;

      public static int page_invisible_digital_stick_right_value = 2131296914;

      public static int page_invisible_digital_stick_sense = 2131296915;

      public static int page_invisible_digital_stick_thick = 2131296916;

      public static int page_invisible_digital_stick_up_value = 2131296917;

      public static int page_invisible_digital_stick_width = 2131296918;

      public static int page_simplify_performance_background_color = 2131296919;

      public static int page_simplify_performance_central_x = 2131296920;

      public static int page_simplify_performance_central_y = 2131296921;

      public static int page_simplify_performance_copy = 2131296922;

      public static int page_simplify_performance_delete = 2131296923;

      public static int page_simplify_performance_layer = 2131296924;

      public static int page_simplify_performance_radius = 2131296925;

      public static int page_simplify_performance_text = 2131296926;

      public static int page_simplify_performance_text_color = 2131296927;

      public static int page_simplify_performance_text_ensure = 2131296928;

      public static int page_simplify_performance_text_reset = 2131296929;

      public static int page_simplify_performance_text_size = 2131296930;

      /**
       * page_super_menu_ ids live in the page_super_menu layout.
       */
      public static int page_super_menu_config_page = 2131296931;

      public static int page_super_menu_disconnect = 2131296932;

      public static int page_super_menu_edit_mode = 2131296933;

      public static int page_super_menu_keystroke_scheme = 2131296934;

      public static int page_super_menu_list = 2131296935;

      public static int performanceOverlay = 2131296950;

      public static int pg_device_state = 2131296951;

      public static int progress = 2131296956;

      /**
       * RadioGroup.getCheckedRadioButtonId returns one of the rb_ ids below, or -1 when nothing is
       * checked. A handler must treat -1 as no choice.
       */
      public static int radioGroup = 2131296960;

      public static int rb_day = 2131296962;

      public static int rb_hour = 2131296963;

      public static int rb_month = 2131296964;

      public static int rb_week = 2131296965;

      public static int rename_config_button = 2131296970;

      public static int spinner_message = 2131297037;

      public static int spinner_title = 2131297038;

      public static int stream_settings = 2131297056;

      public static int super_pages_box = 2131297060;

      public static int surfaceView = 2131297062;

      /**
       * For View.setTag(int, Object) the key must be a resource id like these, so tags from different
       * callers never collide. A plain small int as key is rejected with IllegalArgumentException.
       */
      public static int tag_equipment_group_holder = 2131297068;

      public static int tag_first = 2131297069;

      public static int tag_second = 2131297074;

      public static int tag_third = 2131297076;

      public static int text_usage_time = 2131297095;

      public static int trackpad_enable_switch = 2131297112;

      /**
       * tv_ labels take setText. Passing an int selects the string-resource overload, so a count or
       * price must be turned into a String first. Otherwise Resources.NotFoundException is thrown.
       */
      public static int tv_back_login = 2131297124;

      public static int tv_billed_by_day = 2131297125;

      public static int tv_billed_by_month = 2131297126;

      public static int tv_billed_by_week = 2131297127;

      public static int tv_billing_method = 2131297128;

      public static int tv_cost = 2131297129;

      public static int tv_cost_unit = 2131297130;

      public static int tv_coupon_amount = 2131297131;

      public static int tv_coupon_discount_code = 2131297132;

      public static int tv_coupon_redeemed_at = 2131297133;

      public static int tv_device_count = 2131297134;

      public static int tv_device_order_billing_type = 2131297135;

      public static int tv_device_order_coin_num = 2131297136;

      public static int tv_device_order_end_time = 2131297137;

      public static int tv_device_order_name = 2131297138;

      public static int tv_device_order_start_time = 2131297139;

      public static int tv_device_order_status = 2131297140;

      public static int tv_device_order_used_time = 2131297141;

      public static int tv_device_status_label = 2131297142;

      public static int tv_device_status_suffix = 2131297143;

      public static int tv_equipment_list = 2131297144;

      public static int tv_equipment_list_explanation = 2131297145;

      public static int tv_equipment_name = 2131297146;

      public static int tv_export_log = 2131297147;

      public static int tv_force_delete_cancel = 2131297148;

      public static int tv_force_delete_confirm = 2131297149;

      public static int tv_force_delete_message = 2131297150;

      public static int tv_force_delete_title = 2131297151;

      public static int tv_gift_gold_coins = 2131297152;

      public static int tv_gold_coin = 2131297153;

      public static int tv_gold_coin_order_amout = 2131297154;

      public static int tv_gold_coin_order_buy_time = 2131297155;

      public static int tv_gold_coin_order_id = 2131297156;

      public static int tv_gold_coin_order_num = 2131297157;

      public static int tv_gold_coin_order_pay_method = 2131297158;

      public static int tv_gold_coin_order_status = 2131297159;

      public static int tv_gold_coin_price = 2131297160;

      public static int tv_gold_coin_rules_content = 2131297161;

      public static int tv_gold_coins_amount = 2131297162;

      public static int tv_has_account = 2131297164;

      public static int tv_icp = 2131297165;

      public static int tv_my_gold_coins = 2131297168;

      public static int tv_no_order = 2131297169;

      public static int tv_no_register = 2131297170;

      public static int tv_nothing = 2131297171;

      public static int tv_notice_content = 2131297172;

      public static int tv_operation_title = 2131297174;

      public static int tv_operator_dx = 2131297175;

      public static int tv_operator_ld = 2131297176;

      public static int tv_operator_yd = 2131297177;

      public static int tv_pc_name = 2131297178;

      public static int tv_price = 2131297179;

      public static int tv_privacy_agreement = 2131297180;

      public static int tv_quantity = 2131297181;

      public static int tv_real_time_billing = 2131297182;

      public static int tv_renew_number_of_gold = 2131297184;

      public static int tv_total = 2131297188;

      public static int tv_usage_time = 2131297189;

      public static int tv_user_agreement = 2131297190;

      public static int tv_video_bitrate = 2131297191;

      public static int txtStatus = 2131297193;

      /**
       * window_ ids belong to the page_window layout. Read the edit text before the window is
       * dismissed.
       */
      public static int window_cancel = 2131297210;

      public static int window_confirm = 2131297211;

      public static int window_edittext = 2131297212;

      public static int window_title = 2131297213;
    }

    /**
     * Layout ids for setContentView or LayoutInflater.inflate. Inflating a list row with its parent
     * and attachToRoot false keeps the row's layout params without adding it twice. Row layouts such
     * as device_order_detail_item are inflated once per row, and their child ids repeat in every row.
     */
    public static abstract class layout {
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

    /**
     * Launcher icon ids. Mipmap resources keep every density in the package, so the launcher may
     * choose a larger icon.
     */
    public static abstract class mipmap {
      public static int ic_launcher = 2131623936;

      public static int ic_pc_scut = 2131623938;
    }

    /**
     * String ids. getString(id) returns the text for the current locale and falls back to the default
     * text when a translation lacks the entry. getString(id, args) fills format placeholders. The
     * arguments must match the count and types the string declares, or formatting throws
     * IllegalFormatException. setText and Toast.makeText both accept these ids directly through their
     * int overloads. String.valueOf(id) would show the raw number instead of the text.
     */
    public static abstract class string {
      public static int addpc_enter_ip = 2131755036;

      public static int api_base_url = 2131755600;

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

      public static int game_running = 2131755601;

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

    /**
     * Dialog theme id. Pass it to the Dialog or AlertDialog.Builder constructor that takes a theme
     * resource.
     */
    public static abstract class style {
      public static int MoonlightDialogStyle = 2131820855;
    }

    /**
     * Indexes into NumberSeekbar for reading a TypedArray from obtainStyledAttributes.
     */
    public static abstract class styleable {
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

    /**
     * Preference screen id for addPreferencesFromResource or setPreferencesFromResource.
     */
    public static abstract class xml {
      public static int preferences = 2131951623;
    }
}

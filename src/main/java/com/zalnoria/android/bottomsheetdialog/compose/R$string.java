/*
 * Maps string-entry names to integer IDs as public static int fields for callers to read by name.
 * Fields are listed in name order, and their values rise with that order in runs of steps of one,
 * broken by jumps. Some names also appear in R$interpolator or R$layout with other values, so each
 * ID belongs to its own class. No code here computes or changes a value.
 */
package com.zalnoria.android.bottomsheetdialog.compose;

/**
 * The fields are static but not final, so they are not constant expressions. They cannot be case
 * labels in a switch or annotation values, and each use reads the field at run time.
 */
public final class R$string {
  /**
   * The abc_ entries run in steps of one from here through abc_toolbar_collapse_description. After
   * that the next value jumps to appbar_scrolling_view_behavior at 0x7f12003c.
   */
  public static int abc_action_bar_home_description = 0x7f120019;

  public static int abc_action_bar_up_description = 0x7f12001a;

  public static int abc_action_menu_overflow_description = 0x7f12001b;

  public static int abc_action_mode_done = 0x7f12001c;

  /**
   * Name order follows character codes. abc_activity_chooser_view_see_all comes before
   * abc_activitychooserview_choose_application because the underscore sorts below the letter c,
   * and its value is one lower to match.
   */
  public static int abc_activity_chooser_view_see_all = 0x7f12001d;

  public static int abc_activitychooserview_choose_application = 0x7f12001e;

  public static int abc_capital_off = 0x7f12001f;

  public static int abc_capital_on = 0x7f120020;

  public static int abc_menu_alt_shortcut_label = 0x7f120021;

  public static int abc_menu_ctrl_shortcut_label = 0x7f120022;

  public static int abc_menu_delete_shortcut_label = 0x7f120023;

  public static int abc_menu_enter_shortcut_label = 0x7f120024;

  public static int abc_menu_function_shortcut_label = 0x7f120025;

  public static int abc_menu_meta_shortcut_label = 0x7f120026;

  public static int abc_menu_shift_shortcut_label = 0x7f120027;

  public static int abc_menu_space_shortcut_label = 0x7f120028;

  public static int abc_menu_sym_shortcut_label = 0x7f120029;

  public static int abc_prepend_shortcut_label = 0x7f12002a;

  public static int abc_search_hint = 0x7f12002b;

  public static int abc_searchview_description_clear = 0x7f12002c;

  public static int abc_searchview_description_query = 0x7f12002d;

  public static int abc_searchview_description_search = 0x7f12002e;

  public static int abc_searchview_description_submit = 0x7f12002f;

  public static int abc_searchview_description_voice = 0x7f120030;

  public static int abc_shareactionprovider_share_with = 0x7f120031;

  public static int abc_shareactionprovider_share_with_application = 0x7f120032;

  public static int abc_toolbar_collapse_description = 0x7f120033;

  public static int appbar_scrolling_view_behavior = 0x7f12003c;

  /**
   * The same rule puts bottom_sheet_behavior before the bottomsheet_ names, since the underscore
   * also sorts below s. From here the values rise by one through
   * bottomsheet_drag_handle_content_description.
   */
  public static int bottom_sheet_behavior = 0x7f12004b;

  public static int bottomsheet_action_collapse = 0x7f12004c;

  public static int bottomsheet_action_expand = 0x7f12004d;

  public static int bottomsheet_action_expand_halfway = 0x7f12004e;

  public static int bottomsheet_drag_handle_clicked = 0x7f12004f;

  public static int bottomsheet_drag_handle_content_description = 0x7f120050;

  /**
   * A jump from 0x7f120050 to 0x7f120056 comes before this field, so an ID cannot be found by
   * counting fields from the top of the class.
   */
  public static int call_notification_answer_action = 0x7f120056;

  public static int call_notification_answer_video_action = 0x7f120057;

  public static int call_notification_decline_action = 0x7f120058;

  public static int call_notification_hang_up_action = 0x7f120059;

  public static int call_notification_incoming_text = 0x7f12005a;

  public static int call_notification_ongoing_text = 0x7f12005b;

  public static int call_notification_screening_text = 0x7f12005c;

  /**
   * The character_counter_ entries run from 0x7f12006b to 0x7f12006d;
   * clear_text_end_icon_content_description then jumps to 0x7f120070.
   */
  public static int character_counter_content_description = 0x7f12006b;

  public static int character_counter_overflowed_content_description = 0x7f12006c;

  public static int character_counter_pattern = 0x7f12006d;

  public static int clear_text_end_icon_content_description = 0x7f120070;

  public static int close_drawer = 0x7f120074;

  public static int close_sheet = 0x7f120075;

  /**
   * The widest jump in the class lands here, from close_sheet at 0x7f120075 to 0x7f1200b8.
   */
  public static int default_error_message = 0x7f1200b8;

  public static int default_popup_window_title = 0x7f1200b9;

  public static int dropdown_menu = 0x7f1200c3;

  /**
   * The two error_ entries are consecutive, and the value then jumps by 0x37 to
   * exposed_dropdown_menu_content_description.
   */
  public static int error_a11y_label = 0x7f1200d3;

  public static int error_icon_content_description = 0x7f1200d4;

  public static int exposed_dropdown_menu_content_description = 0x7f12010b;

  public static int fab_transformation_scrim_behavior = 0x7f12010c;

  public static int fab_transformation_sheet_behavior = 0x7f12010d;

  public static int hide_bottom_view_on_scroll_behavior = 0x7f12012b;

  public static int icon_content_description = 0x7f120130;

  /**
   * in_progress is 0x7f120131 and indeterminate is 0x7f120133, so even neighbors in the list can
   * differ by more than one.
   */
  public static int in_progress = 0x7f120131;

  public static int indeterminate = 0x7f120133;

  public static int item_view_role_description = 0x7f120136;

  /**
   * The m3_ entries form one unbroken run from here through
   * m3_sys_motion_easing_standard_decelerate.
   */
  public static int m3_ref_typeface_brand_medium = 0x7f12013e;

  public static int m3_ref_typeface_brand_regular = 0x7f12013f;

  public static int m3_ref_typeface_plain_medium = 0x7f120140;

  public static int m3_ref_typeface_plain_regular = 0x7f120141;

  /**
   * This name and the six other m3_sys_motion_easing_ names found in R$interpolator hold different
   * numbers here. A reference must therefore name the class that matches the kind of entry it
   * needs.
   */
  public static int m3_sys_motion_easing_emphasized = 0x7f120142;

  public static int m3_sys_motion_easing_emphasized_accelerate = 0x7f120143;

  public static int m3_sys_motion_easing_emphasized_decelerate = 0x7f120144;

  /**
   * path_data and the three legacy names have no field of the same name in R$interpolator.
   */
  public static int m3_sys_motion_easing_emphasized_path_data = 0x7f120145;

  public static int m3_sys_motion_easing_legacy = 0x7f120146;

  public static int m3_sys_motion_easing_legacy_accelerate = 0x7f120147;

  public static int m3_sys_motion_easing_legacy_decelerate = 0x7f120148;

  public static int m3_sys_motion_easing_linear = 0x7f120149;

  public static int m3_sys_motion_easing_standard = 0x7f12014a;

  public static int m3_sys_motion_easing_standard_accelerate = 0x7f12014b;

  public static int m3_sys_motion_easing_standard_decelerate = 0x7f12014c;

  /**
   * material_clock_display_divider is also a field of R$layout, with value 0x7f0d004e there, so
   * the two must not be swapped.
   */
  public static int material_clock_display_divider = 0x7f120187;

  public static int material_clock_toggle_content_description = 0x7f120188;

  public static int material_hour_24h_suffix = 0x7f120189;

  public static int material_hour_selection = 0x7f12018a;

  public static int material_hour_suffix = 0x7f12018b;

  public static int material_minute_selection = 0x7f12018c;

  public static int material_minute_suffix = 0x7f12018d;

  /**
   * The material_ entries run without a break from material_clock_display_divider through
   * material_timepicker_text_input_mode_description.
   */
  public static int material_motion_easing_accelerated = 0x7f12018e;

  public static int material_motion_easing_decelerated = 0x7f12018f;

  public static int material_motion_easing_emphasized = 0x7f120190;

  public static int material_motion_easing_linear = 0x7f120191;

  public static int material_motion_easing_standard = 0x7f120192;

  public static int material_slider_range_end = 0x7f120193;

  public static int material_slider_range_start = 0x7f120194;

  public static int material_slider_value = 0x7f120195;

  public static int material_timepicker_am = 0x7f120196;

  public static int material_timepicker_clock_mode_description = 0x7f120197;

  public static int material_timepicker_hour = 0x7f120198;

  public static int material_timepicker_minute = 0x7f120199;

  public static int material_timepicker_pm = 0x7f12019a;

  public static int material_timepicker_select_time = 0x7f12019b;

  public static int material_timepicker_text_input_mode_description = 0x7f12019c;

  /**
   * The mtrl_ entries form the longest run in steps of one: 62 fields from here through
   * mtrl_timepicker_confirm.
   */
  public static int mtrl_badge_numberless_content_description = 0x7f1201ad;

  public static int mtrl_checkbox_button_icon_path_checked = 0x7f1201ae;

  public static int mtrl_checkbox_button_icon_path_group_name = 0x7f1201af;

  public static int mtrl_checkbox_button_icon_path_indeterminate = 0x7f1201b0;

  public static int mtrl_checkbox_button_icon_path_name = 0x7f1201b1;

  public static int mtrl_checkbox_button_path_checked = 0x7f1201b2;

  public static int mtrl_checkbox_button_path_group_name = 0x7f1201b3;

  public static int mtrl_checkbox_button_path_name = 0x7f1201b4;

  public static int mtrl_checkbox_button_path_unchecked = 0x7f1201b5;

  public static int mtrl_checkbox_state_description_checked = 0x7f1201b6;

  public static int mtrl_checkbox_state_description_indeterminate = 0x7f1201b7;

  public static int mtrl_checkbox_state_description_unchecked = 0x7f1201b8;

  public static int mtrl_chip_close_icon_content_description = 0x7f1201b9;

  public static int mtrl_exceed_max_badge_number_content_description = 0x7f1201ba;

  public static int mtrl_exceed_max_badge_number_suffix = 0x7f1201bb;

  public static int mtrl_picker_a11y_next_month = 0x7f1201bc;

  public static int mtrl_picker_a11y_prev_month = 0x7f1201bd;

  public static int mtrl_picker_announce_current_range_selection = 0x7f1201be;

  public static int mtrl_picker_announce_current_selection = 0x7f1201bf;

  public static int mtrl_picker_announce_current_selection_none = 0x7f1201c0;

  public static int mtrl_picker_cancel = 0x7f1201c1;

  public static int mtrl_picker_confirm = 0x7f1201c2;

  public static int mtrl_picker_date_header_selected = 0x7f1201c3;

  public static int mtrl_picker_date_header_title = 0x7f1201c4;

  public static int mtrl_picker_date_header_unselected = 0x7f1201c5;

  public static int mtrl_picker_day_of_week_column_header = 0x7f1201c6;

  public static int mtrl_picker_end_date_description = 0x7f1201c7;

  public static int mtrl_picker_invalid_format = 0x7f1201c8;

  public static int mtrl_picker_invalid_format_example = 0x7f1201c9;

  public static int mtrl_picker_invalid_format_use = 0x7f1201ca;

  public static int mtrl_picker_invalid_range = 0x7f1201cb;

  public static int mtrl_picker_navigate_to_current_year_description = 0x7f1201cc;

  public static int mtrl_picker_navigate_to_year_description = 0x7f1201cd;

  public static int mtrl_picker_out_of_range = 0x7f1201ce;

  public static int mtrl_picker_range_header_only_end_selected = 0x7f1201cf;

  public static int mtrl_picker_range_header_only_start_selected = 0x7f1201d0;

  public static int mtrl_picker_range_header_selected = 0x7f1201d1;

  public static int mtrl_picker_range_header_title = 0x7f1201d2;

  public static int mtrl_picker_range_header_unselected = 0x7f1201d3;

  public static int mtrl_picker_save = 0x7f1201d4;

  public static int mtrl_picker_start_date_description = 0x7f1201d5;

  public static int mtrl_picker_text_input_date_hint = 0x7f1201d6;

  public static int mtrl_picker_text_input_date_range_end_hint = 0x7f1201d7;

  public static int mtrl_picker_text_input_date_range_start_hint = 0x7f1201d8;

  public static int mtrl_picker_text_input_day_abbr = 0x7f1201d9;

  public static int mtrl_picker_text_input_month_abbr = 0x7f1201da;

  public static int mtrl_picker_text_input_year_abbr = 0x7f1201db;

  public static int mtrl_picker_today_description = 0x7f1201dc;

  public static int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1201dd;

  public static int mtrl_picker_toggle_to_day_selection = 0x7f1201de;

  public static int mtrl_picker_toggle_to_text_input_mode = 0x7f1201df;

  public static int mtrl_picker_toggle_to_year_selection = 0x7f1201e0;

  public static int mtrl_switch_thumb_group_name = 0x7f1201e1;

  public static int mtrl_switch_thumb_path_checked = 0x7f1201e2;

  public static int mtrl_switch_thumb_path_morphing = 0x7f1201e3;

  public static int mtrl_switch_thumb_path_name = 0x7f1201e4;

  public static int mtrl_switch_thumb_path_pressed = 0x7f1201e5;

  public static int mtrl_switch_thumb_path_unchecked = 0x7f1201e6;

  public static int mtrl_switch_track_decoration_path = 0x7f1201e7;

  public static int mtrl_switch_track_path = 0x7f1201e8;

  public static int mtrl_timepicker_cancel = 0x7f1201e9;

  public static int mtrl_timepicker_confirm = 0x7f1201ea;

  public static int navigation_menu = 0x7f1201ee;

  public static int not_selected = 0x7f1201fa;

  public static int off = 0x7f1201fb;

  /**
   * off is 0x7f1201fb and on is 0x7f1201fe, a step of three between list neighbors.
   */
  public static int on = 0x7f1201fe;

  public static int password_toggle_content_description = 0x7f120205;

  /**
   * The four path_ entries follow password_toggle_content_description in steps of one.
   */
  public static int path_password_eye = 0x7f120206;

  public static int path_password_eye_mask_strike_through = 0x7f120207;

  public static int path_password_eye_mask_visible = 0x7f120208;

  public static int path_password_strike_through = 0x7f120209;

  /**
   * range_end sorts before range_start because e precedes s, so its value is the lower of the
   * pair.
   */
  public static int range_end = 0x7f120232;

  public static int range_start = 0x7f120233;

  public static int search_menu_title = 0x7f120254;

  public static int searchbar_scrolling_view_behavior = 0x7f120255;

  public static int searchview_clear_text_content_description = 0x7f120256;

  public static int searchview_navigation_content_description = 0x7f120257;

  /**
   * selected follows searchview_navigation_content_description at 0x7f120257 after one skipped
   * value.
   */
  public static int selected = 0x7f120259;

  public static int side_sheet_accessibility_pane_title = 0x7f12025d;

  public static int side_sheet_behavior = 0x7f12025e;

  /**
   * status_bar_notification_info_overflow sits between the side_sheet_ pair and switch_role, with
   * jumps on both sides.
   */
  public static int status_bar_notification_info_overflow = 0x7f120260;

  public static int switch_role = 0x7f120266;

  public static int tab = 0x7f120267;

  /**
   * template_percent holds the highest value in the class, 0x7f12026a.
   */
  public static int template_percent = 0x7f12026a;

  /**
   * Private and empty, so outside code cannot create an instance and reaches the IDs only through
   * the class name.
   */
  private R$string() {
  }
}

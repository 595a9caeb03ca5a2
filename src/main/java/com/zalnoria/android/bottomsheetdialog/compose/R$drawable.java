/*
 * Maps each name in the drawable resource group to an int identifier held in a public, static,
 * non-final field, so each read sees the current value rather than a copy fixed at compile time.
 * All 187 values share the upper half 0x7f08 and rise strictly with name order. Unlike the anim
 * and animator groups, the lower half starts at 0x002b and skips many values along the way.
 * Because of those gaps, neither the position of a field nor the distance between two fields can
 * be used to compute an identifier, so each one must be read by name.
 */
package com.zalnoria.android.bottomsheetdialog.compose;

public final class R$drawable {
  /**
   * The list opens at lower half 0x002b, so this first field is 0x7f08002b, or 2131230763 in
   * decimal: 2130706432 for 0x7f000000, plus 524288 for the 0x08, plus 43.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f08002b;

  public static int abc_action_bar_item_background_material = 0x7f08002c;

  public static int abc_btn_borderless_material = 0x7f08002d;

  public static int abc_btn_check_material = 0x7f08002e;

  public static int abc_btn_check_material_anim = 0x7f08002f;

  public static int abc_btn_check_to_on_mtrl_000 = 0x7f080030;

  public static int abc_btn_check_to_on_mtrl_015 = 0x7f080031;

  public static int abc_btn_colored_material = 0x7f080032;

  public static int abc_btn_default_mtrl_shape = 0x7f080033;

  public static int abc_btn_radio_material = 0x7f080034;

  public static int abc_btn_radio_material_anim = 0x7f080035;

  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080036;

  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080037;

  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080038;

  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080039;

  public static int abc_cab_background_internal_bg = 0x7f08003a;

  public static int abc_cab_background_top_material = 0x7f08003b;

  public static int abc_cab_background_top_mtrl_alpha = 0x7f08003c;

  public static int abc_control_background_material = 0x7f08003d;

  public static int abc_dialog_material_background = 0x7f08003e;

  public static int abc_edit_text_material = 0x7f08003f;

  public static int abc_ic_ab_back_material = 0x7f080040;

  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080041;

  public static int abc_ic_clear_material = 0x7f080042;

  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080043;

  public static int abc_ic_go_search_api_material = 0x7f080044;

  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080045;

  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080046;

  public static int abc_ic_menu_overflow_material = 0x7f080047;

  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080048;

  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080049;

  public static int abc_ic_menu_share_mtrl_alpha = 0x7f08004a;

  public static int abc_ic_search_api_material = 0x7f08004b;

  public static int abc_ic_voice_search_api_material = 0x7f08004c;

  public static int abc_item_background_holo_dark = 0x7f08004d;

  public static int abc_item_background_holo_light = 0x7f08004e;

  public static int abc_list_divider_material = 0x7f08004f;

  public static int abc_list_divider_mtrl_alpha = 0x7f080050;

  public static int abc_list_focused_holo = 0x7f080051;

  public static int abc_list_longpressed_holo = 0x7f080052;

  public static int abc_list_pressed_holo_dark = 0x7f080053;

  public static int abc_list_pressed_holo_light = 0x7f080054;

  public static int abc_list_selector_background_transition_holo_dark = 0x7f080055;

  public static int abc_list_selector_background_transition_holo_light = 0x7f080056;

  public static int abc_list_selector_disabled_holo_dark = 0x7f080057;

  public static int abc_list_selector_disabled_holo_light = 0x7f080058;

  public static int abc_list_selector_holo_dark = 0x7f080059;

  public static int abc_list_selector_holo_light = 0x7f08005a;

  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005b;

  public static int abc_popup_background_mtrl_mult = 0x7f08005c;

  public static int abc_ratingbar_indicator_material = 0x7f08005d;

  public static int abc_ratingbar_material = 0x7f08005e;

  public static int abc_ratingbar_small_material = 0x7f08005f;

  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080060;

  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080061;

  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080062;

  public static int abc_scrubber_primary_mtrl_alpha = 0x7f080063;

  public static int abc_scrubber_track_mtrl_alpha = 0x7f080064;

  public static int abc_seekbar_thumb_material = 0x7f080065;

  public static int abc_seekbar_tick_mark_material = 0x7f080066;

  public static int abc_seekbar_track_material = 0x7f080067;

  public static int abc_spinner_mtrl_am_alpha = 0x7f080068;

  public static int abc_spinner_textfield_background_material = 0x7f080069;

  public static int abc_star_black_48dp = 0x7f08006a;

  public static int abc_star_half_black_48dp = 0x7f08006b;

  public static int abc_switch_thumb_material = 0x7f08006c;

  public static int abc_switch_track_mtrl_alpha = 0x7f08006d;

  public static int abc_tab_indicator_material = 0x7f08006e;

  public static int abc_tab_indicator_mtrl_alpha = 0x7f08006f;

  public static int abc_text_cursor_material = 0x7f080070;

  public static int abc_text_select_handle_left_mtrl = 0x7f080071;

  public static int abc_text_select_handle_middle_mtrl = 0x7f080072;

  public static int abc_text_select_handle_right_mtrl = 0x7f080073;

  public static int abc_textfield_activated_mtrl_alpha = 0x7f080074;

  public static int abc_textfield_default_mtrl_alpha = 0x7f080075;

  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080076;

  public static int abc_textfield_search_default_mtrl_alpha = 0x7f080077;

  public static int abc_textfield_search_material = 0x7f080078;

  /**
   * The abc_ run ends here at 0x0079, and its 79 fields cover 0x002b through 0x0079 with no gap,
   * since 121 − 43 + 1 = 79.
   */
  public static int abc_vector_test = 0x7f080079;

  /**
   * Two values, 0x007a and 0x007b, are skipped after 0x0079, so this field is not the previous one
   * plus one.
   */
  public static int avd_hide_password = 0x7f08007c;

  public static int avd_show_password = 0x7f08007d;

  /**
   * A single value, 0x007e, is skipped between the preceding 0x007d and this 0x007f.
   */
  public static int btn_checkbox_checked_mtrl = 0x7f08007f;

  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080080;

  public static int btn_checkbox_unchecked_mtrl = 0x7f080081;

  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080082;

  public static int btn_radio_off_mtrl = 0x7f080083;

  public static int btn_radio_off_to_on_mtrl_animation = 0x7f080084;

  public static int btn_radio_on_mtrl = 0x7f080085;

  public static int btn_radio_on_to_off_mtrl_animation = 0x7f080086;

  /**
   * The widest jump so far runs from 0x0086 (134) to 0x00b1 (177), a step of 43 that leaves 42
   * values between adjacent fields that no field in this class holds.
   */
  public static int design_fab_background = 0x7f0800b1;

  public static int design_ic_visibility = 0x7f0800b2;

  public static int design_ic_visibility_off = 0x7f0800b3;

  public static int design_password_eye = 0x7f0800b4;

  public static int design_snackbar_background = 0x7f0800b5;

  /**
   * The lower half passes 0x00ff here, so 0x0114 shows that the index spans the full low 16 bits
   * rather than one byte; it follows 0x00b5 with 94 values skipped (181 to 276).
   */
  public static int ic_arrow_back_black_24 = 0x7f080114;

  /**
   * From 0x0114 to 0x011c, seven values are skipped.
   */
  public static int ic_call_answer = 0x7f08011c;

  public static int ic_call_answer_low = 0x7f08011d;

  public static int ic_call_answer_video = 0x7f08011e;

  public static int ic_call_answer_video_low = 0x7f08011f;

  /**
   * 0x0120 is skipped between the preceding 0x011f and this 0x0121.
   */
  public static int ic_call_decline = 0x7f080121;

  public static int ic_call_decline_low = 0x7f080122;

  public static int ic_clear_black_24 = 0x7f080126;

  public static int ic_clock_black_24dp = 0x7f080127;

  /**
   * From 0x0127 (295) to 0x013b (315), 19 values are skipped.
   */
  public static int ic_keyboard_black_24dp = 0x7f08013b;

  /**
   * From 0x013b to 0x0141, five values are skipped.
   */
  public static int ic_m3_chip_check = 0x7f080141;

  public static int ic_m3_chip_checked_circle = 0x7f080142;

  public static int ic_m3_chip_close = 0x7f080143;

  /**
   * From 0x0143 to 0x014c, eight values are skipped.
   */
  public static int ic_mtrl_checked_circle = 0x7f08014c;

  public static int ic_mtrl_chip_checked_black = 0x7f08014d;

  public static int ic_mtrl_chip_checked_circle = 0x7f08014e;

  public static int ic_mtrl_chip_close_circle = 0x7f08014f;

  /**
   * From 0x014f (335) to 0x015c (348), 12 values are skipped.
   */
  public static int ic_search_black_24 = 0x7f08015c;

  /**
   * From 0x015c (348) to 0x0171 (369), 20 values are skipped before the m3_ and material_ entries.
   */
  public static int m3_appbar_background = 0x7f080171;

  public static int m3_avd_hide_password = 0x7f080172;

  public static int m3_avd_show_password = 0x7f080173;

  public static int m3_password_eye = 0x7f080174;

  public static int m3_popupmenu_background_overlay = 0x7f080175;

  public static int m3_radiobutton_ripple = 0x7f080176;

  public static int m3_selection_control_ripple = 0x7f080177;

  public static int m3_tabs_background = 0x7f080178;

  public static int m3_tabs_line_indicator = 0x7f080179;

  public static int m3_tabs_rounded_line_indicator = 0x7f08017a;

  public static int m3_tabs_transparent_background = 0x7f08017b;

  public static int material_cursor_drawable = 0x7f08017c;

  public static int material_ic_calendar_black_24dp = 0x7f08017d;

  public static int material_ic_clear_black_24dp = 0x7f08017e;

  public static int material_ic_edit_black_24dp = 0x7f08017f;

  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f080180;

  public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f080181;

  public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080182;

  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f080183;

  public static int material_ic_menu_arrow_down_black_24dp = 0x7f080184;

  public static int material_ic_menu_arrow_up_black_24dp = 0x7f080185;

  /**
   * From 0x0185 (389) to 0x018f (399), nine values are skipped; from here to
   * notify_panel_notification_icon_bg the 51 fields run without gaps through 0x01c1.
   */
  public static int mtrl_bottomsheet_drag_handle = 0x7f08018f;

  public static int mtrl_checkbox_button = 0x7f080190;

  public static int mtrl_checkbox_button_checked_unchecked = 0x7f080191;

  public static int mtrl_checkbox_button_icon = 0x7f080192;

  public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080193;

  public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080194;

  public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080195;

  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080196;

  public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080197;

  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080198;

  public static int mtrl_checkbox_button_unchecked_checked = 0x7f080199;

  public static int mtrl_dialog_background = 0x7f08019a;

  public static int mtrl_dropdown_arrow = 0x7f08019b;

  public static int mtrl_ic_arrow_drop_down = 0x7f08019c;

  public static int mtrl_ic_arrow_drop_up = 0x7f08019d;

  public static int mtrl_ic_cancel = 0x7f08019e;

  public static int mtrl_ic_check_mark = 0x7f08019f;

  public static int mtrl_ic_checkbox_checked = 0x7f0801a0;

  public static int mtrl_ic_checkbox_unchecked = 0x7f0801a1;

  public static int mtrl_ic_error = 0x7f0801a2;

  public static int mtrl_ic_indeterminate = 0x7f0801a3;

  public static int mtrl_navigation_bar_item_background = 0x7f0801a4;

  public static int mtrl_popupmenu_background = 0x7f0801a5;

  public static int mtrl_popupmenu_background_overlay = 0x7f0801a6;

  public static int mtrl_switch_thumb = 0x7f0801a7;

  public static int mtrl_switch_thumb_checked = 0x7f0801a8;

  public static int mtrl_switch_thumb_checked_pressed = 0x7f0801a9;

  public static int mtrl_switch_thumb_checked_unchecked = 0x7f0801aa;

  public static int mtrl_switch_thumb_pressed = 0x7f0801ab;

  public static int mtrl_switch_thumb_pressed_checked = 0x7f0801ac;

  public static int mtrl_switch_thumb_pressed_unchecked = 0x7f0801ad;

  public static int mtrl_switch_thumb_unchecked = 0x7f0801ae;

  public static int mtrl_switch_thumb_unchecked_checked = 0x7f0801af;

  public static int mtrl_switch_thumb_unchecked_pressed = 0x7f0801b0;

  public static int mtrl_switch_track = 0x7f0801b1;

  public static int mtrl_switch_track_decoration = 0x7f0801b2;

  public static int mtrl_tabs_default_indicator = 0x7f0801b3;

  public static int navigation_empty_icon = 0x7f0801b4;

  public static int notification_action_background = 0x7f0801b5;

  public static int notification_bg = 0x7f0801b6;

  public static int notification_bg_low = 0x7f0801b7;

  public static int notification_bg_low_normal = 0x7f0801b8;

  public static int notification_bg_low_pressed = 0x7f0801b9;

  public static int notification_bg_normal = 0x7f0801ba;

  public static int notification_bg_normal_pressed = 0x7f0801bb;

  public static int notification_icon_background = 0x7f0801bc;

  public static int notification_oversize_large_icon_bg = 0x7f0801bd;

  public static int notification_template_icon_bg = 0x7f0801be;

  public static int notification_template_icon_low_bg = 0x7f0801bf;

  public static int notification_tile_bg = 0x7f0801c0;

  public static int notify_panel_notification_icon_bg = 0x7f0801c1;

  /**
   * From 0x01c1 (449) to 0x01c6 (454), four values are skipped.
   */
  public static int test_level_drawable = 0x7f0801c6;

  public static int tooltip_frame_dark = 0x7f0801c7;

  /**
   * Last and highest value, 0x7f0801c8, or 2131231176 in decimal; the span from 0x002b to 0x01c8
   * covers 414 values, but only 187 are assigned here, leaving 227 values that no field in this
   * class holds.
   */
  public static int tooltip_frame_light = 0x7f0801c8;

  /**
   * Private so that code outside the class cannot create instances, since it holds only static
   * identifiers.
   */
  private R$drawable() {
  }
}

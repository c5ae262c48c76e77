/*
 * Maps drawable names to fixed Android resource IDs, so code can pass a name such as
 * DrawableResources.btn_clear wherever the platform expects a drawable ID. Every value shares the
 * high half 0x7f07. In the platform's ID packing the top byte 0x7f is the package, the next byte
 * 0x07 is the resource type, and the low 16 bits are the entry index. Names appear in ascending
 * order, and each ID is larger than the one before it. The class holds only static final ints, so
 * there is no state and no required call order.
 */
package app.resources;

/**
 * Android drawable 资源
 *
 */
public final class DrawableResources {

    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it. After changing a number here, recompile all users, or they keep using the old ID. Worked
     * example: 0x7f070006 splits into 0x7f, 0x07 and entry 0x0006, which is 6. As a signed int it
     * equals 2131165190, which is positive because 0x7f leaves the sign bit clear.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    /**
     * This value and 0x7f070009 above differ only in the low 16 bits. A slip in one hex digit here
     * would still compile and would silently point at another drawable.
     */
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    /**
     * The digits 00001 and 00012 belong only to the name. The entry index comes from the ID, here
     * 0x0013, which is 19, and not from the suffix.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    /**
     * The dark entry sorts before its light partner and gets the smaller ID: 0x0028 and 0x0029
     * here. The list_ pairs below follow the same pattern, with each dark ID exactly one less than
     * its light ID.
     */
    public static final int abc_item_background_holo_dark = 0x7f070028;
    public static final int abc_item_background_holo_light = 0x7f070029;
    public static final int abc_list_divider_material = 0x7f07002a;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static final int abc_list_focused_holo = 0x7f07002c;
    public static final int abc_list_longpressed_holo = 0x7f07002d;
    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static final int abc_list_selector_holo_dark = 0x7f070034;
    public static final int abc_list_selector_holo_light = 0x7f070035;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    public static final int abc_ratingbar_material = 0x7f070039;
    public static final int abc_ratingbar_small_material = 0x7f07003a;
    /**
     * The suffixes 000 and 005 sort as text, which here agrees with their numeric order, so the
     * two entries get 0x003c and 0x003d in that sequence.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static final int abc_seekbar_thumb_material = 0x7f070040;
    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    public static final int abc_seekbar_track_material = 0x7f070042;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    public static final int abc_star_black_48dp = 0x7f070045;
    public static final int abc_star_half_black_48dp = 0x7f070046;
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    public static final int abc_text_select_handle_left_mtrl = 0x7f07004c;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f07004d;
    public static final int abc_text_select_handle_right_mtrl = 0x7f07004e;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    /**
     * The abc_ run ends at entry 0x0054, which is 84. api_dialog_bt_bg below continues at 0x0055.
     */
    public static final int abc_vector_test = 0x7f070054;
    public static final int api_dialog_bt_bg = 0x7f070055;
    /**
     * IDs are not consecutive: 0x7f070055 above is followed by 0x7f070058 here. An ID therefore
     * cannot be derived by adding one to its neighbour's, so read each one by its name.
     */
    public static final int avd_hide_password = 0x7f070058;
    public static final int avd_show_password = 0x7f070059;
    /**
     * The index jumps again, from 0x0059 to 0x005e. The low 16 bits only ever rise through this
     * class, which keeps every field's value distinct.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f07005e;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07005f;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070060;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070061;
    public static final int btn_clear = 0x7f070062;
    public static final int btn_radio_off_mtrl = 0x7f070063;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070064;
    public static final int btn_radio_on_mtrl = 0x7f070065;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070066;
    /**
     * The index jumps from 0x0066 to 0x0072, a step of 12.
     */
    public static final int cancel_black = 0x7f070072;
    public static final int click_loading_bg = 0x7f070074;
    public static final int collapse = 0x7f070076;
    public static final int common_dialog_button_background = 0x7f070077;
    public static final int common_dialog_button_background_common = 0x7f070078;
    public static final int common_dialog_button_background_focus = 0x7f070079;
    /**
     * The common_dialog_ trio ends at 0x0079, and the design_ group begins at 0x007c, a step of
     * three.
     */
    public static final int design_fab_background = 0x7f07007c;
    public static final int design_ic_visibility = 0x7f07007d;
    public static final int design_ic_visibility_off = 0x7f07007e;
    public static final int design_password_eye = 0x7f07007f;
    public static final int design_snackbar_background = 0x7f070080;
    /**
     * These two sit at 0x0082 and 0x0083, just past a step of two from 0x0080.
     */
    public static final int dialog_left_btn_click = 0x7f070082;
    public static final int dialog_right_btn_click = 0x7f070083;
    /**
     * The index jumps by 8 here, from 0x0083 to 0x008b.
     */
    public static final int empty = 0x7f07008b;
    public static final int filled = 0x7f07008c;
    /**
     * The flag_ entries run without a break from 0x008d to 0x00c1. That span, 0xc1 minus 0x8d, is
     * 0x34 or 52, plus one for the first entry, giving 53 names. Each value must equal the ID the
     * build's resource table gives that name. Otherwise a lookup resolves to another drawable or
     * to none.
     */
    public static final int flag_ae = 0x7f07008d;
    public static final int flag_af = 0x7f07008e;
    public static final int flag_ar = 0x7f07008f;
    public static final int flag_at = 0x7f070090;
    public static final int flag_au = 0x7f070091;
    /**
     * This name sorts after flag_au, because a name sorts after any name that is its prefix, and
     * before flag_az. That places it at 0x0092, in the middle of the two-letter names.
     */
    public static final int flag_auto_select_line = 0x7f070092;
    public static final int flag_az = 0x7f070093;
    public static final int flag_be = 0x7f070094;
    public static final int flag_bh = 0x7f070095;
    public static final int flag_br = 0x7f070096;
    public static final int flag_ca = 0x7f070097;
    public static final int flag_ch = 0x7f070098;
    public static final int flag_cl = 0x7f070099;
    public static final int flag_cn = 0x7f07009a;
    public static final int flag_cu = 0x7f07009b;
    public static final int flag_cz = 0x7f07009c;
    public static final int flag_de = 0x7f07009d;
    public static final int flag_dk = 0x7f07009e;
    public static final int flag_er = 0x7f07009f;
    public static final int flag_es = 0x7f0700a0;
    public static final int flag_fl = 0x7f0700a1;
    public static final int flag_fr = 0x7f0700a2;
    public static final int flag_gb = 0x7f0700a3;
    public static final int flag_hk = 0x7f0700a4;
    public static final int flag_hu = 0x7f0700a5;
    public static final int flag_id = 0x7f0700a6;
    public static final int flag_ie = 0x7f0700a7;
    public static final int flag_il = 0x7f0700a8;
    public static final int flag_in = 0x7f0700a9;
    public static final int flag_ir = 0x7f0700aa;
    public static final int flag_it = 0x7f0700ab;
    public static final int flag_jp = 0x7f0700ac;
    public static final int flag_kr = 0x7f0700ad;
    public static final int flag_lu = 0x7f0700ae;
    public static final int flag_my = 0x7f0700af;
    public static final int flag_ng = 0x7f0700b0;
    public static final int flag_nl = 0x7f0700b1;
    public static final int flag_no = 0x7f0700b2;
    public static final int flag_nz = 0x7f0700b3;
    public static final int flag_ph = 0x7f0700b4;
    public static final int flag_pk = 0x7f0700b5;
    public static final int flag_pl = 0x7f0700b6;
    public static final int flag_ru = 0x7f0700b7;
    public static final int flag_sa = 0x7f0700b8;
    public static final int flag_se = 0x7f0700b9;
    public static final int flag_sg = 0x7f0700ba;
    public static final int flag_th = 0x7f0700bb;
    public static final int flag_tm = 0x7f0700bc;
    public static final int flag_tw = 0x7f0700bd;
    public static final int flag_un = 0x7f0700be;
    public static final int flag_us = 0x7f0700bf;
    public static final int flag_vn = 0x7f0700c0;
    public static final int flag_za = 0x7f0700c1;
    /**
     * After the last flag_ value, 0x00c1, the index resumes at 0x00c3.
     */
    public static final int gnt_outline_shape = 0x7f0700c3;
    public static final int gnt_rounded_corners_shape = 0x7f0700c4;
    /**
     * ic_ names sort before icon_ names because the underscore, code 0x5F, is smaller than 'o',
     * code 0x6F. As a result, ic_warning_notify at 0x00d7 comes just before icon_bg_selector at
     * 0x00d8.
     */
    public static final int ic_adb_black = 0x7f0700c5;
    public static final int ic_clock_black_24dp = 0x7f0700c7;
    public static final int ic_close_black = 0x7f0700c8;
    public static final int ic_discount_notify = 0x7f0700c9;
    public static final int ic_general_notify = 0x7f0700cb;
    public static final int ic_keyboard_black_24dp = 0x7f0700cc;
    public static final int ic_mtrl_checked_circle = 0x7f0700cd;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700ce;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700cf;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700d0;
    /**
     * The index steps by four here, from 0x00d0 to 0x00d4.
     */
    public static final int ic_vpn_connected_failed = 0x7f0700d4;
    public static final int ic_warning_notify = 0x7f0700d7;
    public static final int icon_bg_selector = 0x7f0700d8;
    public static final int image_placeholder = 0x7f0700d9;
    /**
     * The intercom_ entries form one unbroken run from 0x00da to 0x0146. The difference is 0x6c,
     * or 108, plus one for the first entry, giving the 109 names that follow.
     */
    public static final int intercom_article_webview_loading_state = 0x7f0700da;
    public static final int intercom_attribute_date = 0x7f0700db;
    public static final int intercom_attribute_spinner = 0x7f0700dc;
    public static final int intercom_attribute_spinner_rotate = 0x7f0700dd;
    public static final int intercom_attribute_submit_arrow = 0x7f0700de;
    public static final int intercom_attribute_submit_button_background = 0x7f0700df;
    public static final int intercom_attribute_submit_button_background_ripple = 0x7f0700e0;
    public static final int intercom_attribute_verified_tick = 0x7f0700e1;
    public static final int intercom_back = 0x7f0700e2;
    public static final int intercom_bio = 0x7f0700e3;
    public static final int intercom_boolean_attribute_left = 0x7f0700e4;
    public static final int intercom_boolean_attribute_left_background_ripple = 0x7f0700e5;
    public static final int intercom_boolean_attribute_right = 0x7f0700e6;
    public static final int intercom_boolean_attribute_right_background_ripple = 0x7f0700e7;
    public static final int intercom_border = 0x7f0700e8;
    public static final int intercom_bubble_background = 0x7f0700e9;
    public static final int intercom_bubble_background_admin_bottom = 0x7f0700ea;
    public static final int intercom_bubble_background_admin_middle = 0x7f0700eb;
    public static final int intercom_bubble_background_admin_top = 0x7f0700ec;
    public static final int intercom_bubble_background_user_bottom = 0x7f0700ed;
    public static final int intercom_bubble_background_user_middle = 0x7f0700ee;
    public static final int intercom_bubble_background_user_top = 0x7f0700ef;
    public static final int intercom_carousel_action_button_background = 0x7f0700f0;
    public static final int intercom_carousel_action_button_background_ripple = 0x7f0700f1;
    public static final int intercom_chat_bubble = 0x7f0700f2;
    public static final int intercom_check = 0x7f0700f3;
    public static final int intercom_circular_shadow = 0x7f0700f4;
    public static final int intercom_close = 0x7f0700f5;
    public static final int intercom_close_round = 0x7f0700f6;
    public static final int intercom_compose = 0x7f0700f7;
    public static final int intercom_composer_circular_ripple = 0x7f0700f8;
    public static final int intercom_composer_close_icon = 0x7f0700f9;
    public static final int intercom_composer_dark_circle = 0x7f0700fa;
    public static final int intercom_composer_gallery_expand = 0x7f0700fb;
    public static final int intercom_composer_ic_send = 0x7f0700fc;
    public static final int intercom_composer_progress_wheel = 0x7f0700fd;
    public static final int intercom_composer_send_background = 0x7f0700fe;
    public static final int intercom_composer_send_icon = 0x7f0700ff;
    public static final int intercom_composer_undo_icon = 0x7f070100;
    public static final int intercom_composer_white_circle = 0x7f070101;
    public static final int intercom_content_loading = 0x7f070102;
    public static final int intercom_conversation_card_background = 0x7f070103;
    public static final int intercom_conversation_card_question = 0x7f070104;
    public static final int intercom_conversation_card_with_top_border = 0x7f070105;
    public static final int intercom_default_avatar_icon = 0x7f070106;
    public static final int intercom_dot_selected_dark = 0x7f070107;
    public static final int intercom_dot_selected_light = 0x7f070108;
    public static final int intercom_dot_unselected_dark = 0x7f070109;
    public static final int intercom_dot_unselected_light = 0x7f07010a;
    public static final int intercom_empty_state_fade = 0x7f07010b;
    public static final int intercom_empty_tall_divider = 0x7f07010c;
    public static final int intercom_expand_arrow = 0x7f07010d;
    public static final int intercom_gif_search_icon = 0x7f07010e;
    public static final int intercom_help_center_loading_state = 0x7f07010f;
    public static final int intercom_home_composer_background_ripple = 0x7f070110;
    public static final int intercom_home_composer_button = 0x7f070111;
    public static final int intercom_icn_attachment = 0x7f070112;
    public static final int intercom_icn_fb = 0x7f070113;
    public static final int intercom_icn_twitter = 0x7f070114;
    public static final int intercom_image_load_failed = 0x7f070115;
    public static final int intercom_input_gallery = 0x7f070116;
    public static final int intercom_input_gif = 0x7f070117;
    public static final int intercom_input_text = 0x7f070118;
    public static final int intercom_is_typing_grey_dot = 0x7f070119;
    public static final int intercom_launcher_icon = 0x7f07011a;
    public static final int intercom_link_bg = 0x7f07011b;
    public static final int intercom_link_shadow = 0x7f07011c;
    /**
     * This entry follows intercom_link_shadow because 'e', code 0x65, sorts after '_', code 0x5F.
     */
    public static final int intercom_linkedin = 0x7f07011d;
    public static final int intercom_list_arrow_down = 0x7f07011e;
    public static final int intercom_list_divider = 0x7f07011f;
    public static final int intercom_location = 0x7f070120;
    public static final int intercom_logo = 0x7f070121;
    public static final int intercom_message_error = 0x7f070122;
    public static final int intercom_new_conversation_send_button = 0x7f070123;
    public static final int intercom_note_background = 0x7f070124;
    public static final int intercom_open_help_center = 0x7f070125;
    public static final int intercom_part_fade_bottom = 0x7f070126;
    public static final int intercom_play_arrow = 0x7f070127;
    public static final int intercom_post_gradient = 0x7f070128;
    public static final int intercom_preview_pill = 0x7f070129;
    public static final int intercom_progress_wheel = 0x7f07012a;
    public static final int intercom_push_icon = 0x7f07012b;
    public static final int intercom_quick_reply_background = 0x7f07012c;
    public static final int intercom_quick_reply_button_background = 0x7f07012d;
    public static final int intercom_reaction_happy = 0x7f07012e;
    public static final int intercom_reaction_neutral = 0x7f07012f;
    public static final int intercom_reaction_sad = 0x7f070130;
    public static final int intercom_role = 0x7f070131;
    public static final int intercom_rounded_image_preview = 0x7f070132;
    public static final int intercom_rounded_rect = 0x7f070133;
    public static final int intercom_rounded_toast = 0x7f070134;
    public static final int intercom_search_icon = 0x7f070135;
    public static final int intercom_search_rect = 0x7f070136;
    public static final int intercom_shadow = 0x7f070137;
    public static final int intercom_snooze = 0x7f070138;
    public static final int intercom_solid_circle = 0x7f070139;
    public static final int intercom_spinner = 0x7f07013a;
    public static final int intercom_square_image_preview = 0x7f07013b;
    public static final int intercom_tab_dot_selector_dark = 0x7f07013c;
    public static final int intercom_tab_dot_selector_light = 0x7f07013d;
    public static final int intercom_text_attribute_input_background = 0x7f07013e;
    public static final int intercom_top_shadow = 0x7f07013f;
    public static final int intercom_transparent_dark_circle = 0x7f070140;
    public static final int intercom_twitter = 0x7f070141;
    public static final int intercom_unread_dot = 0x7f070142;
    public static final int intercom_video_thumbnail_fallback = 0x7f070143;
    public static final int intercom_warning = 0x7f070144;
    public static final int intercom_warning_round = 0x7f070145;
    public static final int intercom_white_cursor = 0x7f070146;
    /**
     * After 0x0146 the index resumes at 0x014b, a step of five.
     */
    public static final int material_cursor_drawable = 0x7f07014b;
    public static final int material_ic_calendar_black_24dp = 0x7f07014c;
    public static final int material_ic_clear_black_24dp = 0x7f07014d;
    public static final int material_ic_edit_black_24dp = 0x7f07014e;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f07014f;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070150;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f070151;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f070152;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f070153;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f070154;
    /**
     * The index steps from 0x0154 to 0x0156. The mtrl_ names come after the material_ names
     * because 'a' sorts before 't'.
     */
    public static final int mtrl_dialog_background = 0x7f070156;
    public static final int mtrl_dropdown_arrow = 0x7f070157;
    public static final int mtrl_ic_arrow_drop_down = 0x7f070158;
    public static final int mtrl_ic_arrow_drop_up = 0x7f070159;
    public static final int mtrl_ic_cancel = 0x7f07015a;
    public static final int mtrl_ic_error = 0x7f07015b;
    public static final int mtrl_navigation_bar_item_background = 0x7f07015c;
    public static final int mtrl_popupmenu_background = 0x7f07015d;
    public static final int mtrl_popupmenu_background_dark = 0x7f07015e;
    public static final int mtrl_tabs_default_indicator = 0x7f07015f;
    public static final int navigation_empty_icon = 0x7f070160;
    /**
     * The notification_ entries run without a break from 0x0161 to 0x016c. notify_ follows because
     * 'i' sorts before 'y'.
     */
    public static final int notification_action_background = 0x7f070161;
    public static final int notification_bg = 0x7f070162;
    public static final int notification_bg_low = 0x7f070163;
    public static final int notification_bg_low_normal = 0x7f070164;
    public static final int notification_bg_low_pressed = 0x7f070165;
    public static final int notification_bg_normal = 0x7f070166;
    public static final int notification_bg_normal_pressed = 0x7f070167;
    public static final int notification_icon_background = 0x7f070168;
    public static final int notification_small_icon = 0x7f070169;
    public static final int notification_template_icon_bg = 0x7f07016a;
    public static final int notification_template_icon_low_bg = 0x7f07016b;
    public static final int notification_tile_bg = 0x7f07016c;
    public static final int notify_panel_notification_icon_bg = 0x7f07016d;
    /**
     * The index jumps from 0x016d to 0x0176, a step of nine.
     */
    public static final int rounded_layout = 0x7f070176;
    public static final int sad = 0x7f070177;
    public static final int shadow_bottom = 0x7f070179;
    public static final int shadow_left = 0x7f07017a;
    public static final int shadow_right = 0x7f07017b;
    public static final int smile = 0x7f07017c;
    public static final int sorry = 0x7f07017d;
    public static final int speed_up_video = 0x7f07017e;
    /**
     * The index jumps from 0x017e to 0x0186, a step of eight.
     */
    public static final int test_custom_background = 0x7f070186;
    public static final int tooltip_frame_dark = 0x7f070187;
    public static final int tooltip_frame_light = 0x7f070188;
    public static final int vpn_boost_icon = 0x7f070189;
    public static final int vpn_connecting_progress = 0x7f07018a;
    /**
     * The four step entries hold consecutive IDs, 0x018b through 0x018e, in name order. Nothing in
     * this class guarantees that such runs stay consecutive, so code should name each step rather
     * than compute it.
     */
    public static final int vpn_connecting_step_1 = 0x7f07018b;
    public static final int vpn_connecting_step_2 = 0x7f07018c;
    public static final int vpn_connecting_step_3 = 0x7f07018d;
    public static final int vpn_connecting_step_4 = 0x7f07018e;
    /**
     * This is the largest value in the class, 0x7f070190. Its low 16 bits are 0x0190, which is
     * 400, and as a signed int it is 2131165584.
     */
    public static final int vpn_extend_icon = 0x7f070190;
}

/*
 * Maps readable names to packed integer IDs for the application's dimension resources, one public
 * static final int per name, with no methods and no mutable state. Each value follows the Android
 * resource ID layout 0xPPTTEEEE: package byte 0x7f, type byte 0x07 shared by all fields here, and
 * a 16-bit entry index. The indices are dense, rising by one from 0 at the first field to 1046 at
 * the last, so 1047 fields hold 1047 distinct values. Field order follows the character codes of
 * the names, so a name's position fixes its index. Each int is the kind of ID that Resources
 * lookups such as getDimensionPixelSize accept.
 */
package mobi.valremex;

/**
 * Declared final and holding only static fields, so it needs neither subclassing nor an instance.
 * Each field is a constant variable (static, final, primitive, constant initializer), so it can
 * appear as a switch case label or an annotation element, which a value set at run time could not.
 */
public final class R$dimen {
    /**
     * Index 0, value 0x7f070000. The capital-led names come first because 'D' (0x44) and 'O'
     * (0x4F) sort below every lowercase letter, so these six take indices 0 to 5 ahead of the abc_
     * names.
     */
    public static final int DialogButtonHitAreaPadding = 0x7f070000;
    /**
     * Index 1: HitArea sorts ahead of Horizontal because the first differing characters are 'i'
     * and 'o'.
     */
    public static final int DialogButtonHorizontalPadding = 0x7f070001;
    public static final int DialogButtonVerticalPadding = 0x7f070002;
    /**
     * DialogPadding, index 3, follows the three DialogButton names since 'B' (0x42) is below 'P'
     * (0x50) after the shared "Dialog".
     */
    public static final int DialogPadding = 0x7f070003;
    /**
     * Margin before Size by first letter gives these two indices 4 and 5; index 5 is the last
     * capital-led name.
     */
    public static final int OnlineIconMargin = 0x7f070004;
    public static final int OnlineIconSize = 0x7f070005;
    /**
     * The abc_ names span indices 6 to 86 (0x06 to 0x56), 81 consecutive fields. Within the run a
     * name's value is 6 plus its zero-based position, e.g. abc_action_bar_elevation_material sits
     * at position 5 and holds 0x7f07000b, index 11.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f070006;
    /**
     * content_inset_material precedes content_inset_with_nav because 'm' is below 'w'; indices 6
     * and 7.
     */
    public static final int abc_action_bar_content_inset_with_nav = 0x7f070007;
    /**
     * default_height comes before default_padding_end and default_padding_start ('h' below 'p',
     * then 'e' below 's'), giving indices 8 to 10.
     */
    public static final int abc_action_bar_default_height_material = 0x7f070008;
    public static final int abc_action_bar_default_padding_end_material = 0x7f070009;
    public static final int abc_action_bar_default_padding_start_material = 0x7f07000a;
    public static final int abc_action_bar_elevation_material = 0x7f07000b;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07000c;
    /**
     * overflow_padding_end and overflow_padding_start take 13 and 14 (0x0d, 0x0e), end ahead of
     * start again by first letter.
     */
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f07000d;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f07000e;
    /**
     * Indices 15 and 16 straddle the low byte's rollover from 0x0f to 0x10, a reminder that the
     * entry index is plain binary: 0x10 means 16, not 10.
     */
    public static final int abc_action_bar_stacked_max_height = 0x7f07000f;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f070010;
    /**
     * The subtitle bottom_margin precedes top_margin ('b' below 't'); indices 17 and 18 (0x11,
     * 0x12).
     */
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f070011;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070012;
    /**
     * min_height comes first of these three; min_width_material then precedes
     * min_width_overflow_material since 'm' is below 'o', giving 19 to 21.
     */
    public static final int abc_action_button_min_height_material = 0x7f070013;
    public static final int abc_action_button_min_width_material = 0x7f070014;
    public static final int abc_action_button_min_width_overflow_material = 0x7f070015;
    /**
     * bar_height and dimen share the prefix abc_alert_dialog_button_; 'b' below 'd' puts
     * bar_height at 22 (0x16) and dimen at 23.
     */
    public static final int abc_alert_dialog_button_bar_height = 0x7f070016;
    public static final int abc_alert_dialog_button_dimen = 0x7f070017;
    /**
     * Inset before padding, and horizontal before vertical within each, lays these four out at 24
     * to 27.
     */
    public static final int abc_button_inset_horizontal_material = 0x7f070018;
    public static final int abc_button_inset_vertical_material = 0x7f070019;
    public static final int abc_button_padding_horizontal_material = 0x7f07001a;
    public static final int abc_button_padding_vertical_material = 0x7f07001b;
    /**
     * Masking 0x7f07001c with 0xFFFF strips the package and type bytes and leaves index 28;
     * shifting right by 16 instead leaves 0x7f07, the prefix all fields here share.
     */
    public static final int abc_cascading_menus_min_smallest_width = 0x7f07001c;
    /**
     * The camel-case tail of abc_config_prefDialogWidth has no effect on its place, since
     * abc_config already differs from abc_control at 'f' versus 't'; index 29 (0x1d).
     */
    public static final int abc_config_prefDialogWidth = 0x7f07001d;
    public static final int abc_control_corner_material = 0x7f07001e;
    public static final int abc_control_inset_material = 0x7f07001f;
    public static final int abc_control_padding_material = 0x7f070020;
    /**
     * The corner radius at 33 (0x21) precedes the four fixed sizes: height before width, and major
     * before minor because 'a' is below 'i' in the second letter.
     */
    public static final int abc_dialog_corner_radius_material = 0x7f070021;
    public static final int abc_dialog_fixed_height_major = 0x7f070022;
    public static final int abc_dialog_fixed_height_minor = 0x7f070023;
    public static final int abc_dialog_fixed_width_major = 0x7f070024;
    public static final int abc_dialog_fixed_width_minor = 0x7f070025;
    /**
     * The list paddings bottom_no_buttons and top_no_title take 38 and 39.
     */
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070026;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f070027;
    /**
     * min_width major and minor take 40 and 41; padding_material precedes padding_top_material
     * ('m' below 't') at 42 and 43, and the title divider follows at 44.
     */
    public static final int abc_dialog_min_width_major = 0x7f070028;
    public static final int abc_dialog_min_width_minor = 0x7f070029;
    public static final int abc_dialog_padding_material = 0x7f07002a;
    public static final int abc_dialog_padding_top_material = 0x7f07002b;
    public static final int abc_dialog_title_divider_material = 0x7f07002c;
    /**
     * Though ending in alpha_material, these two carry the same type byte 0x07 as the other fields
     * and take indices 45 and 46 (0x2d, 0x2e); dark precedes light by first letter.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f07002d;
    public static final int abc_disabled_alpha_material_light = 0x7f07002e;
    /**
     * The dropdownitem icon_width precedes the text paddings, with left before right, at 47 to 49.
     */
    public static final int abc_dropdownitem_icon_width = 0x7f07002f;
    public static final int abc_dropdownitem_text_padding_left = 0x7f070030;
    public static final int abc_dropdownitem_text_padding_right = 0x7f070031;
    /**
     * The edit-text insets run bottom, horizontal, top at 50 to 52, purely by letter order.
     */
    public static final int abc_edit_text_inset_bottom_material = 0x7f070032;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f070033;
    public static final int abc_edit_text_inset_top_material = 0x7f070034;
    /**
     * abc_floating_window_z, index 53, sits between the edit_text and list_item names by its 'f'.
     */
    public static final int abc_floating_window_z = 0x7f070035;
    /**
     * height_large precedes plain height_material because 'l' (0x6C) is one below 'm' (0x6D), and
     * height_small follows at 's'; with padding_horizontal these four list names span 54 to 57.
     */
    public static final int abc_list_item_height_large_material = 0x7f070036;
    public static final int abc_list_item_height_material = 0x7f070037;
    public static final int abc_list_item_height_small_material = 0x7f070038;
    public static final int abc_list_item_padding_horizontal_material = 0x7f070039;
    /**
     * The panel, progress bar and search view fields occupy 58 to 61; preferred_height precedes
     * preferred_width.
     */
    public static final int abc_panel_menu_list_width = 0x7f07003a;
    public static final int abc_progress_bar_height_material = 0x7f07003b;
    public static final int abc_search_view_preferred_height = 0x7f07003c;
    public static final int abc_search_view_preferred_width = 0x7f07003d;
    /**
     * Track background precedes track progress ('b' below 'p') at 62 and 63; abc_select_dialog
     * follows at 64.
     */
    public static final int abc_seekbar_track_background_height_material = 0x7f07003e;
    public static final int abc_seekbar_track_progress_height_material = 0x7f07003f;
    public static final int abc_select_dialog_padding_start_material = 0x7f070040;
    /**
     * The three star sizes sit at 65 to 67 in letter order big, medium, small, so adjacent IDs
     * carry no size ranking beyond what the names say.
     */
    public static final int abc_star_big = 0x7f070041;
    public static final int abc_star_medium = 0x7f070042;
    public static final int abc_star_small = 0x7f070043;
    /**
     * abc_switch_padding at 68 precedes the abc_text names, since "sw" is below "te".
     */
    public static final int abc_switch_padding = 0x7f070044;
    /**
     * The abc_text_size names take 69 to 86 (0x45 to 0x56), 18 fields; body_1 precedes body_2
     * because the digit codes '1' and '2' are consecutive.
     */
    public static final int abc_text_size_body_1_material = 0x7f070045;
    public static final int abc_text_size_body_2_material = 0x7f070046;
    public static final int abc_text_size_button_material = 0x7f070047;
    public static final int abc_text_size_caption_material = 0x7f070048;
    /**
     * display_1 to display_4 hold 73 to 76 in digit order; headline follows at 77 because 'h' is
     * above 'd'.
     */
    public static final int abc_text_size_display_1_material = 0x7f070049;
    public static final int abc_text_size_display_2_material = 0x7f07004a;
    public static final int abc_text_size_display_3_material = 0x7f07004b;
    public static final int abc_text_size_display_4_material = 0x7f07004c;
    public static final int abc_text_size_headline_material = 0x7f07004d;
    public static final int abc_text_size_large_material = 0x7f07004e;
    public static final int abc_text_size_medium_material = 0x7f07004f;
    public static final int abc_text_size_menu_header_material = 0x7f070050;
    public static final int abc_text_size_menu_material = 0x7f070051;
    public static final int abc_text_size_small_material = 0x7f070052;
    public static final int abc_text_size_subhead_material = 0x7f070053;
    /**
     * subtitle_material_toolbar precedes title_material at 's' versus 't', and title_material
     * precedes title_material_toolbar because a name that is a prefix of another sorts first;
     * index 86 closes the abc_ run.
     */
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f070054;
    public static final int abc_text_size_title_material = 0x7f070055;
    public static final int abc_text_size_title_material_toolbar = 0x7f070056;
    /**
     * action_bar_ follows abc_ because the second letters are 'b' and 'c'; these two take 87 and
     * 88.
     */
    public static final int action_bar_auto_hide_min_y = 0x7f070057;
    public static final int action_bar_auto_hide_sensivity = 0x7f070058;
    /**
     * appcompat follows action at the second letter, 'p' above 'c'; its value 0x7f070059 masks to
     * index 89.
     */
    public static final int appcompat_dialog_background_inset = 0x7f070059;
    /**
     * The bottom_ pair takes 90 and 91, ellipsis before text.
     */
    public static final int bottom_ellipsis_height = 0x7f07005a;
    public static final int bottom_text_size = 0x7f07005b;
    /**
     * browser_ follows bottom_ because 'r' is above 'o'; max_width precedes min_padding at 92 and
     * 93.
     */
    public static final int browser_actions_context_menu_max_width = 0x7f07005c;
    public static final int browser_actions_context_menu_min_padding = 0x7f07005d;
    /**
     * The three cardview_ fields hold 0x5e to 0x60 (94 to 96); default_elevation at 95 sits just
     * before default_radius.
     */
    public static final int cardview_compat_inset_shadow = 0x7f07005e;
    public static final int cardview_default_elevation = 0x7f07005f;
    public static final int cardview_default_radius = 0x7f070060;
    /**
     * clock_face_margin_start, index 97, sits alone between cardview and compat since 'l' falls
     * between 'a' and 'o'.
     */
    public static final int clock_face_margin_start = 0x7f070061;
    /**
     * The compat_ names fill 98 to 104: button insets, button paddings, control corner, then the
     * two notification icon limits.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f070062;
    public static final int compat_button_inset_vertical_material = 0x7f070063;
    public static final int compat_button_padding_horizontal_material = 0x7f070064;
    public static final int compat_button_padding_vertical_material = 0x7f070065;
    public static final int compat_control_corner_material = 0x7f070066;
    /**
     * max_height precedes max_width at 'h' versus 'w', giving 103 and 104.
     */
    public static final int compat_notification_large_icon_max_height = 0x7f070067;
    public static final int compat_notification_large_icon_max_width = 0x7f070068;
    /**
     * continue_text_size, 105 (0x69), follows compat_ since "con" is above "com".
     */
    public static final int continue_text_size = 0x7f070069;
    /**
     * def_drawer_elevation sorts ahead of each default_ name because '_' (0x5F) is below 'a'
     * (0x61) at the fourth character; it takes 106 (0x6a).
     */
    public static final int def_drawer_elevation = 0x7f07006a;
    /**
     * The five default_ names fill 107 to 111, with background_stroke_width first and stroke_width
     * last; padding_bottom precedes padding_top.
     */
    public static final int default_background_stroke_width = 0x7f07006b;
    public static final int default_gap = 0x7f07006c;
    public static final int default_padding_bottom = 0x7f07006d;
    public static final int default_padding_top = 0x7f07006e;
    public static final int default_stroke_width = 0x7f07006f;
    /**
     * The design_ names take 112 to 159 (0x70 to 0x9f), 48 fields grouped by the following word:
     * appbar, bottom_navigation, bottom_sheet, fab, navigation, snackbar, tab, textinput.
     */
    public static final int design_appbar_elevation = 0x7f070070;
    /**
     * active_item_max_width and active_item_min_width precede active_text_size ('i' below 't');
     * the plain item_max_width and item_min_width land later, at 119 and 120, because the 'i' of
     * item is above the 'a' of active.
     */
    public static final int design_bottom_navigation_active_item_max_width = 0x7f070071;
    public static final int design_bottom_navigation_active_item_min_width = 0x7f070072;
    public static final int design_bottom_navigation_active_text_size = 0x7f070073;
    /**
     * elevation, height and icon_size take 116 to 118, ordered by first letter.
     */
    public static final int design_bottom_navigation_elevation = 0x7f070074;
    public static final int design_bottom_navigation_height = 0x7f070075;
    public static final int design_bottom_navigation_icon_size = 0x7f070076;
    public static final int design_bottom_navigation_item_max_width = 0x7f070077;
    public static final int design_bottom_navigation_item_min_width = 0x7f070078;
    /**
     * label_padding, margin, shadow_height and text_size close the bottom_navigation group at 121
     * to 124.
     */
    public static final int design_bottom_navigation_label_padding = 0x7f070079;
    public static final int design_bottom_navigation_margin = 0x7f07007a;
    public static final int design_bottom_navigation_shadow_height = 0x7f07007b;
    public static final int design_bottom_navigation_text_size = 0x7f07007c;
    /**
     * bottom_sheet_ follows bottom_navigation_ since 's' is above 'n'; its three fields take 125
     * to 127.
     */
    public static final int design_bottom_sheet_elevation = 0x7f07007d;
    public static final int design_bottom_sheet_modal_elevation = 0x7f07007e;
    public static final int design_bottom_sheet_peek_height_min = 0x7f07007f;
    /**
     * The seven fab fields run 128 to 134 (0x80 to 0x86). The low byte now has its top bit set,
     * yet each value stays a positive int because the sign bit lives in the 0x7f byte, so signed
     * comparison of these IDs matches their index order.
     */
    public static final int design_fab_border_width = 0x7f070080;
    public static final int design_fab_elevation = 0x7f070081;
    public static final int design_fab_image_size = 0x7f070082;
    /**
     * size_mini precedes size_normal by 'm' versus 'n'.
     */
    public static final int design_fab_size_mini = 0x7f070083;
    public static final int design_fab_size_normal = 0x7f070084;
    /**
     * translation_z_hovered_focused precedes translation_z_pressed ('h' below 'p') at 133 and 134.
     */
    public static final int design_fab_translation_z_hovered_focused = 0x7f070085;
    public static final int design_fab_translation_z_pressed = 0x7f070086;
    /**
     * The nine design_navigation_ fields take 135 to 143; elevation precedes the icon and item
     * paddings by first letter.
     */
    public static final int design_navigation_elevation = 0x7f070087;
    public static final int design_navigation_icon_padding = 0x7f070088;
    public static final int design_navigation_icon_size = 0x7f070089;
    public static final int design_navigation_item_horizontal_padding = 0x7f07008a;
    public static final int design_navigation_item_icon_padding = 0x7f07008b;
    public static final int design_navigation_item_vertical_padding = 0x7f07008c;
    /**
     * max_width, padding_bottom and separator_vertical_padding close the navigation group at 141
     * to 143.
     */
    public static final int design_navigation_max_width = 0x7f07008d;
    public static final int design_navigation_padding_bottom = 0x7f07008e;
    public static final int design_navigation_separator_vertical_padding = 0x7f07008f;
    /**
     * design_snackbar_ fills 144 to 154; action_inline_max_width precedes action_text_color_alpha
     * because 'i' is below 't'.
     */
    public static final int design_snackbar_action_inline_max_width = 0x7f070090;
    public static final int design_snackbar_action_text_color_alpha = 0x7f070091;
    public static final int design_snackbar_background_corner_radius = 0x7f070092;
    public static final int design_snackbar_elevation = 0x7f070093;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f070094;
    public static final int design_snackbar_max_width = 0x7f070095;
    public static final int design_snackbar_min_width = 0x7f070096;
    public static final int design_snackbar_padding_horizontal = 0x7f070097;
    public static final int design_snackbar_padding_vertical = 0x7f070098;
    /**
     * padding_vertical precedes padding_vertical_2lines as its prefix, at 153 and 154.
     */
    public static final int design_snackbar_padding_vertical_2lines = 0x7f070099;
    public static final int design_snackbar_text_size = 0x7f07009a;
    /**
     * The tab fields take 155 to 158, text_size before text_size_2line; the textinput field at 159
     * (0x9f) ends the design_ run.
     */
    public static final int design_tab_max_width = 0x7f07009b;
    public static final int design_tab_scrollable_min_width = 0x7f07009c;
    public static final int design_tab_text_size = 0x7f07009d;
    public static final int design_tab_text_size_2line = 0x7f07009e;
    public static final int design_textinput_caption_translate_y = 0x7f07009f;
    /**
     * dialog_rounded_corner_radius precedes dialog_rounded_corner_radius_44 as its prefix; with
     * dialog_title_text_size they hold 160 to 162 (0xa0 to 0xa2).
     */
    public static final int dialog_rounded_corner_radius = 0x7f0700a0;
    public static final int dialog_rounded_corner_radius_44 = 0x7f0700a1;
    public static final int dialog_title_text_size = 0x7f0700a2;
    /**
     * These differ from abc_disabled_alpha_material_dark and _light only by lacking abc_, and are
     * separate fields with separate values: 163 and 164 here against 45 and 46.
     */
    public static final int disabled_alpha_material_dark = 0x7f0700a3;
    public static final int disabled_alpha_material_light = 0x7f0700a4;
    /**
     * drop_shadow_height takes 165 (0xa5).
     */
    public static final int drop_shadow_height = 0x7f0700a5;
    /**
     * The edit_profile_ fields fill 166 to 173: basic_info, then generic ('b' below 'g'), then
     * photos.
     */
    public static final int edit_profile_basic_info_frg_rl_parent_margin_end = 0x7f0700a6;
    public static final int edit_profile_basic_info_frg_rl_parent_margin_start = 0x7f0700a7;
    public static final int edit_profile_generic_frg_item_divider_height = 0x7f0700a8;
    public static final int edit_profile_generic_frg_item_iv_verification_item_icon_margin_start = 0x7f0700a9;
    public static final int edit_profile_generic_frg_item_margin_vertical = 0x7f0700aa;
    public static final int edit_profile_generic_frg_title_margin_start = 0x7f0700ab;
    public static final int edit_profile_photos_frg_rl_parent_height = 0x7f0700ac;
    public static final int edit_profile_photos_frg_rv_user_photos_scroll_padding_top = 0x7f0700ad;
    /**
     * The exo_ names take 174 to 208 (0xae to 0xd0), 35 fields; the error_message group comes
     * first at 174 to 178.
     */
    public static final int exo_error_message_height = 0x7f0700ae;
    public static final int exo_error_message_margin_bottom = 0x7f0700af;
    public static final int exo_error_message_text_padding_horizontal = 0x7f0700b0;
    public static final int exo_error_message_text_padding_vertical = 0x7f0700b1;
    public static final int exo_error_message_text_size = 0x7f0700b2;
    /**
     * Five exo_icon_ fields hold 179 to 183; padding precedes padding_bottom as its prefix.
     */
    public static final int exo_icon_horizontal_margin = 0x7f0700b3;
    public static final int exo_icon_padding = 0x7f0700b4;
    public static final int exo_icon_padding_bottom = 0x7f0700b5;
    public static final int exo_icon_size = 0x7f0700b6;
    public static final int exo_icon_text_size = 0x7f0700b7;
    /**
     * media_button height precedes width at 184 and 185.
     */
    public static final int exo_media_button_height = 0x7f0700b8;
    public static final int exo_media_button_width = 0x7f0700b9;
    /**
     * exo_setting_width precedes exo_settings_height even though "settings" is the longer word,
     * because at the eighth character after exo_ '_' (0x5F) is below 's' (0x73); index 186 (0xba).
     */
    public static final int exo_setting_width = 0x7f0700ba;
    /**
     * The six exo_settings_ fields run 187 to 192 by letter: height, icon_size, main_text_size,
     * offset, sub_text_size, text_height.
     */
    public static final int exo_settings_height = 0x7f0700bb;
    public static final int exo_settings_icon_size = 0x7f0700bc;
    public static final int exo_settings_main_text_size = 0x7f0700bd;
    public static final int exo_settings_offset = 0x7f0700be;
    public static final int exo_settings_sub_text_size = 0x7f0700bf;
    public static final int exo_settings_text_height = 0x7f0700c0;
    /**
     * The small_icon_ fields fill 193 to 197; height precedes horizontal_margin ('e' below 'o')
     * and width comes last.
     */
    public static final int exo_small_icon_height = 0x7f0700c1;
    public static final int exo_small_icon_horizontal_margin = 0x7f0700c2;
    public static final int exo_small_icon_padding_horizontal = 0x7f0700c3;
    public static final int exo_small_icon_padding_vertical = 0x7f0700c4;
    public static final int exo_small_icon_width = 0x7f0700c5;
    /**
     * exo_styled_ spans 198 to 208 (0xc6 to 0xd0): bottom_bar, controls_padding, minimal_controls,
     * then progress, in letter order.
     */
    public static final int exo_styled_bottom_bar_height = 0x7f0700c6;
    public static final int exo_styled_bottom_bar_margin_top = 0x7f0700c7;
    public static final int exo_styled_bottom_bar_time_padding = 0x7f0700c8;
    public static final int exo_styled_controls_padding = 0x7f0700c9;
    public static final int exo_styled_minimal_controls_margin_bottom = 0x7f0700ca;
    /**
     * The six progress_ fields take 203 to 208; touch_target_height is the last exo_ field.
     */
    public static final int exo_styled_progress_bar_height = 0x7f0700cb;
    public static final int exo_styled_progress_dragged_thumb_size = 0x7f0700cc;
    public static final int exo_styled_progress_enabled_thumb_size = 0x7f0700cd;
    public static final int exo_styled_progress_layout_height = 0x7f0700ce;
    public static final int exo_styled_progress_margin_bottom = 0x7f0700cf;
    public static final int exo_styled_progress_touch_target_height = 0x7f0700d0;
    /**
     * The fastscroll thickness, margin and minimum_range take 209 to 211, "ma" before "mi".
     */
    public static final int fastscroll_default_thickness = 0x7f0700d1;
    public static final int fastscroll_margin = 0x7f0700d2;
    public static final int fastscroll_minimum_range = 0x7f0700d3;
    /**
     * fixed_padding_normal at 212 and floating_label_text_size at 213 sit between fastscroll and
     * fui by second letters 'i' and 'l', between 'a' and 'u'.
     */
    public static final int fixed_padding_normal = 0x7f0700d4;
    public static final int floating_label_text_size = 0x7f0700d5;
    /**
     * The fui_ names fill 214 to 225 (0xd6 to 0xe1), 12 fields. The capital 'P' in drawablePadding
     * does not move it, since it already differs from margin at 'd' versus 'm'.
     */
    public static final int fui_auth_method_button_drawablePadding = 0x7f0700d6;
    public static final int fui_auth_method_button_margin = 0x7f0700d7;
    public static final int fui_auth_method_button_width = 0x7f0700d8;
    public static final int fui_body_padding_bottom = 0x7f0700d9;
    /**
     * The four button insets run bottom, left, right, top at 218 to 221, letter order rather than
     * any clockwise order.
     */
    public static final int fui_button_inset_bottom = 0x7f0700da;
    public static final int fui_button_inset_left = 0x7f0700db;
    public static final int fui_button_inset_right = 0x7f0700dc;
    public static final int fui_button_inset_top = 0x7f0700dd;
    /**
     * field_padding_vert, heading_padding_bottom, min_height_target and wrapper_padding_horiz
     * close fui_ at 222 to 225.
     */
    public static final int fui_field_padding_vert = 0x7f0700de;
    public static final int fui_heading_padding_bottom = 0x7f0700df;
    public static final int fui_min_height_target = 0x7f0700e0;
    public static final int fui_wrapper_padding_horiz = 0x7f0700e1;
    /**
     * highlight_alpha colored, dark and light take 226 to 228 by first letter.
     */
    public static final int highlight_alpha_material_colored = 0x7f0700e2;
    public static final int highlight_alpha_material_dark = 0x7f0700e3;
    public static final int highlight_alpha_material_light = 0x7f0700e4;
    /**
     * hint_alpha_ precedes hint_pressed_alpha_ because 'a' is below 'p'; the four hint fields take
     * 229 to 232.
     */
    public static final int hint_alpha_material_dark = 0x7f0700e5;
    public static final int hint_alpha_material_light = 0x7f0700e6;
    public static final int hint_pressed_alpha_material_dark = 0x7f0700e7;
    public static final int hint_pressed_alpha_material_light = 0x7f0700e8;
    /**
     * The inner_ fields fill 233 to 235; components_spacing precedes the two paddings because 'c'
     * is below 'p'.
     */
    public static final int inner_components_spacing = 0x7f0700e9;
    public static final int inner_padding_left = 0x7f0700ea;
    public static final int inner_padding_right = 0x7f0700eb;
    /**
     * max_drag_scroll_per_frame precedes swipe_escape_max_velocity, which precedes
     * swipe_escape_velocity since 'm' is below 'v'; 236 to 238.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700ec;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700ed;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700ee;
    /**
     * The joined_message left and right radii take 239 and 240.
     */
    public static final int joined_message_left_radius = 0x7f0700ef;
    public static final int joined_message_right_radius = 0x7f0700f0;
    /**
     * The m3_ names span 241 to 601 (0xf1 to 0x259), 361 fields, more than a third of the table.
     * They sort before material_ because '3' (0x33) is below 'a'.
     */
    public static final int m3_alert_dialog_action_bottom_padding = 0x7f0700f1;
    public static final int m3_alert_dialog_action_top_padding = 0x7f0700f2;
    /**
     * The seven alert dialog fields fill 241 to 247: action paddings, corner size, elevation, icon
     * margin and size, title margin.
     */
    public static final int m3_alert_dialog_corner_size = 0x7f0700f3;
    public static final int m3_alert_dialog_elevation = 0x7f0700f4;
    public static final int m3_alert_dialog_icon_margin = 0x7f0700f5;
    public static final int m3_alert_dialog_icon_size = 0x7f0700f6;
    public static final int m3_alert_dialog_title_bottom_margin = 0x7f0700f7;
    /**
     * The appbar fields take 248 to 255; the scrim trigger precedes its _large and _medium
     * variants as their prefix.
     */
    public static final int m3_appbar_expanded_title_margin_bottom = 0x7f0700f8;
    public static final int m3_appbar_expanded_title_margin_horizontal = 0x7f0700f9;
    public static final int m3_appbar_scrim_height_trigger = 0x7f0700fa;
    public static final int m3_appbar_scrim_height_trigger_large = 0x7f0700fb;
    public static final int m3_appbar_scrim_height_trigger_medium = 0x7f0700fc;
    /**
     * size_compact, size_large and size_medium hold 253 to 255 (0xfd to 0xff), the last indices
     * whose entry fits in one byte.
     */
    public static final int m3_appbar_size_compact = 0x7f0700fd;
    public static final int m3_appbar_size_large = 0x7f0700fe;
    public static final int m3_appbar_size_medium = 0x7f0700ff;
    /**
     * m3_badge_horizontal_offset is 0x7f070100, index 256: the entry carries into its upper byte
     * while the type byte stays 0x07, so extracting an index needs a 0xFFFF mask, not 0xFF.
     */
    public static final int m3_badge_horizontal_offset = 0x7f070100;
    public static final int m3_badge_offset = 0x7f070101;
    public static final int m3_badge_size = 0x7f070102;
    public static final int m3_badge_vertical_offset = 0x7f070103;
    /**
     * The with_text_ variants follow vertical_offset because 'w' is above 'v'; the eight badge
     * fields end at 263.
     */
    public static final int m3_badge_with_text_horizontal_offset = 0x7f070104;
    public static final int m3_badge_with_text_offset = 0x7f070105;
    public static final int m3_badge_with_text_size = 0x7f070106;
    public static final int m3_badge_with_text_vertical_offset = 0x7f070107;
    /**
     * The bottom_nav item fields take 264 to 268 and min_height 269; active_indicator height,
     * margin_horizontal and width come before the paddings.
     */
    public static final int m3_bottom_nav_item_active_indicator_height = 0x7f070108;
    public static final int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x7f070109;
    public static final int m3_bottom_nav_item_active_indicator_width = 0x7f07010a;
    public static final int m3_bottom_nav_item_padding_bottom = 0x7f07010b;
    public static final int m3_bottom_nav_item_padding_top = 0x7f07010c;
    public static final int m3_bottom_nav_min_height = 0x7f07010d;
    /**
     * m3_bottom_sheet_ precedes m3_bottomappbar_ because after "bottom" '_' (0x5F) is below 'a';
     * the sheet fields take 270 to 272, the appbar fields 273 to 278.
     */
    public static final int m3_bottom_sheet_drag_handle_bottom_padding = 0x7f07010e;
    public static final int m3_bottom_sheet_elevation = 0x7f07010f;
    public static final int m3_bottom_sheet_modal_elevation = 0x7f070110;
    public static final int m3_bottomappbar_fab_cradle_margin = 0x7f070111;
    public static final int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070112;
    public static final int m3_bottomappbar_fab_cradle_vertical_offset = 0x7f070113;
    public static final int m3_bottomappbar_fab_end_margin = 0x7f070114;
    public static final int m3_bottomappbar_height = 0x7f070115;
    public static final int m3_bottomappbar_horizontal_padding = 0x7f070116;
    /**
     * The m3_btn_ names fill 279 to 303 (0x117 to 0x12f), 25 fields.
     */
    public static final int m3_btn_dialog_btn_min_width = 0x7f070117;
    public static final int m3_btn_dialog_btn_spacing = 0x7f070118;
    /**
     * disabled_elevation precedes disabled_translation_z, and elevated_btn_elevation precedes
     * plain elevation because "elevate" is followed by 'd' against 'i'; these take 281 to 284.
     */
    public static final int m3_btn_disabled_elevation = 0x7f070119;
    public static final int m3_btn_disabled_translation_z = 0x7f07011a;
    public static final int m3_btn_elevated_btn_elevation = 0x7f07011b;
    public static final int m3_btn_elevation = 0x7f07011c;
    public static final int m3_btn_icon_btn_padding_left = 0x7f07011d;
    public static final int m3_btn_icon_btn_padding_right = 0x7f07011e;
    /**
     * icon_btn_padding_left and right precede the four icon_only_ names ('b' below 'o'); the
     * icon_only fields run default_padding, default_size, icon_padding, min_width at 287 to 290.
     */
    public static final int m3_btn_icon_only_default_padding = 0x7f07011f;
    public static final int m3_btn_icon_only_default_size = 0x7f070120;
    public static final int m3_btn_icon_only_icon_padding = 0x7f070121;
    public static final int m3_btn_icon_only_min_width = 0x7f070122;
    /**
     * inset, max_width and the four paddings bottom, left, right, top take 291 to 296.
     */
    public static final int m3_btn_inset = 0x7f070123;
    public static final int m3_btn_max_width = 0x7f070124;
    public static final int m3_btn_padding_bottom = 0x7f070125;
    public static final int m3_btn_padding_left = 0x7f070126;
    public static final int m3_btn_padding_right = 0x7f070127;
    public static final int m3_btn_padding_top = 0x7f070128;
    /**
     * stroke_size, the text_btn icon and padding pairs, and the translation_z pair close m3_btn_
     * at 297 to 303; text_btn_icon_ precedes text_btn_padding_ by 'i' versus 'p'.
     */
    public static final int m3_btn_stroke_size = 0x7f070129;
    public static final int m3_btn_text_btn_icon_padding_left = 0x7f07012a;
    public static final int m3_btn_text_btn_icon_padding_right = 0x7f07012b;
    public static final int m3_btn_text_btn_padding_left = 0x7f07012c;
    public static final int m3_btn_text_btn_padding_right = 0x7f07012d;
    public static final int m3_btn_translation_z_base = 0x7f07012e;
    public static final int m3_btn_translation_z_hovered = 0x7f07012f;
    /**
     * The nine m3_card_ fields run 304 to 312. The elevated_ group nests between dragged_z and
     * hovered_z since 'e' falls between 'd' and 'h', and elevated_hovered_z precedes elevation
     * because "elevate" is followed by 'd' against 'i'.
     */
    public static final int m3_card_disabled_z = 0x7f070130;
    public static final int m3_card_dragged_z = 0x7f070131;
    public static final int m3_card_elevated_disabled_z = 0x7f070132;
    public static final int m3_card_elevated_dragged_z = 0x7f070133;
    public static final int m3_card_elevated_elevation = 0x7f070134;
    public static final int m3_card_elevated_hovered_z = 0x7f070135;
    public static final int m3_card_elevation = 0x7f070136;
    public static final int m3_card_hovered_z = 0x7f070137;
    public static final int m3_card_stroke_width = 0x7f070138;
    /**
     * The carousel fields take 313 to 317: debug keyline, extra small, gone, small corner, small
     * size.
     */
    public static final int m3_carousel_debug_keyline_width = 0x7f070139;
    public static final int m3_carousel_extra_small_item_size = 0x7f07013a;
    public static final int m3_carousel_gone_size = 0x7f07013b;
    public static final int m3_carousel_small_item_default_corner_size = 0x7f07013c;
    public static final int m3_carousel_small_item_size = 0x7f07013d;
    /**
     * The m3_chip_ fields fill 318 to 324; checked_hovered_translation_z precedes corner_size
     * because 'h' is below 'o'.
     */
    public static final int m3_chip_checked_hovered_translation_z = 0x7f07013e;
    public static final int m3_chip_corner_size = 0x7f07013f;
    public static final int m3_chip_disabled_translation_z = 0x7f070140;
    public static final int m3_chip_dragged_translation_z = 0x7f070141;
    public static final int m3_chip_elevated_elevation = 0x7f070142;
    public static final int m3_chip_hovered_translation_z = 0x7f070143;
    public static final int m3_chip_icon_size = 0x7f070144;
    /**
     * The m3_comp_ names take 325 to 490 (0x145 to 0x1ea), 166 fields, grouped by the word after
     * comp_; m3_comp_ follows m3_chip_ because 'o' is above 'h'.
     */
    public static final int m3_comp_assist_chip_container_height = 0x7f070145;
    public static final int m3_comp_assist_chip_elevated_container_elevation = 0x7f070146;
    public static final int m3_comp_assist_chip_flat_container_elevation = 0x7f070147;
    public static final int m3_comp_assist_chip_flat_outline_width = 0x7f070148;
    public static final int m3_comp_assist_chip_with_icon_icon_size = 0x7f070149;
    /**
     * badge_large_size at 330 precedes badge_size at 331 ('l' below 's'); the bottom app bar
     * elevation and height follow at 332 and 333.
     */
    public static final int m3_comp_badge_large_size = 0x7f07014a;
    public static final int m3_comp_badge_size = 0x7f07014b;
    public static final int m3_comp_bottom_app_bar_container_elevation = 0x7f07014c;
    public static final int m3_comp_bottom_app_bar_container_height = 0x7f07014d;
    /**
     * The checkbox, circular progress, divider and four elevated_ fields take 334 to 340 in letter
     * order.
     */
    public static final int m3_comp_checkbox_selected_disabled_container_opacity = 0x7f07014e;
    public static final int m3_comp_circular_progress_indicator_active_indicator_width = 0x7f07014f;
    public static final int m3_comp_divider_thickness = 0x7f070150;
    public static final int m3_comp_elevated_button_container_elevation = 0x7f070151;
    public static final int m3_comp_elevated_button_disabled_container_elevation = 0x7f070152;
    public static final int m3_comp_elevated_card_container_elevation = 0x7f070153;
    public static final int m3_comp_elevated_card_icon_size = 0x7f070154;
    /**
     * Nine extended_fab_primary_ fields hold 341 to 349 and precede the plain fab_primary_ names
     * because 'e' is below 'f'; the focus, hover and pressed fields interleave with icon_size by
     * letter.
     */
    public static final int m3_comp_extended_fab_primary_container_elevation = 0x7f070155;
    public static final int m3_comp_extended_fab_primary_container_height = 0x7f070156;
    public static final int m3_comp_extended_fab_primary_focus_container_elevation = 0x7f070157;
    public static final int m3_comp_extended_fab_primary_focus_state_layer_opacity = 0x7f070158;
    public static final int m3_comp_extended_fab_primary_hover_container_elevation = 0x7f070159;
    public static final int m3_comp_extended_fab_primary_hover_state_layer_opacity = 0x7f07015a;
    public static final int m3_comp_extended_fab_primary_icon_size = 0x7f07015b;
    public static final int m3_comp_extended_fab_primary_pressed_container_elevation = 0x7f07015c;
    public static final int m3_comp_extended_fab_primary_pressed_state_layer_opacity = 0x7f07015d;
    /**
     * The fab_primary_ fields fill 350 to 361; the large_ and small_ sizes sit among the others by
     * letter, not beside each other, so size variants are not contiguous.
     */
    public static final int m3_comp_fab_primary_container_elevation = 0x7f07015e;
    public static final int m3_comp_fab_primary_container_height = 0x7f07015f;
    public static final int m3_comp_fab_primary_focus_state_layer_opacity = 0x7f070160;
    public static final int m3_comp_fab_primary_hover_container_elevation = 0x7f070161;
    public static final int m3_comp_fab_primary_hover_state_layer_opacity = 0x7f070162;
    public static final int m3_comp_fab_primary_icon_size = 0x7f070163;
    public static final int m3_comp_fab_primary_large_container_height = 0x7f070164;
    public static final int m3_comp_fab_primary_large_icon_size = 0x7f070165;
    public static final int m3_comp_fab_primary_pressed_container_elevation = 0x7f070166;
    public static final int m3_comp_fab_primary_pressed_state_layer_opacity = 0x7f070167;
    public static final int m3_comp_fab_primary_small_container_height = 0x7f070168;
    public static final int m3_comp_fab_primary_small_icon_size = 0x7f070169;
    /**
     * The filled_ fields take 362 to 371: autocomplete menu, button pair, five card fields, text
     * field opacity.
     */
    public static final int m3_comp_filled_autocomplete_menu_container_elevation = 0x7f07016a;
    public static final int m3_comp_filled_button_container_elevation = 0x7f07016b;
    public static final int m3_comp_filled_button_with_icon_icon_size = 0x7f07016c;
    public static final int m3_comp_filled_card_container_elevation = 0x7f07016d;
    public static final int m3_comp_filled_card_dragged_state_layer_opacity = 0x7f07016e;
    public static final int m3_comp_filled_card_focus_state_layer_opacity = 0x7f07016f;
    public static final int m3_comp_filled_card_hover_state_layer_opacity = 0x7f070170;
    public static final int m3_comp_filled_card_icon_size = 0x7f070171;
    public static final int m3_comp_filled_card_pressed_state_layer_opacity = 0x7f070172;
    public static final int m3_comp_filled_text_field_disabled_active_indicator_opacity = 0x7f070173;
    /**
     * The filter_chip_ fields fill 372 to 376; container_height precedes the elevated_ and flat_
     * variants by letter.
     */
    public static final int m3_comp_filter_chip_container_height = 0x7f070174;
    public static final int m3_comp_filter_chip_elevated_container_elevation = 0x7f070175;
    public static final int m3_comp_filter_chip_flat_container_elevation = 0x7f070176;
    public static final int m3_comp_filter_chip_flat_unselected_outline_width = 0x7f070177;
    public static final int m3_comp_filter_chip_with_icon_icon_size = 0x7f070178;
    /**
     * The input_chip_ fields take 377 to 381; with_avatar precedes with_leading_icon ('a' below
     * 'l').
     */
    public static final int m3_comp_input_chip_container_elevation = 0x7f070179;
    public static final int m3_comp_input_chip_container_height = 0x7f07017a;
    public static final int m3_comp_input_chip_unselected_outline_width = 0x7f07017b;
    public static final int m3_comp_input_chip_with_avatar_avatar_size = 0x7f07017c;
    public static final int m3_comp_input_chip_with_leading_icon_leading_icon_size = 0x7f07017d;
    /**
     * Linear progress at 382 and menu elevation at 383 sit between input_ and navigation_ by first
     * letter.
     */
    public static final int m3_comp_linear_progress_indicator_active_indicator_height = 0x7f07017e;
    public static final int m3_comp_menu_container_elevation = 0x7f07017f;
    /**
     * The navigation_bar_ fields take 384 to 391, bar before drawer and rail.
     */
    public static final int m3_comp_navigation_bar_active_indicator_height = 0x7f070180;
    public static final int m3_comp_navigation_bar_active_indicator_width = 0x7f070181;
    public static final int m3_comp_navigation_bar_container_elevation = 0x7f070182;
    public static final int m3_comp_navigation_bar_container_height = 0x7f070183;
    public static final int m3_comp_navigation_bar_focus_state_layer_opacity = 0x7f070184;
    public static final int m3_comp_navigation_bar_hover_state_layer_opacity = 0x7f070185;
    public static final int m3_comp_navigation_bar_icon_size = 0x7f070186;
    public static final int m3_comp_navigation_bar_pressed_state_layer_opacity = 0x7f070187;
    /**
     * The navigation_drawer_ fields fill 392 to 398; modal_container_elevation precedes the
     * pressed_ and standard_ fields by letter.
     */
    public static final int m3_comp_navigation_drawer_container_width = 0x7f070188;
    public static final int m3_comp_navigation_drawer_focus_state_layer_opacity = 0x7f070189;
    public static final int m3_comp_navigation_drawer_hover_state_layer_opacity = 0x7f07018a;
    public static final int m3_comp_navigation_drawer_icon_size = 0x7f07018b;
    public static final int m3_comp_navigation_drawer_modal_container_elevation = 0x7f07018c;
    public static final int m3_comp_navigation_drawer_pressed_state_layer_opacity = 0x7f07018d;
    public static final int m3_comp_navigation_drawer_standard_container_elevation = 0x7f07018e;
    /**
     * The navigation_rail_ fields take 399 to 403, active indicator height before width.
     */
    public static final int m3_comp_navigation_rail_active_indicator_height = 0x7f07018f;
    public static final int m3_comp_navigation_rail_active_indicator_width = 0x7f070190;
    public static final int m3_comp_navigation_rail_container_elevation = 0x7f070191;
    public static final int m3_comp_navigation_rail_container_width = 0x7f070192;
    public static final int m3_comp_navigation_rail_icon_size = 0x7f070193;
    /**
     * The outlined_ fields fill 404 to 416: autocomplete menu, button, card, icon button, then
     * text field.
     */
    public static final int m3_comp_outlined_autocomplete_menu_container_elevation = 0x7f070194;
    public static final int m3_comp_outlined_button_disabled_outline_opacity = 0x7f070195;
    public static final int m3_comp_outlined_button_outline_width = 0x7f070196;
    public static final int m3_comp_outlined_card_container_elevation = 0x7f070197;
    public static final int m3_comp_outlined_card_disabled_outline_opacity = 0x7f070198;
    public static final int m3_comp_outlined_card_icon_size = 0x7f070199;
    public static final int m3_comp_outlined_card_outline_width = 0x7f07019a;
    public static final int m3_comp_outlined_icon_button_unselected_outline_width = 0x7f07019b;
    /**
     * The five outlined text field fields hold 412 to 416; the three disabled_ opacities precede
     * focus_outline_width and outline_width.
     */
    public static final int m3_comp_outlined_text_field_disabled_input_text_opacity = 0x7f07019c;
    public static final int m3_comp_outlined_text_field_disabled_label_text_opacity = 0x7f07019d;
    public static final int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 0x7f07019e;
    public static final int m3_comp_outlined_text_field_focus_outline_width = 0x7f07019f;
    public static final int m3_comp_outlined_text_field_outline_width = 0x7f0701a0;
    /**
     * The primary_navigation_tab_ fields take 417 to 425; active_ fields precede divider_height,
     * which precedes inactive_ because 'd' falls between 'a' and 'i'.
     */
    public static final int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = 0x7f0701a1;
    public static final int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity = 0x7f0701a2;
    public static final int m3_comp_primary_navigation_tab_active_indicator_height = 0x7f0701a3;
    public static final int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity = 0x7f0701a4;
    public static final int m3_comp_primary_navigation_tab_divider_height = 0x7f0701a5;
    public static final int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity = 0x7f0701a6;
    public static final int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity = 0x7f0701a7;
    public static final int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity = 0x7f0701a8;
    public static final int m3_comp_primary_navigation_tab_with_icon_icon_size = 0x7f0701a9;
    /**
     * The radio_button_ fields fill 426 to 433: disabled pair, selected trio, unselected trio.
     */
    public static final int m3_comp_radio_button_disabled_selected_icon_opacity = 0x7f0701aa;
    public static final int m3_comp_radio_button_disabled_unselected_icon_opacity = 0x7f0701ab;
    public static final int m3_comp_radio_button_selected_focus_state_layer_opacity = 0x7f0701ac;
    public static final int m3_comp_radio_button_selected_hover_state_layer_opacity = 0x7f0701ad;
    public static final int m3_comp_radio_button_selected_pressed_state_layer_opacity = 0x7f0701ae;
    public static final int m3_comp_radio_button_unselected_focus_state_layer_opacity = 0x7f0701af;
    public static final int m3_comp_radio_button_unselected_hover_state_layer_opacity = 0x7f0701b0;
    public static final int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 0x7f0701b1;
    /**
     * search_bar_ takes 434 to 438 and search_view_ 439 to 441, bar before view.
     */
    public static final int m3_comp_search_bar_avatar_size = 0x7f0701b2;
    public static final int m3_comp_search_bar_container_elevation = 0x7f0701b3;
    public static final int m3_comp_search_bar_container_height = 0x7f0701b4;
    public static final int m3_comp_search_bar_hover_state_layer_opacity = 0x7f0701b5;
    public static final int m3_comp_search_bar_pressed_state_layer_opacity = 0x7f0701b6;
    public static final int m3_comp_search_view_container_elevation = 0x7f0701b7;
    public static final int m3_comp_search_view_docked_header_container_height = 0x7f0701b8;
    public static final int m3_comp_search_view_full_screen_header_container_height = 0x7f0701b9;
    /**
     * The secondary_navigation_tab_ fields take 442 to 445; the sheet_ fields follow at 446 to
     * 450, bottom before side.
     */
    public static final int m3_comp_secondary_navigation_tab_active_indicator_height = 0x7f0701ba;
    public static final int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 0x7f0701bb;
    public static final int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 0x7f0701bc;
    public static final int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 0x7f0701bd;
    public static final int m3_comp_sheet_bottom_docked_modal_container_elevation = 0x7f0701be;
    public static final int m3_comp_sheet_bottom_docked_standard_container_elevation = 0x7f0701bf;
    public static final int m3_comp_sheet_side_docked_container_width = 0x7f0701c0;
    public static final int m3_comp_sheet_side_docked_modal_container_elevation = 0x7f0701c1;
    public static final int m3_comp_sheet_side_docked_standard_container_elevation = 0x7f0701c2;
    /**
     * The slider_ fields take 451 to 454; snackbar elevation sits at 455.
     */
    public static final int m3_comp_slider_disabled_active_track_opacity = 0x7f0701c3;
    public static final int m3_comp_slider_disabled_handle_opacity = 0x7f0701c4;
    public static final int m3_comp_slider_disabled_inactive_track_opacity = 0x7f0701c5;
    public static final int m3_comp_slider_inactive_track_height = 0x7f0701c6;
    public static final int m3_comp_snackbar_container_elevation = 0x7f0701c7;
    /**
     * The suggestion_chip_ fields fill 456 to 460.
     */
    public static final int m3_comp_suggestion_chip_container_height = 0x7f0701c8;
    public static final int m3_comp_suggestion_chip_elevated_container_elevation = 0x7f0701c9;
    public static final int m3_comp_suggestion_chip_flat_container_elevation = 0x7f0701ca;
    public static final int m3_comp_suggestion_chip_flat_outline_width = 0x7f0701cb;
    public static final int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 0x7f0701cc;
    /**
     * The switch_ fields take 461 to 473. disabled_track sits between disabled_selected_ and
     * disabled_unselected_ because 's' < 't' < 'u', and track_height and track_width likewise fall
     * between selected_ and unselected_.
     */
    public static final int m3_comp_switch_disabled_selected_handle_opacity = 0x7f0701cd;
    public static final int m3_comp_switch_disabled_selected_icon_opacity = 0x7f0701ce;
    public static final int m3_comp_switch_disabled_track_opacity = 0x7f0701cf;
    public static final int m3_comp_switch_disabled_unselected_handle_opacity = 0x7f0701d0;
    public static final int m3_comp_switch_disabled_unselected_icon_opacity = 0x7f0701d1;
    public static final int m3_comp_switch_selected_focus_state_layer_opacity = 0x7f0701d2;
    public static final int m3_comp_switch_selected_hover_state_layer_opacity = 0x7f0701d3;
    public static final int m3_comp_switch_selected_pressed_state_layer_opacity = 0x7f0701d4;
    public static final int m3_comp_switch_track_height = 0x7f0701d5;
    public static final int m3_comp_switch_track_width = 0x7f0701d6;
    public static final int m3_comp_switch_unselected_focus_state_layer_opacity = 0x7f0701d7;
    public static final int m3_comp_switch_unselected_hover_state_layer_opacity = 0x7f0701d8;
    public static final int m3_comp_switch_unselected_pressed_state_layer_opacity = 0x7f0701d9;
    /**
     * The text_button_ trio at 474 to 476 and time_input at 477 precede time_picker_ because
     * "text" is below "time" and "time_i" is below "time_p".
     */
    public static final int m3_comp_text_button_focus_state_layer_opacity = 0x7f0701da;
    public static final int m3_comp_text_button_hover_state_layer_opacity = 0x7f0701db;
    public static final int m3_comp_text_button_pressed_state_layer_opacity = 0x7f0701dc;
    public static final int m3_comp_time_input_time_input_field_focus_outline_width = 0x7f0701dd;
    /**
     * The time_picker_ fields fill 478 to 485; period_selector_ precedes time_selector_ by 'p'
     * versus 't'.
     */
    public static final int m3_comp_time_picker_container_elevation = 0x7f0701de;
    public static final int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 0x7f0701df;
    public static final int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 0x7f0701e0;
    public static final int m3_comp_time_picker_period_selector_outline_width = 0x7f0701e1;
    public static final int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = 0x7f0701e2;
    public static final int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 0x7f0701e3;
    public static final int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 0x7f0701e4;
    public static final int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = 0x7f0701e5;
    /**
     * The top_app_bar_ fields take 486 to 490; index 490 (0x1ea) closes the m3_comp_ run.
     */
    public static final int m3_comp_top_app_bar_large_container_height = 0x7f0701e6;
    public static final int m3_comp_top_app_bar_medium_container_height = 0x7f0701e7;
    public static final int m3_comp_top_app_bar_small_container_elevation = 0x7f0701e8;
    public static final int m3_comp_top_app_bar_small_container_height = 0x7f0701e9;
    public static final int m3_comp_top_app_bar_small_on_scroll_container_elevation = 0x7f0701ea;
    /**
     * Datepicker elevation sits at 491, divider thickness at 492, and the extended fab paddings
     * and min height at 493 to 498.
     */
    public static final int m3_datepicker_elevation = 0x7f0701eb;
    public static final int m3_divider_heavy_thickness = 0x7f0701ec;
    public static final int m3_extended_fab_bottom_padding = 0x7f0701ed;
    public static final int m3_extended_fab_end_padding = 0x7f0701ee;
    public static final int m3_extended_fab_icon_padding = 0x7f0701ef;
    public static final int m3_extended_fab_min_height = 0x7f0701f0;
    public static final int m3_extended_fab_start_padding = 0x7f0701f1;
    public static final int m3_extended_fab_top_padding = 0x7f0701f2;
    /**
     * The m3_fab_ fields take 499 to 502 and m3_large_fab_ 503 and 504, with max_image_size before
     * size.
     */
    public static final int m3_fab_border_width = 0x7f0701f3;
    public static final int m3_fab_corner_size = 0x7f0701f4;
    public static final int m3_fab_translation_z_hovered_focused = 0x7f0701f5;
    public static final int m3_fab_translation_z_pressed = 0x7f0701f6;
    public static final int m3_large_fab_max_image_size = 0x7f0701f7;
    public static final int m3_large_fab_size = 0x7f0701f8;
    /**
     * Menu elevation at 505 precedes nineteen m3_navigation_ fields at 506 to 524: drawer layout,
     * item paddings and shape insets, menu paddings, then rail.
     */
    public static final int m3_menu_elevation = 0x7f0701f9;
    public static final int m3_navigation_drawer_layout_corner_size = 0x7f0701fa;
    public static final int m3_navigation_item_horizontal_padding = 0x7f0701fb;
    public static final int m3_navigation_item_icon_padding = 0x7f0701fc;
    /**
     * The shape insets bottom, end, start, top at 509 to 512 follow letter order.
     */
    public static final int m3_navigation_item_shape_inset_bottom = 0x7f0701fd;
    public static final int m3_navigation_item_shape_inset_end = 0x7f0701fe;
    public static final int m3_navigation_item_shape_inset_start = 0x7f0701ff;
    public static final int m3_navigation_item_shape_inset_top = 0x7f070200;
    public static final int m3_navigation_item_vertical_padding = 0x7f070201;
    public static final int m3_navigation_menu_divider_horizontal_padding = 0x7f070202;
    public static final int m3_navigation_menu_headline_horizontal_padding = 0x7f070203;
    /**
     * The rail fields take 516 to 524; default_width precedes elevation and icon_size, and the
     * item_ fields follow.
     */
    public static final int m3_navigation_rail_default_width = 0x7f070204;
    public static final int m3_navigation_rail_elevation = 0x7f070205;
    public static final int m3_navigation_rail_icon_size = 0x7f070206;
    public static final int m3_navigation_rail_item_active_indicator_height = 0x7f070207;
    public static final int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x7f070208;
    public static final int m3_navigation_rail_item_active_indicator_width = 0x7f070209;
    public static final int m3_navigation_rail_item_min_height = 0x7f07020a;
    public static final int m3_navigation_rail_item_padding_bottom = 0x7f07020b;
    public static final int m3_navigation_rail_item_padding_top = 0x7f07020c;
    /**
     * The ripple alphas default, focused, hovered, pressed and selectable_pressed take 525 to 529.
     */
    public static final int m3_ripple_default_alpha = 0x7f07020d;
    public static final int m3_ripple_focused_alpha = 0x7f07020e;
    public static final int m3_ripple_hovered_alpha = 0x7f07020f;
    public static final int m3_ripple_pressed_alpha = 0x7f070210;
    public static final int m3_ripple_selectable_pressed_alpha = 0x7f070211;
    /**
     * The searchbar_ fields fill 530 to 537 and searchview_ 538 to 540; searchbar precedes
     * searchview at 'b' versus 'v'.
     */
    public static final int m3_searchbar_elevation = 0x7f070212;
    public static final int m3_searchbar_height = 0x7f070213;
    public static final int m3_searchbar_margin_horizontal = 0x7f070214;
    public static final int m3_searchbar_margin_vertical = 0x7f070215;
    public static final int m3_searchbar_outlined_stroke_width = 0x7f070216;
    public static final int m3_searchbar_padding_start = 0x7f070217;
    public static final int m3_searchbar_text_margin_start_no_navigation_icon = 0x7f070218;
    public static final int m3_searchbar_text_size = 0x7f070219;
    public static final int m3_searchview_divider_size = 0x7f07021a;
    public static final int m3_searchview_elevation = 0x7f07021b;
    public static final int m3_searchview_height = 0x7f07021c;
    /**
     * The side_sheet_ fields take 541 to 544; margin_detached precedes the modal and standard
     * elevations.
     */
    public static final int m3_side_sheet_margin_detached = 0x7f07021d;
    public static final int m3_side_sheet_modal_elevation = 0x7f07021e;
    public static final int m3_side_sheet_standard_elevation = 0x7f07021f;
    public static final int m3_side_sheet_width = 0x7f070220;
    /**
     * The simple_item alphas sit at 545 and 546, slider at 547 and 548, small fab at 549 and 550,
     * snackbar at 551 and 552.
     */
    public static final int m3_simple_item_color_hovered_alpha = 0x7f070221;
    public static final int m3_simple_item_color_selected_alpha = 0x7f070222;
    public static final int m3_slider_inactive_track_height = 0x7f070223;
    public static final int m3_slider_thumb_elevation = 0x7f070224;
    public static final int m3_small_fab_max_image_size = 0x7f070225;
    public static final int m3_small_fab_size = 0x7f070226;
    public static final int m3_snackbar_action_text_color_alpha = 0x7f070227;
    public static final int m3_snackbar_margin = 0x7f070228;
    /**
     * The six m3_sys_elevation_level fields take 553 to 558 (0x229 to 0x22e), level0 to level5 in
     * digit order, so index minus 553 equals the level digit: level3 is at 556.
     */
    public static final int m3_sys_elevation_level0 = 0x7f070229;
    public static final int m3_sys_elevation_level1 = 0x7f07022a;
    public static final int m3_sys_elevation_level2 = 0x7f07022b;
    public static final int m3_sys_elevation_level3 = 0x7f07022c;
    public static final int m3_sys_elevation_level4 = 0x7f07022d;
    public static final int m3_sys_elevation_level5 = 0x7f07022e;
    /**
     * The 36 easing fields fill 559 to 594 in nine groups of four, each ordered x1, x2, y1, y2;
     * within a group the x2 field is the group's first index plus 1.
     */
    public static final int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x7f07022f;
    public static final int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x7f070230;
    public static final int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x7f070231;
    public static final int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x7f070232;
    public static final int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x7f070233;
    public static final int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x7f070234;
    public static final int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x7f070235;
    public static final int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x7f070236;
    /**
     * legacy_accelerate_ precedes legacy_control_, which precedes legacy_decelerate_, because 'a'
     * < 'c' < 'd'; the plain legacy group thus sits between its two variants, at 571 to 574.
     */
    public static final int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x7f070237;
    public static final int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x7f070238;
    public static final int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x7f070239;
    public static final int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x7f07023a;
    public static final int m3_sys_motion_easing_legacy_control_x1 = 0x7f07023b;
    public static final int m3_sys_motion_easing_legacy_control_x2 = 0x7f07023c;
    public static final int m3_sys_motion_easing_legacy_control_y1 = 0x7f07023d;
    public static final int m3_sys_motion_easing_legacy_control_y2 = 0x7f07023e;
    public static final int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x7f07023f;
    public static final int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x7f070240;
    public static final int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x7f070241;
    public static final int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x7f070242;
    /**
     * linear takes 579 to 582, then standard_accelerate, standard_control and standard_decelerate
     * take 583 to 594, arranged like the legacy groups.
     */
    public static final int m3_sys_motion_easing_linear_control_x1 = 0x7f070243;
    public static final int m3_sys_motion_easing_linear_control_x2 = 0x7f070244;
    public static final int m3_sys_motion_easing_linear_control_y1 = 0x7f070245;
    public static final int m3_sys_motion_easing_linear_control_y2 = 0x7f070246;
    public static final int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x7f070247;
    public static final int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x7f070248;
    public static final int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x7f070249;
    public static final int m3_sys_motion_easing_standard_accelerate_control_y2 = 0x7f07024a;
    public static final int m3_sys_motion_easing_standard_control_x1 = 0x7f07024b;
    public static final int m3_sys_motion_easing_standard_control_x2 = 0x7f07024c;
    public static final int m3_sys_motion_easing_standard_control_y1 = 0x7f07024d;
    public static final int m3_sys_motion_easing_standard_control_y2 = 0x7f07024e;
    public static final int m3_sys_motion_easing_standard_decelerate_control_x1 = 0x7f07024f;
    public static final int m3_sys_motion_easing_standard_decelerate_control_x2 = 0x7f070250;
    public static final int m3_sys_motion_easing_standard_decelerate_control_y1 = 0x7f070251;
    public static final int m3_sys_motion_easing_standard_decelerate_control_y2 = 0x7f070252;
    /**
     * The four m3_sys_state_ opacities take 595 to 598: dragged, focus, hover, pressed.
     */
    public static final int m3_sys_state_dragged_state_layer_opacity = 0x7f070253;
    public static final int m3_sys_state_focus_state_layer_opacity = 0x7f070254;
    public static final int m3_sys_state_hover_state_layer_opacity = 0x7f070255;
    public static final int m3_sys_state_pressed_state_layer_opacity = 0x7f070256;
    /**
     * The timepicker fields at 599 and 600 and the toolbar title size at 601 (0x259) end the m3_
     * run.
     */
    public static final int m3_timepicker_display_stroke_width = 0x7f070257;
    public static final int m3_timepicker_window_elevation = 0x7f070258;
    public static final int m3_toolbar_text_size_title = 0x7f070259;
    /**
     * The material_ names fill 602 to 638 (0x25a to 0x27e), 37 fields, starting with the bottom
     * sheet width and the clock group.
     */
    public static final int material_bottom_sheet_max_width = 0x7f07025a;
    public static final int material_clock_display_height = 0x7f07025b;
    public static final int material_clock_display_padding = 0x7f07025c;
    public static final int material_clock_display_width = 0x7f07025d;
    public static final int material_clock_face_margin_top = 0x7f07025e;
    /**
     * The clock_hand center_dot_radius, padding and stroke_width take 607 to 609; number text size
     * 610; the four period_toggle fields 611 to 614; clock_size 615.
     */
    public static final int material_clock_hand_center_dot_radius = 0x7f07025f;
    public static final int material_clock_hand_padding = 0x7f070260;
    public static final int material_clock_hand_stroke_width = 0x7f070261;
    public static final int material_clock_number_text_size = 0x7f070262;
    public static final int material_clock_period_toggle_height = 0x7f070263;
    public static final int material_clock_period_toggle_horizontal_gap = 0x7f070264;
    public static final int material_clock_period_toggle_vertical_gap = 0x7f070265;
    public static final int material_clock_period_toggle_width = 0x7f070266;
    public static final int material_clock_size = 0x7f070267;
    /**
     * Cursor inset and width sit at 616 and 617, divider thickness at 618, then four emphasis
     * values at 619 to 622, disabled before disabled_background as its prefix.
     */
    public static final int material_cursor_inset = 0x7f070268;
    public static final int material_cursor_width = 0x7f070269;
    public static final int material_divider_thickness = 0x7f07026a;
    public static final int material_emphasis_disabled = 0x7f07026b;
    public static final int material_emphasis_disabled_background = 0x7f07026c;
    public static final int material_emphasis_high_type = 0x7f07026d;
    public static final int material_emphasis_medium = 0x7f07026e;
    /**
     * The font_1_3 fields precede font_2_0 because digit '1' is below '2'; the filled edit text
     * quartet takes 623 to 626 and the box collapsed pair 627 and 628.
     */
    public static final int material_filled_edittext_font_1_3_padding_bottom = 0x7f07026f;
    public static final int material_filled_edittext_font_1_3_padding_top = 0x7f070270;
    public static final int material_filled_edittext_font_2_0_padding_bottom = 0x7f070271;
    public static final int material_filled_edittext_font_2_0_padding_top = 0x7f070272;
    public static final int material_font_1_3_box_collapsed_padding_top = 0x7f070273;
    public static final int material_font_2_0_box_collapsed_padding_top = 0x7f070274;
    /**
     * The helper text paddings take 629 to 631, the input prefix/suffix padding 632, then the
     * textinput default, max and min widths 633 to 635.
     */
    public static final int material_helper_text_default_padding_top = 0x7f070275;
    public static final int material_helper_text_font_1_3_padding_horizontal = 0x7f070276;
    public static final int material_helper_text_font_1_3_padding_top = 0x7f070277;
    public static final int material_input_text_to_prefix_suffix_padding = 0x7f070278;
    public static final int material_textinput_default_width = 0x7f070279;
    public static final int material_textinput_max_width = 0x7f07027a;
    public static final int material_textinput_min_width = 0x7f07027b;
    /**
     * The time_picker minimum screen height and width take 636 and 637; material_timepicker_ at
     * 638 follows because "time_" is below "timep" with '_' (0x5F) under 'p', and it ends
     * material_.
     */
    public static final int material_time_picker_minimum_screen_height = 0x7f07027c;
    public static final int material_time_picker_minimum_screen_width = 0x7f07027d;
    public static final int material_timepicker_dialog_buttons_margin_top = 0x7f07027e;
    /**
     * max_banner_height at 639 follows material_ since "max" is above "mat"; the
     * message_view_item_ fields fill 640 to 646.
     */
    public static final int max_banner_height = 0x7f07027f;
    public static final int message_view_item_body_min_height = 0x7f070280;
    public static final int message_view_item_body_padding_horizontal = 0x7f070281;
    public static final int message_view_item_body_padding_vertical = 0x7f070282;
    public static final int message_view_item_body_text_size = 0x7f070283;
    public static final int message_view_item_body_width = 0x7f070284;
    public static final int message_view_item_date_margin_left = 0x7f070285;
    public static final int message_view_item_date_text_size = 0x7f070286;
    /**
     * The mtrl_ names take 647 to 842 (0x287 to 0x34a), 196 fields, opening with five alert dialog
     * insets at 647 to 651.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 0x7f070287;
    public static final int mtrl_alert_dialog_background_inset_end = 0x7f070288;
    public static final int mtrl_alert_dialog_background_inset_start = 0x7f070289;
    public static final int mtrl_alert_dialog_background_inset_top = 0x7f07028a;
    public static final int mtrl_alert_dialog_picker_background_inset = 0x7f07028b;
    /**
     * The badge fields fill 652 to 659; size precedes the text_ names and with_text_size comes
     * last at 'w'.
     */
    public static final int mtrl_badge_horizontal_edge_offset = 0x7f07028c;
    public static final int mtrl_badge_long_text_horizontal_padding = 0x7f07028d;
    public static final int mtrl_badge_size = 0x7f07028e;
    public static final int mtrl_badge_text_horizontal_edge_offset = 0x7f07028f;
    public static final int mtrl_badge_text_size = 0x7f070290;
    public static final int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0x7f070291;
    public static final int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0x7f070292;
    public static final int mtrl_badge_with_text_size = 0x7f070293;
    /**
     * fabOffsetEndMode precedes fab_bottom_margin because capital 'O' (0x4F) is below '_' (0x5F);
     * the six bottomappbar fields take 660 to 665.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f070294;
    public static final int mtrl_bottomappbar_fab_bottom_margin = 0x7f070295;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f070296;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070297;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070298;
    public static final int mtrl_bottomappbar_height = 0x7f070299;
    /**
     * mtrl_btn_ spans 666 to 689 (0x29a to 0x2b1), 24 fields.
     */
    public static final int mtrl_btn_corner_radius = 0x7f07029a;
    public static final int mtrl_btn_dialog_btn_min_width = 0x7f07029b;
    public static final int mtrl_btn_disabled_elevation = 0x7f07029c;
    public static final int mtrl_btn_disabled_z = 0x7f07029d;
    public static final int mtrl_btn_elevation = 0x7f07029e;
    /**
     * focused_z and hovered_z at 671 and 672 precede the icon paddings, inset, letter_spacing and
     * max_width; letter order keeps these z fields apart from pressed_z and btn_z.
     */
    public static final int mtrl_btn_focused_z = 0x7f07029f;
    public static final int mtrl_btn_hovered_z = 0x7f0702a0;
    public static final int mtrl_btn_icon_btn_padding_left = 0x7f0702a1;
    public static final int mtrl_btn_icon_padding = 0x7f0702a2;
    public static final int mtrl_btn_inset = 0x7f0702a3;
    public static final int mtrl_btn_letter_spacing = 0x7f0702a4;
    public static final int mtrl_btn_max_width = 0x7f0702a5;
    /**
     * The four paddings bottom, left, right, top take 678 to 681; pressed_z sits at 682.
     */
    public static final int mtrl_btn_padding_bottom = 0x7f0702a6;
    public static final int mtrl_btn_padding_left = 0x7f0702a7;
    public static final int mtrl_btn_padding_right = 0x7f0702a8;
    public static final int mtrl_btn_padding_top = 0x7f0702a9;
    public static final int mtrl_btn_pressed_z = 0x7f0702aa;
    public static final int mtrl_btn_snackbar_margin_horizontal = 0x7f0702ab;
    public static final int mtrl_btn_stroke_size = 0x7f0702ac;
    public static final int mtrl_btn_text_btn_icon_padding = 0x7f0702ad;
    public static final int mtrl_btn_text_btn_padding_left = 0x7f0702ae;
    public static final int mtrl_btn_text_btn_padding_right = 0x7f0702af;
    public static final int mtrl_btn_text_size = 0x7f0702b0;
    /**
     * mtrl_btn_z sorts last among the mtrl_btn_ names, after text_size, since 'z' is above 't';
     * 689 (0x2b1).
     */
    public static final int mtrl_btn_z = 0x7f0702b1;
    /**
     * The mtrl_calendar_ names fill 690 to 731, 42 fields.
     */
    public static final int mtrl_calendar_action_confirm_button_min_width = 0x7f0702b2;
    public static final int mtrl_calendar_action_height = 0x7f0702b3;
    public static final int mtrl_calendar_action_padding = 0x7f0702b4;
    public static final int mtrl_calendar_bottom_padding = 0x7f0702b5;
    public static final int mtrl_calendar_content_padding = 0x7f0702b6;
    /**
     * The day_ fields take 695 to 700 and days_of_week_height 701, because '_' is below 's' after
     * "day".
     */
    public static final int mtrl_calendar_day_corner = 0x7f0702b7;
    public static final int mtrl_calendar_day_height = 0x7f0702b8;
    public static final int mtrl_calendar_day_horizontal_padding = 0x7f0702b9;
    public static final int mtrl_calendar_day_today_stroke = 0x7f0702ba;
    public static final int mtrl_calendar_day_vertical_padding = 0x7f0702bb;
    public static final int mtrl_calendar_day_width = 0x7f0702bc;
    public static final int mtrl_calendar_days_of_week_height = 0x7f0702bd;
    /**
     * The dialog background inset sits at 702, then nine header_ fields at 703 to 711, each
     * fullscreen variant right after its shorter name.
     */
    public static final int mtrl_calendar_dialog_background_inset = 0x7f0702be;
    public static final int mtrl_calendar_header_content_padding = 0x7f0702bf;
    public static final int mtrl_calendar_header_content_padding_fullscreen = 0x7f0702c0;
    public static final int mtrl_calendar_header_divider_thickness = 0x7f0702c1;
    public static final int mtrl_calendar_header_height = 0x7f0702c2;
    public static final int mtrl_calendar_header_height_fullscreen = 0x7f0702c3;
    public static final int mtrl_calendar_header_selection_line_height = 0x7f0702c4;
    public static final int mtrl_calendar_header_text_padding = 0x7f0702c5;
    public static final int mtrl_calendar_header_toggle_margin_bottom = 0x7f0702c6;
    public static final int mtrl_calendar_header_toggle_margin_top = 0x7f0702c7;
    /**
     * Landscape width at 712, maximum default at 713, month paddings at 714 and 715, and the
     * navigation trio at 716 to 718.
     */
    public static final int mtrl_calendar_landscape_header_width = 0x7f0702c8;
    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f0702c9;
    public static final int mtrl_calendar_month_horizontal_padding = 0x7f0702ca;
    public static final int mtrl_calendar_month_vertical_padding = 0x7f0702cb;
    public static final int mtrl_calendar_navigation_bottom_padding = 0x7f0702cc;
    public static final int mtrl_calendar_navigation_height = 0x7f0702cd;
    public static final int mtrl_calendar_navigation_top_padding = 0x7f0702ce;
    /**
     * pre_l clip padding at 719, four selection baseline fields at 720 to 723, text input at 724,
     * title baselines at 725 and 726.
     */
    public static final int mtrl_calendar_pre_l_text_clip_padding = 0x7f0702cf;
    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f0702d0;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f0702d1;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f0702d2;
    public static final int mtrl_calendar_selection_text_baseline_to_top = 0x7f0702d3;
    public static final int mtrl_calendar_text_input_padding_top = 0x7f0702d4;
    public static final int mtrl_calendar_title_baseline_to_top = 0x7f0702d5;
    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f0702d6;
    /**
     * The year fields fill 727 to 731, closing the calendar group.
     */
    public static final int mtrl_calendar_year_corner = 0x7f0702d7;
    public static final int mtrl_calendar_year_height = 0x7f0702d8;
    public static final int mtrl_calendar_year_horizontal_padding = 0x7f0702d9;
    public static final int mtrl_calendar_year_vertical_padding = 0x7f0702da;
    public static final int mtrl_calendar_year_width = 0x7f0702db;
    /**
     * The card fields take 732 to 737; checked_icon_margin precedes checked_icon_size and
     * corner_radius.
     */
    public static final int mtrl_card_checked_icon_margin = 0x7f0702dc;
    public static final int mtrl_card_checked_icon_size = 0x7f0702dd;
    public static final int mtrl_card_corner_radius = 0x7f0702de;
    public static final int mtrl_card_dragged_z = 0x7f0702df;
    public static final int mtrl_card_elevation = 0x7f0702e0;
    public static final int mtrl_card_spacing = 0x7f0702e1;
    /**
     * The chip pair sits at 738 and 739, the exposed_dropdown_menu_popup trio at 740 to 742.
     */
    public static final int mtrl_chip_pressed_translation_z = 0x7f0702e2;
    public static final int mtrl_chip_text_size = 0x7f0702e3;
    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f0702e4;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f0702e5;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f0702e6;
    /**
     * mtrl_extended_fab_ fills 743 to 758, 16 fields; end_padding precedes end_padding_icon as its
     * prefix.
     */
    public static final int mtrl_extended_fab_bottom_padding = 0x7f0702e7;
    public static final int mtrl_extended_fab_disabled_elevation = 0x7f0702e8;
    public static final int mtrl_extended_fab_disabled_translation_z = 0x7f0702e9;
    public static final int mtrl_extended_fab_elevation = 0x7f0702ea;
    public static final int mtrl_extended_fab_end_padding = 0x7f0702eb;
    public static final int mtrl_extended_fab_end_padding_icon = 0x7f0702ec;
    public static final int mtrl_extended_fab_icon_size = 0x7f0702ed;
    public static final int mtrl_extended_fab_icon_text_spacing = 0x7f0702ee;
    public static final int mtrl_extended_fab_min_height = 0x7f0702ef;
    public static final int mtrl_extended_fab_min_width = 0x7f0702f0;
    public static final int mtrl_extended_fab_start_padding = 0x7f0702f1;
    public static final int mtrl_extended_fab_start_padding_icon = 0x7f0702f2;
    public static final int mtrl_extended_fab_top_padding = 0x7f0702f3;
    public static final int mtrl_extended_fab_translation_z_base = 0x7f0702f4;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 0x7f0702f5;
    public static final int mtrl_extended_fab_translation_z_pressed = 0x7f0702f6;
    /**
     * The mtrl_fab_ fields take 759 to 762; min_touch_target sits between elevation and
     * translation_z by letter.
     */
    public static final int mtrl_fab_elevation = 0x7f0702f7;
    public static final int mtrl_fab_min_touch_target = 0x7f0702f8;
    public static final int mtrl_fab_translation_z_hovered_focused = 0x7f0702f9;
    public static final int mtrl_fab_translation_z_pressed = 0x7f0702fa;
    /**
     * The high ripple alphas at 763 to 766 precede the low ones at 767 to 770 ('h' below 'l'),
     * each ordered default, focused, hovered, pressed.
     */
    public static final int mtrl_high_ripple_default_alpha = 0x7f0702fb;
    public static final int mtrl_high_ripple_focused_alpha = 0x7f0702fc;
    public static final int mtrl_high_ripple_hovered_alpha = 0x7f0702fd;
    public static final int mtrl_high_ripple_pressed_alpha = 0x7f0702fe;
    public static final int mtrl_low_ripple_default_alpha = 0x7f0702ff;
    public static final int mtrl_low_ripple_focused_alpha = 0x7f070300;
    public static final int mtrl_low_ripple_hovered_alpha = 0x7f070301;
    public static final int mtrl_low_ripple_pressed_alpha = 0x7f070302;
    /**
     * min_touch_target_size sits at 771, then the navigation bar item and navigation item fields
     * at 772 to 779.
     */
    public static final int mtrl_min_touch_target_size = 0x7f070303;
    public static final int mtrl_navigation_bar_item_default_icon_size = 0x7f070304;
    public static final int mtrl_navigation_bar_item_default_margin = 0x7f070305;
    public static final int mtrl_navigation_elevation = 0x7f070306;
    public static final int mtrl_navigation_item_horizontal_padding = 0x7f070307;
    public static final int mtrl_navigation_item_icon_padding = 0x7f070308;
    public static final int mtrl_navigation_item_icon_size = 0x7f070309;
    public static final int mtrl_navigation_item_shape_horizontal_margin = 0x7f07030a;
    public static final int mtrl_navigation_item_shape_vertical_margin = 0x7f07030b;
    /**
     * The navigation_rail_ fields take 780 to 788; active_text_size, compact_width and
     * default_width precede elevation by letter.
     */
    public static final int mtrl_navigation_rail_active_text_size = 0x7f07030c;
    public static final int mtrl_navigation_rail_compact_width = 0x7f07030d;
    public static final int mtrl_navigation_rail_default_width = 0x7f07030e;
    public static final int mtrl_navigation_rail_elevation = 0x7f07030f;
    public static final int mtrl_navigation_rail_icon_margin = 0x7f070310;
    public static final int mtrl_navigation_rail_icon_size = 0x7f070311;
    public static final int mtrl_navigation_rail_margin = 0x7f070312;
    public static final int mtrl_navigation_rail_text_bottom_margin = 0x7f070313;
    public static final int mtrl_navigation_rail_text_size = 0x7f070314;
    /**
     * The progress fields fill 789 to 802. Circular inset and size each precede their extra_small,
     * medium and small variants, and extra_small sorts before medium, so the order does not follow
     * size.
     */
    public static final int mtrl_progress_circular_inset = 0x7f070315;
    public static final int mtrl_progress_circular_inset_extra_small = 0x7f070316;
    public static final int mtrl_progress_circular_inset_medium = 0x7f070317;
    public static final int mtrl_progress_circular_inset_small = 0x7f070318;
    public static final int mtrl_progress_circular_radius = 0x7f070319;
    public static final int mtrl_progress_circular_size = 0x7f07031a;
    public static final int mtrl_progress_circular_size_extra_small = 0x7f07031b;
    public static final int mtrl_progress_circular_size_medium = 0x7f07031c;
    public static final int mtrl_progress_circular_size_small = 0x7f07031d;
    public static final int mtrl_progress_circular_track_thickness_extra_small = 0x7f07031e;
    public static final int mtrl_progress_circular_track_thickness_medium = 0x7f07031f;
    public static final int mtrl_progress_circular_track_thickness_small = 0x7f070320;
    public static final int mtrl_progress_indicator_full_rounded_corner_radius = 0x7f070321;
    public static final int mtrl_progress_track_thickness = 0x7f070322;
    /**
     * The shape corner sizes large, medium and small sit at 803 to 805.
     */
    public static final int mtrl_shape_corner_size_large_component = 0x7f070323;
    public static final int mtrl_shape_corner_size_medium_component = 0x7f070324;
    public static final int mtrl_shape_corner_size_small_component = 0x7f070325;
    /**
     * The slider_ fields fill 806 to 815: halo, label trio, thumb pair, tick, track pair, widget
     * height.
     */
    public static final int mtrl_slider_halo_radius = 0x7f070326;
    public static final int mtrl_slider_label_padding = 0x7f070327;
    public static final int mtrl_slider_label_radius = 0x7f070328;
    public static final int mtrl_slider_label_square_side = 0x7f070329;
    public static final int mtrl_slider_thumb_elevation = 0x7f07032a;
    public static final int mtrl_slider_thumb_radius = 0x7f07032b;
    public static final int mtrl_slider_tick_radius = 0x7f07032c;
    public static final int mtrl_slider_track_height = 0x7f07032d;
    public static final int mtrl_slider_track_side_padding = 0x7f07032e;
    public static final int mtrl_slider_widget_height = 0x7f07032f;
    /**
     * The snackbar_ fields take 816 to 821.
     */
    public static final int mtrl_snackbar_action_text_color_alpha = 0x7f070330;
    public static final int mtrl_snackbar_background_corner_radius = 0x7f070331;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 0x7f070332;
    public static final int mtrl_snackbar_margin = 0x7f070333;
    public static final int mtrl_snackbar_message_margin_horizontal = 0x7f070334;
    public static final int mtrl_snackbar_padding_horizontal = 0x7f070335;
    /**
     * The switch_ fields fill 822 to 826; text_padding precedes thumb_ and track_ because 'e' is
     * below 'h' and 'h' below 'r'.
     */
    public static final int mtrl_switch_text_padding = 0x7f070336;
    public static final int mtrl_switch_thumb_elevation = 0x7f070337;
    public static final int mtrl_switch_thumb_size = 0x7f070338;
    public static final int mtrl_switch_track_height = 0x7f070339;
    public static final int mtrl_switch_track_width = 0x7f07033a;
    /**
     * The textinput_ fields take 827 to 835; the box_ corner, cutout and stroke fields precede the
     * counter and icon margins.
     */
    public static final int mtrl_textinput_box_corner_radius_medium = 0x7f07033b;
    public static final int mtrl_textinput_box_corner_radius_small = 0x7f07033c;
    public static final int mtrl_textinput_box_label_cutout_padding = 0x7f07033d;
    public static final int mtrl_textinput_box_stroke_width_default = 0x7f07033e;
    public static final int mtrl_textinput_box_stroke_width_focused = 0x7f07033f;
    public static final int mtrl_textinput_counter_margin_start = 0x7f070340;
    public static final int mtrl_textinput_end_icon_margin_start = 0x7f070341;
    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f070342;
    public static final int mtrl_textinput_start_icon_margin_end = 0x7f070343;
    /**
     * Toolbar height at 836, five tooltip fields with camel-case names at 837 to 841, and the
     * transition slide distance at 842 (0x34a), the last mtrl_ field.
     */
    public static final int mtrl_toolbar_default_height = 0x7f070344;
    public static final int mtrl_tooltip_arrowSize = 0x7f070345;
    public static final int mtrl_tooltip_cornerSize = 0x7f070346;
    public static final int mtrl_tooltip_minHeight = 0x7f070347;
    public static final int mtrl_tooltip_minWidth = 0x7f070348;
    public static final int mtrl_tooltip_padding = 0x7f070349;
    public static final int mtrl_transition_shared_axis_slide_distance = 0x7f07034a;
    /**
     * The nd_ names fill 843 to 990 (0x34b to 0x3de), 148 fields. The eleven background_ fields at
     * 843 to 853 put the first_ fields ahead of received_ and sent_ by letter.
     */
    public static final int nd_background_first_received_message_item_top_left_radius = 0x7f07034b;
    public static final int nd_background_first_sent_message_item_top_right_radius = 0x7f07034c;
    public static final int nd_background_received_message_item_bottom_left_radius = 0x7f07034d;
    public static final int nd_background_received_message_item_bottom_right_radius = 0x7f07034e;
    public static final int nd_background_received_message_item_stroke_width = 0x7f07034f;
    public static final int nd_background_received_message_item_top_left_radius = 0x7f070350;
    public static final int nd_background_received_message_item_top_right_radius = 0x7f070351;
    public static final int nd_background_sent_message_item_bottom_left_radius = 0x7f070352;
    public static final int nd_background_sent_message_item_bottom_right_radius = 0x7f070353;
    public static final int nd_background_sent_message_item_top_left_radius = 0x7f070354;
    public static final int nd_background_sent_message_item_top_right_radius = 0x7f070355;
    /**
     * The bottom_sheet_slider height, margin_top and width sit at 854 to 856; the cl_generic
     * padding pair at 857 and 858.
     */
    public static final int nd_bottom_sheet_slider_height = 0x7f070356;
    public static final int nd_bottom_sheet_slider_margin_top = 0x7f070357;
    public static final int nd_bottom_sheet_slider_width = 0x7f070358;
    public static final int nd_cl_generic_list_item_centered_parent_padding = 0x7f070359;
    public static final int nd_cl_generic_list_item_parent_padding = 0x7f07035a;
    /**
     * The edit_profile fields take 859 to 862; generic_ precedes photos_ by 'g' versus 'p'.
     */
    public static final int nd_edit_profile_generic_frg_header_height = 0x7f07035b;
    public static final int nd_edit_profile_generic_frg_item_parent_layout_height = 0x7f07035c;
    public static final int nd_edit_profile_photos_frg__item_photo_cl_parent_height = 0x7f07035d;
    public static final int nd_edit_profile_photos_frg__item_photo_cl_parent_width = 0x7f07035e;
    /**
     * The empty_message_ fields fill 863 to 880, 18 fields; the cniv_ fields precede inner_cl_,
     * then the iv_ badges online_status, verified_badge and vip_badge come in letter order.
     */
    public static final int nd_empty_message_cniv_empty_screen_profile_picture_layout_height = 0x7f07035f;
    public static final int nd_empty_message_cniv_empty_screen_profile_picture_layout_width = 0x7f070360;
    public static final int nd_empty_message_inner_cl_margin_top = 0x7f070361;
    public static final int nd_empty_message_iv_online_status_layout_height = 0x7f070362;
    public static final int nd_empty_message_iv_online_status_layout_width = 0x7f070363;
    public static final int nd_empty_message_iv_online_status_margin_start = 0x7f070364;
    public static final int nd_empty_message_iv_verified_badge_layout_height = 0x7f070365;
    public static final int nd_empty_message_iv_verified_badge_layout_width = 0x7f070366;
    public static final int nd_empty_message_iv_verified_badge_margin_start = 0x7f070367;
    public static final int nd_empty_message_iv_vip_badge_layout_height = 0x7f070368;
    public static final int nd_empty_message_iv_vip_badge_layout_width = 0x7f070369;
    public static final int nd_empty_message_iv_vip_badge_margin_start = 0x7f07036a;
    public static final int nd_empty_message_rl_parent_padding_end = 0x7f07036b;
    public static final int nd_empty_message_rl_parent_padding_start = 0x7f07036c;
    public static final int nd_empty_message_tv_empty_screen_text_line_spacing_extra = 0x7f07036d;
    public static final int nd_empty_message_tv_empty_screen_title_line_spacing_extra = 0x7f07036e;
    public static final int nd_empty_message_tv_name_age_line_spacing_extra = 0x7f07036f;
    public static final int nd_empty_message_tv_name_age_margin_start = 0x7f070370;
    /**
     * The generic_bottom_sheet_ fields take 881 to 888; item_holder_gone precedes
     * item_holder_margin ('g' below 'm').
     */
    public static final int nd_generic_bottom_sheet_button_height = 0x7f070371;
    public static final int nd_generic_bottom_sheet_button_margin_end = 0x7f070372;
    public static final int nd_generic_bottom_sheet_button_margin_start = 0x7f070373;
    public static final int nd_generic_bottom_sheet_button_margin_top = 0x7f070374;
    public static final int nd_generic_bottom_sheet_item_holder_gone_margin_bottom = 0x7f070375;
    public static final int nd_generic_bottom_sheet_item_holder_margin_bottom = 0x7f070376;
    public static final int nd_generic_bottom_sheet_rl_header_height = 0x7f070377;
    public static final int nd_generic_bottom_sheet_rl_header_margin_top = 0x7f070378;
    /**
     * The generic_edittext_ fields fill 889 to 892; the two list item divider heights take 893 and
     * 894.
     */
    public static final int nd_generic_edittext_height = 0x7f070379;
    public static final int nd_generic_edittext_icon_margin_horizontal = 0x7f07037a;
    public static final int nd_generic_edittext_icon_size = 0x7f07037b;
    public static final int nd_generic_edittext_text_padding_start = 0x7f07037c;
    public static final int nd_generic_list_item_divider_layout_height = 0x7f07037d;
    public static final int nd_generic_list_item_header_divider_layout_height = 0x7f07037e;
    /**
     * The iv_generic_ fields take 895 to 905; icon_gone_margin_start precedes the layout height
     * and width and margin_start.
     */
    public static final int nd_iv_generic_icon_gone_margin_start = 0x7f07037f;
    public static final int nd_iv_generic_icon_layout_height = 0x7f070380;
    public static final int nd_iv_generic_icon_layout_width = 0x7f070381;
    public static final int nd_iv_generic_icon_margin_start = 0x7f070382;
    public static final int nd_iv_generic_list_item_centered_left_icon_layout_height = 0x7f070383;
    public static final int nd_iv_generic_list_item_centered_left_icon_layout_width = 0x7f070384;
    public static final int nd_iv_generic_list_item_centered_right_icon_layout_height = 0x7f070385;
    public static final int nd_iv_generic_list_item_centered_right_icon_layout_width = 0x7f070386;
    public static final int nd_iv_generic_list_item_left_icon_layout_width = 0x7f070387;
    public static final int nd_iv_generic_list_item_right_icon_layout_height = 0x7f070388;
    public static final int nd_iv_generic_list_item_right_icon_layout_width = 0x7f070389;
    /**
     * The nd_messages_ names fill 906 to 963, 58 fields, grouped by the word after messages_:
     * audio paddings at 906 to 909, date divider at 910 and 911, first message at 912.
     */
    public static final int nd_messages_audio_cl_message_holder_parent_padding_bottom = 0x7f07038a;
    public static final int nd_messages_audio_cl_message_holder_parent_padding_end = 0x7f07038b;
    public static final int nd_messages_audio_cl_message_holder_parent_padding_start = 0x7f07038c;
    public static final int nd_messages_audio_cl_message_holder_parent_padding_top = 0x7f07038d;
    public static final int nd_messages_date_divide_tv_date_divider_margin_bottom = 0x7f07038e;
    public static final int nd_messages_date_divide_tv_date_divider_margin_top = 0x7f07038f;
    public static final int nd_messages_first_message_padding_top = 0x7f070390;
    /**
     * iv_sensitive_warning_icon precedes iv_view_sensitive_ ('s' below 'v'); the six iv_ fields
     * take 913 to 918.
     */
    public static final int nd_messages_iv_sensitive_warning_icon_layout_height = 0x7f070391;
    public static final int nd_messages_iv_sensitive_warning_icon_layout_width = 0x7f070392;
    public static final int nd_messages_iv_view_sensitive_material_button_layout_height = 0x7f070393;
    public static final int nd_messages_iv_view_sensitive_material_button_layout_width = 0x7f070394;
    public static final int nd_messages_iv_view_sensitive_material_icon_layout_height = 0x7f070395;
    public static final int nd_messages_iv_view_sensitive_material_icon_layout_width = 0x7f070396;
    /**
     * The media message size sits at 919 and 920, the received_ parent paddings at 921 and 922,
     * the received media radii at 923 to 926.
     */
    public static final int nd_messages_nriv_media_message_layout_height = 0x7f070397;
    public static final int nd_messages_nriv_media_message_layout_width = 0x7f070398;
    public static final int nd_messages_received_message_parent_padding_start = 0x7f070399;
    public static final int nd_messages_received_message_parent_padding_top = 0x7f07039a;
    public static final int nd_messages_received_nriv_media_message_bottom_left_radius = 0x7f07039b;
    public static final int nd_messages_received_nriv_media_message_bottom_right_radius = 0x7f07039c;
    public static final int nd_messages_received_nriv_media_message_top_left_radius = 0x7f07039d;
    public static final int nd_messages_received_nriv_media_message_top_right_radius = 0x7f07039e;
    /**
     * The received text padding pair sits at 927 and 928; the rl_sensitive_material_info paddings
     * at 929 to 931.
     */
    public static final int nd_messages_received_text_message_cl_message_holder_parent_padding_bottom = 0x7f07039f;
    public static final int nd_messages_received_text_message_cl_message_holder_parent_padding_top = 0x7f0703a0;
    public static final int nd_messages_rl_sensitive_material_info_parent_padding_end = 0x7f0703a1;
    public static final int nd_messages_rl_sensitive_material_info_parent_padding_start = 0x7f0703a2;
    public static final int nd_messages_rl_sensitive_material_info_parent_padding_top = 0x7f0703a3;
    /**
     * The seen_footer trio at 932 to 934 precedes the sent_ names because "see" is below "sen".
     */
    public static final int nd_messages_seen_footer_tv_message_seen_line_spacing_extra = 0x7f0703a4;
    public static final int nd_messages_seen_footer_tv_message_seen_margin_top = 0x7f0703a5;
    public static final int nd_messages_seen_footer_tv_message_seen_text_size = 0x7f0703a6;
    public static final int nd_messages_sent_audio_cl_message_holder_parent_padding_end = 0x7f0703a7;
    public static final int nd_messages_sent_audio_cl_message_holder_parent_padding_start = 0x7f0703a8;
    public static final int nd_messages_sent_last_message_parent_padding_bottom = 0x7f0703a9;
    public static final int nd_messages_sent_message_parent_padding_end = 0x7f0703aa;
    public static final int nd_messages_sent_message_parent_padding_top = 0x7f0703ab;
    /**
     * The sent media radii take 940 to 943; the sent text padding pair 944 and 945.
     */
    public static final int nd_messages_sent_nriv_media_message_bottom_left_radius = 0x7f0703ac;
    public static final int nd_messages_sent_nriv_media_message_bottom_right_radius = 0x7f0703ad;
    public static final int nd_messages_sent_nriv_media_message_top_left_radius = 0x7f0703ae;
    public static final int nd_messages_sent_nriv_media_message_top_right_radius = 0x7f0703af;
    public static final int nd_messages_sent_text_message_cl_message_holder_parent_padding_bottom = 0x7f0703b0;
    public static final int nd_messages_sent_text_message_cl_message_holder_parent_padding_top = 0x7f0703b1;
    /**
     * The sticker fields sit at 946 to 948; the text_message_ fields at 949 to 953, footer max
     * width first.
     */
    public static final int nd_messages_sticker_message_iv_sticker_layout_height = 0x7f0703b2;
    public static final int nd_messages_sticker_message_iv_sticker_layout_width = 0x7f0703b3;
    public static final int nd_messages_sticker_message_tv_message_date_margin_start = 0x7f0703b4;
    public static final int nd_messages_text_message_tv_footer_message_max_width = 0x7f0703b5;
    public static final int nd_messages_text_message_tv_message_body_line_spacing_extra = 0x7f0703b6;
    public static final int nd_messages_text_message_tv_message_body_max_width = 0x7f0703b7;
    public static final int nd_messages_text_message_tv_message_body_padding_bottom = 0x7f0703b8;
    public static final int nd_messages_text_message_tv_message_body_translation_max_width = 0x7f0703b9;
    /**
     * The tv_message_date_ fields fill 954 to 958.
     */
    public static final int nd_messages_tv_message_date_line_spacing_extra = 0x7f0703ba;
    public static final int nd_messages_tv_message_date_margin_bottom = 0x7f0703bb;
    public static final int nd_messages_tv_message_date_margin_end = 0x7f0703bc;
    public static final int nd_messages_tv_message_date_margin_start = 0x7f0703bd;
    public static final int nd_messages_tv_message_date_text_size = 0x7f0703be;
    /**
     * The sensitive warning text trio at 959 to 961 and the two video message fields at 962 and
     * 963 close nd_messages_.
     */
    public static final int nd_messages_tv_sensitive_material_warning_text_line_spacing_extra = 0x7f0703bf;
    public static final int nd_messages_tv_sensitive_material_warning_text_margin_start = 0x7f0703c0;
    public static final int nd_messages_tv_sensitive_material_warning_text_size = 0x7f0703c1;
    public static final int nd_messages_video_message_nd_generic_icon_and_text_16sp_margin_bottom = 0x7f0703c2;
    public static final int nd_messages_video_message_tv_message_date_margin_end = 0x7f0703c3;
    /**
     * The profile_photos_ fields take 964 to 967; the cl_parent pair precedes the iv_user_photos
     * pair.
     */
    public static final int nd_profile_photos_frg__item_photo_cl_parent_height = 0x7f0703c4;
    public static final int nd_profile_photos_frg__item_photo_cl_parent_width = 0x7f0703c5;
    public static final int nd_profile_photos_frg__item_photo_iv_user_photos_height = 0x7f0703c6;
    public static final int nd_profile_photos_frg__item_photo_iv_user_photos_width = 0x7f0703c7;
    /**
     * The rl_left_texts pair sits at 968 and 969; the tv_generic_ fields fill 970 to 980, with the
     * gone_margin fields before the margin fields on each side.
     */
    public static final int nd_rl_left_texts_parent_layout_width = 0x7f0703c8;
    public static final int nd_rl_left_texts_parent_margin_end = 0x7f0703c9;
    public static final int nd_tv_generic_list_item_center_text_gone_margin_end = 0x7f0703ca;
    public static final int nd_tv_generic_list_item_center_text_gone_margin_start = 0x7f0703cb;
    public static final int nd_tv_generic_list_item_center_text_layout_width = 0x7f0703cc;
    public static final int nd_tv_generic_list_item_center_text_margin_end = 0x7f0703cd;
    public static final int nd_tv_generic_list_item_center_text_margin_start = 0x7f0703ce;
    public static final int nd_tv_generic_list_item_left_text_gone_margin_start = 0x7f0703cf;
    public static final int nd_tv_generic_list_item_left_text_margin_start = 0x7f0703d0;
    public static final int nd_tv_generic_list_item_right_text_gone_margin_end = 0x7f0703d1;
    public static final int nd_tv_generic_list_item_right_text_margin_end = 0x7f0703d2;
    public static final int nd_tv_generic_text_right_gone_margin_start = 0x7f0703d3;
    public static final int nd_tv_generic_text_right_margin_start = 0x7f0703d4;
    /**
     * The user_profile_story_item_ fields take 981 to 989; gradient end precedes gradient start.
     */
    public static final int nd_user_profile_story_item_gradient_end_height = 0x7f0703d5;
    public static final int nd_user_profile_story_item_gradient_start_height = 0x7f0703d6;
    public static final int nd_user_profile_story_item_height = 0x7f0703d7;
    public static final int nd_user_profile_story_item_image_size = 0x7f0703d8;
    public static final int nd_user_profile_story_item_margin_end = 0x7f0703d9;
    public static final int nd_user_profile_story_item_radius = 0x7f0703da;
    public static final int nd_user_profile_story_item_user_badge_margin_bottom = 0x7f0703db;
    public static final int nd_user_profile_story_item_user_badge_size = 0x7f0703dc;
    public static final int nd_user_profile_story_item_width = 0x7f0703dd;
    /**
     * The voice message seekbar radius at 990 (0x3de) ends nd_.
     */
    public static final int nd_view_voice_message_seekbar_progress_radius = 0x7f0703de;
    /**
     * network_dialog_button_radius at 991 follows nd_ at 'e' versus 'd'; the fifteen notification_
     * fields take 992 to 1006.
     */
    public static final int network_dialog_button_radius = 0x7f0703df;
    public static final int notification_action_icon_size = 0x7f0703e0;
    public static final int notification_action_text_size = 0x7f0703e1;
    public static final int notification_big_circle_margin = 0x7f0703e2;
    public static final int notification_content_margin_start = 0x7f0703e3;
    public static final int notification_large_icon_height = 0x7f0703e4;
    public static final int notification_large_icon_width = 0x7f0703e5;
    public static final int notification_main_column_padding_top = 0x7f0703e6;
    public static final int notification_media_narrow_margin = 0x7f0703e7;
    public static final int notification_right_icon_size = 0x7f0703e8;
    public static final int notification_right_side_padding_top = 0x7f0703e9;
    public static final int notification_small_icon_background_padding = 0x7f0703ea;
    public static final int notification_small_icon_size_as_large = 0x7f0703eb;
    public static final int notification_subtext_size = 0x7f0703ec;
    /**
     * top_pad precedes top_pad_large_text as its prefix, at 1005 and 1006.
     */
    public static final int notification_top_pad = 0x7f0703ed;
    public static final int notification_top_pad_large_text = 0x7f0703ee;
    /**
     * The preference_ fields fill 1007 to 1011 and precede preferences_ at 1012 and 1013 because
     * '_' is below 's'.
     */
    public static final int preference_dropdown_padding_start = 0x7f0703ef;
    public static final int preference_icon_minWidth = 0x7f0703f0;
    public static final int preference_seekbar_padding_horizontal = 0x7f0703f1;
    public static final int preference_seekbar_padding_vertical = 0x7f0703f2;
    public static final int preference_seekbar_value_minWidth = 0x7f0703f3;
    public static final int preferences_detail_width = 0x7f0703f4;
    public static final int preferences_header_width = 0x7f0703f5;
    /**
     * profile_bg_circle_dia sits at 1014 (0x3f6).
     */
    public static final int profile_bg_circle_dia = 0x7f0703f6;
    /**
     * The register_ fields fill 1015 to 1032; back button, button padding, the default paddings
     * and four fragment holder margins precede the step_ group.
     */
    public static final int register_back_button_size = 0x7f0703f7;
    public static final int register_button_padding_vertical = 0x7f0703f8;
    public static final int register_default_padding_horizontal = 0x7f0703f9;
    public static final int register_default_padding_vertical = 0x7f0703fa;
    public static final int register_fragment_holder_margin_bottom = 0x7f0703fb;
    public static final int register_fragment_holder_margin_end = 0x7f0703fc;
    public static final int register_fragment_holder_margin_start = 0x7f0703fd;
    public static final int register_fragment_holder_margin_top = 0x7f0703fe;
    /**
     * step_component_ sits at 1023 to 1026, step_secondary_ at 1027 to 1030, step_title_ at 1031
     * and 1032, since 'c' < 's' < 't'.
     */
    public static final int register_step_component_line_spacing_extra = 0x7f0703ff;
    public static final int register_step_component_margin_top = 0x7f070400;
    public static final int register_step_component_padding = 0x7f070401;
    public static final int register_step_component_text_size = 0x7f070402;
    public static final int register_step_secondary_component_line_spacing_extra = 0x7f070403;
    public static final int register_step_secondary_component_margin_horizontal = 0x7f070404;
    public static final int register_step_secondary_component_margin_vertical = 0x7f070405;
    public static final int register_step_secondary_component_text_size = 0x7f070406;
    public static final int register_step_title_line_spacing_extra = 0x7f070407;
    public static final int register_step_title_text_size = 0x7f070408;
    /**
     * sliding_pane at 1033 and step_register at 1034 precede swipe_ because 'l' and 't' are below
     * 'w'.
     */
    public static final int sliding_pane_detail_pane_width = 0x7f070409;
    public static final int step_register_thumbnail_image_size = 0x7f07040a;
    /**
     * The swipe_refresh end_margin precedes start_margin, at 1035 and 1036.
     */
    public static final int swipe_refresh_progress_bar_end_margin = 0x7f07040b;
    public static final int swipe_refresh_progress_bar_start_margin = 0x7f07040c;
    /**
     * The tooltip_ fields take 1037 to 1044; precise_anchor_extra_offset precedes
     * precise_anchor_threshold ('e' below 't').
     */
    public static final int tooltip_corner_radius = 0x7f07040d;
    public static final int tooltip_horizontal_padding = 0x7f07040e;
    public static final int tooltip_margin = 0x7f07040f;
    public static final int tooltip_precise_anchor_extra_offset = 0x7f070410;
    public static final int tooltip_precise_anchor_threshold = 0x7f070411;
    public static final int tooltip_vertical_padding = 0x7f070412;
    /**
     * y_offset_non_touch precedes y_offset_touch because 'n' is below 't'.
     */
    public static final int tooltip_y_offset_non_touch = 0x7f070413;
    public static final int tooltip_y_offset_touch = 0x7f070414;
    /**
     * The update_forcer end and start margins hold 1045 and 1046; 0x7f070416 is the highest value
     * here, so a dimen ID above it names no field in this class.
     */
    public static final int update_forcer_button_margin_end = 0x7f070415;
    public static final int update_forcer_button_margin_start = 0x7f070416;
}

/*
 * Holds integer identifiers for string resources, one public static final int per resource name,
 * which code can pass to Android resource lookups such as getString; the class has no state or
 * behaviour beyond these constants.
 */
package com.google.firebase.perf;

/**
 * Final and made only of static constants, so it is used through its fields and never needs an
 * instance; because each field is a compile-time constant, code that refers to one gets the int
 * value inlined.
 */
public final class R$string {
    /**
     * The abc_ group covers action bar, menu shortcut label and search view strings; every id here
     * is distinct, and within this group the values rise by one in name order.
     */
    public static final int abc_action_bar_home_description = 0x7f14004f;
    public static final int abc_action_bar_up_description = 0x7f140050;
    public static final int abc_action_menu_overflow_description = 0x7f140051;
    public static final int abc_action_mode_done = 0x7f140052;
    public static final int abc_activity_chooser_view_see_all = 0x7f140053;
    public static final int abc_activitychooserview_choose_application = 0x7f140054;
    public static final int abc_capital_off = 0x7f140055;
    public static final int abc_capital_on = 0x7f140056;
    public static final int abc_menu_alt_shortcut_label = 0x7f140057;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f140058;
    public static final int abc_menu_delete_shortcut_label = 0x7f140059;
    public static final int abc_menu_enter_shortcut_label = 0x7f14005a;
    public static final int abc_menu_function_shortcut_label = 0x7f14005b;
    public static final int abc_menu_meta_shortcut_label = 0x7f14005c;
    public static final int abc_menu_shift_shortcut_label = 0x7f14005d;
    public static final int abc_menu_space_shortcut_label = 0x7f14005e;
    public static final int abc_menu_sym_shortcut_label = 0x7f14005f;
    public static final int abc_prepend_shortcut_label = 0x7f140060;
    public static final int abc_search_hint = 0x7f140061;
    public static final int abc_searchview_description_clear = 0x7f140062;
    public static final int abc_searchview_description_query = 0x7f140063;
    public static final int abc_searchview_description_search = 0x7f140064;
    public static final int abc_searchview_description_submit = 0x7f140065;
    public static final int abc_searchview_description_voice = 0x7f140066;
    public static final int abc_shareactionprovider_share_with = 0x7f140067;
    public static final int abc_shareactionprovider_share_with_application = 0x7f140068;
    public static final int abc_toolbar_collapse_description = 0x7f140069;
    /**
     * These last ids fall outside the consecutive run above, so code should not assume the ids are
     * contiguous or compute one id from another.
     */
    public static final int common_google_play_services_unknown_issue = 0x7f1400a3;
    public static final int search_menu_title = 0x7f140263;
    public static final int status_bar_notification_info_overflow = 0x7f140278;
}

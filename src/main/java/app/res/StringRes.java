/*
 * Gives string entries named int identifiers from 2131755030 upward, using the same split between
 * inlined constants and blank finals set in a static initializer. No method reads or changes them,
 * and each name maps to one distinct number.
 */
package app.res;

public final class StringRes {

  public static final int abc_action_bar_home_description = 2131755030;
  /**
   * Left blank here and set to 2131755031 in the static block, between the home and overflow
   * descriptions at 2131755030 and 2131755032.
   */
  public static final int abc_action_bar_up_description;
  public static final int abc_action_menu_overflow_description = 2131755032;
  public static final int abc_action_mode_done = 2131755033;
  public static final int abc_activity_chooser_view_see_all;
  public static final int abc_activitychooserview_choose_application = 2131755035;
  public static final int abc_capital_off;
  public static final int abc_capital_on;
  public static final int abc_menu_alt_shortcut_label;
  public static final int abc_menu_ctrl_shortcut_label;
  public static final int abc_menu_delete_shortcut_label;
  public static final int abc_menu_enter_shortcut_label;
  public static final int abc_menu_function_shortcut_label;
  public static final int abc_menu_meta_shortcut_label;
  public static final int abc_menu_shift_shortcut_label;
  public static final int abc_menu_space_shortcut_label;
  public static final int abc_menu_sym_shortcut_label;
  public static final int abc_prepend_shortcut_label;
  public static final int abc_search_hint = 2131755048;
  public static final int abc_searchview_description_clear = 2131755049;
  public static final int abc_searchview_description_query = 2131755050;
  public static final int abc_searchview_description_search;
  public static final int abc_searchview_description_submit = 2131755052;
  public static final int abc_searchview_description_voice = 2131755053;
  public static final int abc_shareactionprovider_share_with = 2131755054;
  public static final int abc_shareactionprovider_share_with_application = 2131755055;
  public static final int abc_toolbar_collapse_description = 2131755056;
  /**
   * The abc_ run ends at 2131755056, and this field jumps to 2131755523. The next value,
   * 2131755527, skips three more numbers.
   */
  public static final int search_menu_title = 2131755523;
  public static final int status_bar_notification_info_overflow = 2131755527;

  static {
    abc_action_bar_up_description = 2131755031;
    abc_activity_chooser_view_see_all = 2131755034;
    abc_capital_off = 2131755036;
    abc_capital_on = 2131755037;
    abc_menu_alt_shortcut_label = 2131755038;
    abc_menu_ctrl_shortcut_label = 2131755039;
    abc_menu_delete_shortcut_label = 2131755040;
    abc_menu_enter_shortcut_label = 2131755041;
    abc_menu_function_shortcut_label = 2131755042;
    abc_menu_meta_shortcut_label = 2131755043;
    abc_menu_shift_shortcut_label = 2131755044;
    abc_menu_space_shortcut_label = 2131755045;
    abc_menu_sym_shortcut_label = 2131755046;
    abc_prepend_shortcut_label = 2131755047;
    // The only blank final assigned out of line with its neighbours, filling 2131755051 between
    // query and submit.
    abc_searchview_description_search = 2131755051;
  }
}

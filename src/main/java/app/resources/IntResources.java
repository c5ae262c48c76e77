/*
 * Maps names to fixed Android resource IDs that share the high half 0x7f04, meaning type byte
 * 0x04. The 13 values run from 0x7f040000 to 0x7f04000c without gaps, with the names in ascending
 * order.
 */
package app.resources;

/**
 * Android int 资源
 *
 */
public final class IntResources {

    /**
     * Callers inline this constant when they compile. 0x7f040000 equals 2130968576.
     */
    public static final int abc_action_bar_embed_tabs = 0x7f040000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f040001;
    public static final int enable_system_alarm_service_default = 0x7f040002;
    public static final int enable_system_job_service_default = 0x7f040003;
    public static final int intercom_composer_fits_system_windows = 0x7f040004;
    public static final int intercom_composer_keyboard_takes_full_screen_in_landscape = 0x7f040005;
    public static final int is_recommend_pro_version_while_not_support_country = 0x7f040006;
    public static final int is_show_error_dialog_because_no_internet = 0x7f040007;
    public static final int is_support_boost = 0x7f040008;
    public static final int is_support_extend_dialog = 0x7f040009;
    public static final int is_support_extend_notification = 0x7f04000a;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f04000b;
    public static final int workmanager_test_configuration = 0x7f04000c;
}

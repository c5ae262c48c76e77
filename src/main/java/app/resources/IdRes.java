package app.resources;

import com.ixrenix.fast.vpn.tool.R;

/** View ids that the code names through this class: each one is the generated R's value. */
public final class IdRes {
    private IdRes() {
    }

    public static final int banner_ads_view = R.id.banner_ads_view;
    public static final int bt_ad_cache_create_for_level_first = R.id.bt_ad_cache_create_for_level_first;
    public static final int bt_ad_cache_create_for_level_second = R.id.bt_ad_cache_create_for_level_second;
    public static final int bt_ad_cache_create_for_level_third = R.id.bt_ad_cache_create_for_level_third;
    public static final int bt_ad_clear_cache = R.id.bt_ad_clear_cache;
    public static final int bt_ad_clear_for_level_first = R.id.bt_ad_clear_for_level_first;
    public static final int bt_ad_clear_for_level_second = R.id.bt_ad_clear_for_level_second;
    public static final int bt_ad_clear_for_level_third = R.id.bt_ad_clear_for_level_third;
    public static final int bt_ad_consume_for_level_first = R.id.bt_ad_consume_for_level_first;
    public static final int bt_ad_consume_for_level_second = R.id.bt_ad_consume_for_level_second;
    public static final int bt_ad_consume_for_level_third = R.id.bt_ad_consume_for_level_third;
    public static final int bt_ad_delay_for_level_first_add = R.id.bt_ad_delay_for_level_first_add;
    public static final int bt_ad_delay_for_level_first_sub = R.id.bt_ad_delay_for_level_first_sub;
    public static final int bt_ad_delay_for_level_second_add = R.id.bt_ad_delay_for_level_second_add;
    public static final int bt_ad_delay_for_level_second_sub = R.id.bt_ad_delay_for_level_second_sub;
    public static final int bt_ad_delay_for_level_third_add = R.id.bt_ad_delay_for_level_third_add;
    public static final int bt_ad_delay_for_level_third_sub = R.id.bt_ad_delay_for_level_third_sub;
    public static final int bt_ad_fetch = R.id.bt_ad_fetch;
    public static final int bt_ad_fetch_interrupt_by_vpn_connect = R.id.bt_ad_fetch_interrupt_by_vpn_connect;
    public static final int bt_ad_fetch_interrupt_by_vpn_disconnect = R.id.bt_ad_fetch_interrupt_by_vpn_disconnect;
    public static final int bt_ad_show = R.id.bt_ad_show;
    public static final int bt_ad_show_no_bind = R.id.bt_ad_show_no_bind;
    public static final int bt_clear_all_ad_cache = R.id.bt_clear_all_ad_cache;
    public static final int bt_fetch_all_ad = R.id.bt_fetch_all_ad;
    public static final int bt_function_test = R.id.bt_function_test;
    public static final int bt_terminal_all_ad_fetching = R.id.bt_terminal_all_ad_fetching;
    public static final int btn_auto_upload_log_by_path = R.id.btn_auto_upload_log_by_path;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_catch_error = R.id.btn_catch_error;
    public static final int btn_clear_log = R.id.btn_clear_log;
    public static final int btn_control_remote_config = R.id.btn_control_remote_config;
    public static final int btn_refresh_ad = R.id.btn_refresh_ad;
    public static final int btn_reset = R.id.btn_reset;
    public static final int btn_transfer = R.id.btn_transfer;
    public static final int btn_upload_log_by_path = R.id.btn_upload_log_by_path;
    public static final int btn_write_log = R.id.btn_write_log;
    public static final int btn_write_log_one_line = R.id.btn_write_log_one_line;
    public static final int btn_write_log_sync = R.id.btn_write_log_sync;
    public static final int caption_text_view = R.id.caption_text_view;
    public static final int content_layout = R.id.content_layout;
    public static final int fl_native_ad = R.id.fl_native_ad;
    public static final int fl_root_layout = R.id.fl_root_layout;
    public static final int headline_text_view = R.id.headline_text_view;
    public static final int iv_step_icon = R.id.iv_step_icon;
    public static final int li_extend_vpn = R.id.li_extend_vpn;
    public static final int ll_debug_operation = R.id.ll_debug_operation;
    public static final int media_placeholder = R.id.media_placeholder;
    public static final int native_ad_template_view = R.id.native_ad_template_view;
    public static final int native_ads_view = R.id.native_ads_view;
    public static final int pb_step_progress = R.id.pb_step_progress;
    public static final int select_line_toolbar = R.id.select_line_toolbar;
    public static final int spinner_ad_type = R.id.spinner_ad_type;
    public static final int tv_ad_cache_count_for_level_first = R.id.tv_ad_cache_count_for_level_first;
    public static final int tv_ad_cache_count_for_level_second = R.id.tv_ad_cache_count_for_level_second;
    public static final int tv_ad_cache_count_for_level_third = R.id.tv_ad_cache_count_for_level_third;
    public static final int tv_ad_cache_count_total = R.id.tv_ad_cache_count_total;
    public static final int tv_ad_config = R.id.tv_ad_config;
    public static final int tv_ad_fetch_engine_watching = R.id.tv_ad_fetch_engine_watching;
    public static final int tv_extend_vpn = R.id.tv_extend_vpn;
    public static final int tv_fetch_all_status = R.id.tv_fetch_all_status;
    public static final int tv_soft_info = R.id.tv_soft_info;
    public static final int tv_step_text = R.id.tv_step_text;
    public static final int tv_vpn_connect_timer = R.id.tv_vpn_connect_timer;
}

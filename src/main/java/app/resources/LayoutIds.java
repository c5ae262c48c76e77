package app.resources;

import com.ixrenix.fast.vpn.tool.R;

/** Layout ids that the code names through this class: each one is the generated R's value. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activity_ad_test = R.layout.activity_ad_test;
    public static final int ad_native_custom_format_ads = R.layout.ad_native_custom_format_ads;
    public static final int ad_native_layout = R.layout.ad_native_layout;
    public static final int ad_native_medium_template_view = R.layout.ad_native_medium_template_view;
    public static final int dialog_extend_tip = R.layout.dialog_extend_tip;
    public static final int dialog_vpn_connecting = R.layout.dialog_vpn_connecting;
    public static final int fragment_ad_test = R.layout.fragment_ad_test;
    public static final int fragment_fun_test = R.layout.fragment_fun_test;
    public static final int layout_click_loading = R.layout.layout_click_loading;
    public static final int layout_home_banner = R.layout.layout_home_banner;
    public static final int layout_vpn_connecting_step_text = R.layout.layout_vpn_connecting_step_text;
}

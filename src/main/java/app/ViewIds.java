package app;

import com.ixrenix.fast.vpn.tool.R;

/** View ids of the connecting dialog that the code names through this class: each one is the generated R's value. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int content_layout = R.id.content_layout;
    public static final int layout_button_enter_background = R.id.layout_button_enter_background;
    public static final int layout_button_reconnect = R.id.layout_button_reconnect;
    public static final int layout_connect_error = R.id.layout_connect_error;
    public static final int layout_connecting = R.id.layout_connecting;
    public static final int pb_vpn_connecting_progress = R.id.pb_vpn_connecting_progress;
    public static final int tv_vpn_connecting_progress = R.id.tv_vpn_connecting_progress;
    public static final int vpn_connecting_step_text_1 = R.id.vpn_connecting_step_text_1;
    public static final int vpn_connecting_step_text_2 = R.id.vpn_connecting_step_text_2;
    public static final int vpn_connecting_step_text_3 = R.id.vpn_connecting_step_text_3;
    public static final int vpn_connecting_step_text_4 = R.id.vpn_connecting_step_text_4;
}

package app.resources;

import com.ixrenix.fast.vpn.tool.R;

/** Colour ids that the code names through this class: each one is the generated R's value. */
public final class AppColors {
    private AppColors() {
    }

    public static final int icon_bg_click = R.color.icon_bg_click;
    public static final int vpn_connecting_dialog_step_text_font_color = R.color.vpn_connecting_dialog_step_text_font_color;
    public static final int vpn_connecting_dialog_step_text_font_loading_color = R.color.vpn_connecting_dialog_step_text_font_loading_color;
}

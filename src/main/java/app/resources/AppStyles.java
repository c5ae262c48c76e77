package app.resources;

import com.ixrenix.fast.vpn.tool.R;

/** Style ids that the code names through this class: each one is the generated R's value. */
public final class AppStyles {
    private AppStyles() {
    }

    public static final int DialogButton = R.style.DialogButton;
    public static final int DialogStyle = R.style.DialogStyle;
}

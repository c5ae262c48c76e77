/*
 * Binds the fragment_home_coin layout to typed fields. inflate creates the view tree, and bind
 * collects references to its child views, including two included sub-layouts bound through
 * DrawerContentBinding and NotifyTopBinding. Lookups run in a fixed order and stop at the first id
 * that finds nothing; that id's resource name goes into a NullPointerException. If
 * DrawerContentBinding.bind fails, it throws its own exception from inside this bind, naming the
 * view inside the drawer rather than the include. The returned object only holds references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrenix.fast.vpn.tool.R;
import com.ixrenix.fast.vpn.tool.pages.home.widgets.VPNConnectedView;
import com.ixrenix.fast.vpn.tool.pages.home.widgets.VPNOperationButton;
import com.valtavo.logic.core.pages.widgets.HomeBannerView;

/**
 * 首页（coin模块）ViewBinding
 */
public final class HomeCoinBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final VPNOperationButton btnVpnOperation;

  @NonNull
  public final ImageView closeUpdateTip;

  @NonNull
  public final TextView currentLine;

  @NonNull
  public final LinearLayout currentLineLayout;

  @NonNull
  public final LinearLayout drawerSlideLayout;

  @NonNull
  public final FrameLayout flShowProgress;

  @NonNull
  public final HomeBannerView homeBannerView;

  @NonNull
  public final DrawerLayout homeDrawerLayout;

  @NonNull
  public final Toolbar homeToolbar;

  /**
   * Holds a binding for the included drawer subtree rather than a plain view, so the drawer's
   * children are reached through that object's own fields.
   */
  @NonNull
  public final DrawerContentBinding includeDrawerLayout;

  @NonNull
  public final NotifyTopBinding includeNotifyTop;

  @NonNull
  public final ImageView ivVpnStatus;

  @NonNull
  public final LinearLayout layoutTopContainer;

  @NonNull
  public final LinearLayout linearTopNotify;

  @NonNull
  public final RelativeLayout rlHomeGroup;

  @NonNull
  public final TextView tvSdkEnvTip;

  @NonNull
  public final CardView versionUpdateTip;

  @NonNull
  public final VPNConnectedView vpnConnectedView;

  public HomeCoinBinding(@NonNull FrameLayout rootView,
      @NonNull VPNOperationButton btnVpnOperation, @NonNull ImageView closeUpdateTip,
      @NonNull TextView currentLine, @NonNull LinearLayout currentLineLayout,
      @NonNull LinearLayout drawerSlideLayout, @NonNull FrameLayout flShowProgress,
      @NonNull HomeBannerView homeBannerView, @NonNull DrawerLayout homeDrawerLayout,
      @NonNull Toolbar homeToolbar, @NonNull DrawerContentBinding includeDrawerLayout,
      @NonNull NotifyTopBinding includeNotifyTop, @NonNull ImageView ivVpnStatus,
      @NonNull LinearLayout layoutTopContainer, @NonNull LinearLayout linearTopNotify,
      @NonNull RelativeLayout rlHomeGroup, @NonNull TextView tvSdkEnvTip,
      @NonNull CardView versionUpdateTip, @NonNull VPNConnectedView vpnConnectedView) {
    this.root = rootView;
    this.btnVpnOperation = btnVpnOperation;
    this.closeUpdateTip = closeUpdateTip;
    this.currentLine = currentLine;
    this.currentLineLayout = currentLineLayout;
    this.drawerSlideLayout = drawerSlideLayout;
    this.flShowProgress = flShowProgress;
    this.homeBannerView = homeBannerView;
    this.homeDrawerLayout = homeDrawerLayout;
    this.homeToolbar = homeToolbar;
    this.includeDrawerLayout = includeDrawerLayout;
    this.includeNotifyTop = includeNotifyTop;
    this.ivVpnStatus = ivVpnStatus;
    this.layoutTopContainer = layoutTopContainer;
    this.linearTopNotify = linearTopNotify;
    this.rlHomeGroup = rlHomeGroup;
    this.tvSdkEnvTip = tvSdkEnvTip;
    this.versionUpdateTip = versionUpdateTip;
    this.vpnConnectedView = vpnConnectedView;
  }

  /**
   * Returns the same FrameLayout that bind received.
   */
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from the
    // parent without attaching the view. It also means inflate returns the layout root rather than
    // the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_home_coin, parent, false);
    // If attachToParent is true, parent must be non-null, because the inflated root is then added
    // to it with addView before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return HomeCoinBinding.bind(root);
  }

  /**
   * Expects the root of fragment_home_coin, or any tree whose root is a FrameLayout and that
   * contains every id below.
   */
  @NonNull
  public static HomeCoinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // As in the other bindings, id is stored before each lookup so that a break leaves it
      // pointing at the missing view.
      id = R.id.btn_vpn_operation;
      VPNOperationButton btnVpnOperation = rootView.findViewById(R.id.btn_vpn_operation);
      if (btnVpnOperation == null) {
        break missingId;
      }

      id = R.id.close_update_tip;
      ImageView closeUpdateTip = rootView.findViewById(R.id.close_update_tip);
      if (closeUpdateTip == null) {
        break missingId;
      }

      id = R.id.current_line;
      TextView currentLine = rootView.findViewById(R.id.current_line);
      if (currentLine == null) {
        break missingId;
      }

      id = R.id.current_line_layout;
      LinearLayout currentLineLayout = rootView.findViewById(R.id.current_line_layout);
      if (currentLineLayout == null) {
        break missingId;
      }

      id = R.id.drawer_slide_layout;
      LinearLayout drawerSlideLayout = rootView.findViewById(R.id.drawer_slide_layout);
      if (drawerSlideLayout == null) {
        break missingId;
      }

      id = R.id.fl_show_progress;
      FrameLayout flShowProgress = rootView.findViewById(R.id.fl_show_progress);
      if (flShowProgress == null) {
        break missingId;
      }

      id = R.id.home_banner_view;
      HomeBannerView homeBannerView = rootView.findViewById(R.id.home_banner_view);
      if (homeBannerView == null) {
        break missingId;
      }

      id = R.id.home_drawer_layout;
      DrawerLayout homeDrawerLayout = rootView.findViewById(R.id.home_drawer_layout);
      if (homeDrawerLayout == null) {
        break missingId;
      }

      id = R.id.home_toolbar;
      Toolbar homeToolbar = rootView.findViewById(R.id.home_toolbar);
      if (homeToolbar == null) {
        break missingId;
      }

      // The include is looked up as a plain View because only its presence is checked here. Its
      // typed children are resolved by the nested bind on the next step.
      id = R.id.include_drawer_layout;
      View includeDrawerLayout = rootView.findViewById(R.id.include_drawer_layout);
      if (includeDrawerLayout == null) {
        break missingId;
      }
      // This call can throw its own NullPointerException naming a view inside the drawer, or a
      // ClassCastException if the included root is not a FrameLayout. Either one ends this method
      // before the later lookups run.
      DrawerContentBinding binding_includeDrawerLayout = DrawerContentBinding.bind(includeDrawerLayout);

      id = R.id.include_notify_top;
      View includeNotifyTop = rootView.findViewById(R.id.include_notify_top);
      if (includeNotifyTop == null) {
        break missingId;
      }
      // The include view found above is passed to NotifyTopBinding.bind. Nothing here catches an
      // exception from that call, so one raised there also ends this bind.
      NotifyTopBinding binding_includeNotifyTop = NotifyTopBinding.bind(includeNotifyTop);

      id = R.id.iv_vpn_status;
      ImageView ivVpnStatus = rootView.findViewById(R.id.iv_vpn_status);
      if (ivVpnStatus == null) {
        break missingId;
      }

      id = R.id.layout_top_container;
      LinearLayout layoutTopContainer = rootView.findViewById(R.id.layout_top_container);
      if (layoutTopContainer == null) {
        break missingId;
      }

      id = R.id.linear_top_notify;
      LinearLayout linearTopNotify = rootView.findViewById(R.id.linear_top_notify);
      if (linearTopNotify == null) {
        break missingId;
      }

      id = R.id.rl_home_group;
      RelativeLayout rlHomeGroup = rootView.findViewById(R.id.rl_home_group);
      if (rlHomeGroup == null) {
        break missingId;
      }

      id = R.id.tv_sdk_env_tip;
      TextView tvSdkEnvTip = rootView.findViewById(R.id.tv_sdk_env_tip);
      if (tvSdkEnvTip == null) {
        break missingId;
      }

      id = R.id.version_update_tip;
      CardView versionUpdateTip = rootView.findViewById(R.id.version_update_tip);
      if (versionUpdateTip == null) {
        break missingId;
      }

      id = R.id.vpn_connected_view;
      VPNConnectedView vpnConnectedView = rootView.findViewById(R.id.vpn_connected_view);
      if (vpnConnectedView == null) {
        break missingId;
      }

      // Reached only after every lookup and both nested binds have succeeded. The FrameLayout cast
      // of the root is the last check, made after all children were found.
      return new HomeCoinBinding((FrameLayout) rootView, btnVpnOperation, closeUpdateTip,
          currentLine, currentLineLayout, drawerSlideLayout, flShowProgress, homeBannerView,
          homeDrawerLayout, homeToolbar, binding_includeDrawerLayout, binding_includeNotifyTop,
          ivVpnStatus, layoutTopContainer, linearTopNotify, rlHomeGroup, tvSdkEnvTip,
          versionUpdateTip, vpnConnectedView);
    }
    // id holds the last value assigned before the break. For example, if version_update_tip is
    // absent, every earlier view and both includes were found, and the message names
    // version_update_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

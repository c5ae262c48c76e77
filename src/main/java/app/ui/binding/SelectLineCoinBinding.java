/*
 * Binds fragment_select_line_coin: a LinearLayout root that holds an included sub-layout bound
 * through MethodSwitchBinding, along with a swipe refresh layout, a recycler view and a toolbar.
 * bind looks up ids in order and throws on the first missing one. The include is bound first, so a
 * failure inside it stops bind before the remaining lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrenix.fast.vpn.tool.R;

/**
 * 可选的线路列表
 */
public final class SelectLineCoinBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MethodSwitchBinding includeMethodSwitch;

  @NonNull
  public final SwipeRefreshLayout selectLineRefresh;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView selectLineRv;

  @NonNull
  public final Toolbar selectLineToolbar;

  public SelectLineCoinBinding(@NonNull LinearLayout rootView,
      @NonNull MethodSwitchBinding includeMethodSwitch,
      @NonNull SwipeRefreshLayout selectLineRefresh, @NonNull LinearLayout container,
      @NonNull RecyclerView selectLineRv, @NonNull Toolbar selectLineToolbar) {
    this.rootView = rootView;
    this.includeMethodSwitch = includeMethodSwitch;
    this.selectLineRefresh = selectLineRefresh;
    this.container = container;
    this.selectLineRv = selectLineRv;
    this.selectLineToolbar = selectLineToolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectLineCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_line_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return SelectLineCoinBinding.bind(root);
  }

  @NonNull
  public static SelectLineCoinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_method_switch;
      // The include is found as a plain View and then passed to MethodSwitchBinding.bind, which
      // resolves its inner views. Nothing here catches what that call throws.
      View includeMethodSwitch = rootView.findViewById(R.id.include_method_switch);
      if (includeMethodSwitch == null) {
        break missingId;
      }
      MethodSwitchBinding binding_includeMethodSwitch = MethodSwitchBinding.bind(includeMethodSwitch);

      id = R.id.select_line_refresh;
      SwipeRefreshLayout selectLineRefresh = rootView.findViewById(R.id.select_line_refresh);
      if (selectLineRefresh == null) {
        break missingId;
      }

      // container is rootView itself, so it has no id and no null check; a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.select_line_rv;
      RecyclerView selectLineRv = rootView.findViewById(R.id.select_line_rv);
      if (selectLineRv == null) {
        break missingId;
      }

      id = R.id.select_line_toolbar;
      Toolbar selectLineToolbar = rootView.findViewById(R.id.select_line_toolbar);
      if (selectLineToolbar == null) {
        break missingId;
      }

      return new SelectLineCoinBinding((LinearLayout) rootView, binding_includeMethodSwitch,
          selectLineRefresh, container, selectLineRv, selectLineToolbar);
    }
    // For example, if select_line_toolbar is absent, the include and the two lookups before it
    // succeeded, and the message names select_line_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

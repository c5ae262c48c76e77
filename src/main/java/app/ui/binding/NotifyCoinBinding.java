/*
 * Binds the fragment_notify_coin layout, whose root must be a LinearLayout, to typed fields.
 * inflate builds the tree, and bind checks four ids in order, throwing on the first one that is
 * absent. The root is stored twice, as rootView and as container.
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
 * 消息列表
 */
public final class NotifyCoinBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearNoData;

  @NonNull
  public final Toolbar notifyPageToolbar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView recyclerviewNotify;

  @NonNull
  public final SwipeRefreshLayout refreshNotifyList;

  public NotifyCoinBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearNoData,
      @NonNull Toolbar notifyPageToolbar, @NonNull LinearLayout container,
      @NonNull RecyclerView recyclerviewNotify, @NonNull SwipeRefreshLayout refreshNotifyList) {
    this.rootView = rootView;
    this.linearNoData = linearNoData;
    this.notifyPageToolbar = notifyPageToolbar;
    this.container = container;
    this.recyclerviewNotify = recyclerviewNotify;
    this.refreshNotifyList = refreshNotifyList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root by hand so that bind always gets the layout
    // root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_notify_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return NotifyCoinBinding.bind(root);
  }

  @NonNull
  public static NotifyCoinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.linear_no_data;
      LinearLayout linearNoData = rootView.findViewById(R.id.linear_no_data);
      if (linearNoData == null) {
        break missingId;
      }

      id = R.id.notify_page_toolbar;
      Toolbar notifyPageToolbar = rootView.findViewById(R.id.notify_page_toolbar);
      if (notifyPageToolbar == null) {
        break missingId;
      }

      // container needs no id or null check because it is rootView itself cast to LinearLayout; it
      // can only fail with ClassCastException. id is left at notify_page_toolbar here, which does
      // no harm because the next step overwrites it before any break.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.recyclerview_notify;
      RecyclerView recyclerviewNotify = rootView.findViewById(R.id.recyclerview_notify);
      if (recyclerviewNotify == null) {
        break missingId;
      }

      id = R.id.refresh_notify_list;
      SwipeRefreshLayout refreshNotifyList = rootView.findViewById(R.id.refresh_notify_list);
      if (refreshNotifyList == null) {
        break missingId;
      }

      // rootView and container refer to the same object.
      return new NotifyCoinBinding((LinearLayout) rootView, linearNoData, notifyPageToolbar,
          container, recyclerviewNotify, refreshNotifyList);
    }
    // For example, if refresh_notify_list is absent, the three lookups before it succeeded and the
    // message names refresh_notify_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

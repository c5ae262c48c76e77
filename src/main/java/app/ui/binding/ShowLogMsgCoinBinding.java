/*
 * Binds fragment_show_log_msg_coin, a LinearLayout root with one required TextView found by the
 * showLog id. inflate builds the tree, optionally adds it to parent, and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrenix.fast.vpn.tool.R;

public final class ShowLogMsgCoinBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView showLog;

  @NonNull
  public final LinearLayout container;

  public ShowLogMsgCoinBinding(@NonNull LinearLayout rootView, @NonNull TextView showLog,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.showLog = showLog;
    this.container = container;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowLogMsgCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the layout root. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_show_log_msg_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ShowLogMsgCoinBinding.bind(root);
  }

  @NonNull
  public static ShowLogMsgCoinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.showLog;
      TextView showLog = rootView.findViewById(R.id.showLog);
      if (showLog == null) {
        break missingId;
      }

      // container is the root itself, so only the showLog lookup can trigger the missing-view
      // exception, and id always holds R.id.showLog when the throw runs.
      LinearLayout container = (LinearLayout) rootView;

      return new ShowLogMsgCoinBinding((LinearLayout) rootView, showLog, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the notification card's type image and description text. bind checks the image, then the
 * text, and stops at the first missing one, throwing with that view's resource name. Only when
 * both exist is the root cast to CardView and the binding built.
 */
package app.ui.binding;

import com.ixrenix.fast.vpn.tool.R;

/** Notification item layout */
public final class NotifyTopBinding {
  public final androidx.cardview.widget.CardView root;

  public final android.widget.ImageView notifyTypeImage;

  public final android.widget.TextView notifyDesc;

  public NotifyTopBinding(
      androidx.cardview.widget.CardView rootView,
      android.widget.ImageView notifyTypeImage,
      android.widget.TextView notifyDesc) {
    this.root = rootView;
    this.notifyTypeImage = notifyTypeImage;
    this.notifyDesc = notifyDesc;
  }

  public static NotifyTopBinding bind(android.view.View rootView) {
    int id;
    // id holds the ID of the lookup just made, so the message after the block names the view that
    // was not found.
    missingId: {
      id = R.id.img_notify_type;
      android.widget.ImageView notifyTypeImage = rootView.findViewById(id);
      if (notifyTypeImage == null) {
        break missingId;
      }

      id = R.id.tv_notify_desc;
      android.widget.TextView notifyDesc = rootView.findViewById(id);
      if (notifyDesc == null) {
        break missingId;
      }

      return new NotifyTopBinding((androidx.cardview.widget.CardView) rootView, notifyTypeImage,
          notifyDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

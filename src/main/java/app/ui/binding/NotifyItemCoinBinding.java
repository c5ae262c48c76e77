/*
 * Binds one notification list item inflated from item_notify_adapter_coin, whose root is a
 * CardView. inflate may add the item to a parent, and bind checks five child ids in order,
 * throwing a NullPointerException that names the first one missing. The root CardView is exposed
 * as both rootView and cardView, which refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.ixrenix.fast.vpn.tool.R;

public final class NotifyItemCoinBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imNotifyType;

  @NonNull
  public final ImageView imgIsRead;

  @NonNull
  public final LinearLayout itemLinearLeft;

  @NonNull
  public final TextView tvNotifyContent;

  @NonNull
  public final TextView tvNotifyType;

  public NotifyItemCoinBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView imNotifyType, @NonNull ImageView imgIsRead,
      @NonNull LinearLayout itemLinearLeft, @NonNull TextView tvNotifyContent,
      @NonNull TextView tvNotifyType) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imNotifyType = imNotifyType;
    this.imgIsRead = imgIsRead;
    this.itemLinearLeft = itemLinearLeft;
    this.tvNotifyContent = tvNotifyContent;
    this.tvNotifyType = tvNotifyType;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyItemCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching and adds the root afterwards, so bind receives the
    // item root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_notify_adapter_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return NotifyItemCoinBinding.bind(root);
  }

  @NonNull
  public static NotifyItemCoinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast comes before id is ever assigned and throws ClassCastException for a root
      // that is not a CardView. No break comes before the first id assignment, so the fall-through
      // path always sees id set.
      CardView cardView = (CardView) rootView;

      id = R.id.im_notify_type;
      ImageView imNotifyType = rootView.findViewById(R.id.im_notify_type);
      if (imNotifyType == null) {
        break missingId;
      }

      id = R.id.img_is_read;
      ImageView imgIsRead = rootView.findViewById(R.id.img_is_read);
      if (imgIsRead == null) {
        break missingId;
      }

      id = R.id.item_linear_left;
      LinearLayout itemLinearLeft = rootView.findViewById(R.id.item_linear_left);
      if (itemLinearLeft == null) {
        break missingId;
      }

      id = R.id.tv_notify_content;
      TextView tvNotifyContent = rootView.findViewById(R.id.tv_notify_content);
      if (tvNotifyContent == null) {
        break missingId;
      }

      id = R.id.tv_notify_type;
      TextView tvNotifyType = rootView.findViewById(R.id.tv_notify_type);
      if (tvNotifyType == null) {
        break missingId;
      }

      return new NotifyItemCoinBinding((CardView) rootView, cardView, imNotifyType, imgIsRead,
          itemLinearLeft, tvNotifyContent, tvNotifyType);
    }
    // For example, if img_is_read is missing, im_notify_type was already found, and the message
    // names img_is_read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

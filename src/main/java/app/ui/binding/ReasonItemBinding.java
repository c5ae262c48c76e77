/*
 * Binds one feedback reason row: a container, a checkbox with its label, and a text field. inflate
 * creates the row layout and passes it to bind, which requires all four children and throws naming
 * the first missing one. The root LinearLayout is stored twice, as root and as layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.fast.vpn.tool.R;

/** Reason item layout shown in the rating screen by feedback type */
public final class ReasonItemBinding {
  public final LinearLayout root;

  public final LinearLayout layout;

  public final LinearLayout reasonTypeLayout;

  public final EditText reasonEditText;

  public final CheckBox typeCheckBox;

  public final TextView typeTextView;

  public ReasonItemBinding(LinearLayout rootView, LinearLayout layout,
      LinearLayout reasonTypeLayout, EditText reasonEditText,
      CheckBox typeCheckBox, TextView typeTextView) {
    this.root = rootView;
    this.layout = layout;
    this.reasonTypeLayout = reasonTypeLayout;
    this.reasonEditText = reasonEditText;
    this.typeCheckBox = typeCheckBox;
    this.typeTextView = typeTextView;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static ReasonItemBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the row layout params for that parent.
    // The row is added only when attachToParent is true, which then requires a non-null parent.
    android.view.View root = inflater.inflate(R.layout.item_rating_reason_type_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReasonItemBinding bind(android.view.View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even if every child exists.
    LinearLayout layout = (LinearLayout) rootView;
    int id;
    // Lookups run in the order container, edit text, checkbox, label. If both the checkbox and the
    // label were missing, only type_check_box would be named, because the first break ends the
    // block.
    missingId: {
      id = R.id.layout_reason_type;
      LinearLayout reasonTypeLayout = rootView.findViewById(id);
      if (reasonTypeLayout == null) {
        break missingId;
      }

      id = R.id.reason_edit_text;
      EditText reasonEditText = rootView.findViewById(id);
      if (reasonEditText == null) {
        break missingId;
      }

      id = R.id.type_check_box;
      CheckBox typeCheckBox = rootView.findViewById(id);
      if (typeCheckBox == null) {
        break missingId;
      }

      id = R.id.type_text_view;
      TextView typeTextView = rootView.findViewById(id);
      if (typeTextView == null) {
        break missingId;
      }

      return new ReasonItemBinding(layout, layout, reasonTypeLayout, reasonEditText, typeCheckBox,
          typeTextView);
    }
    // getResourceName turns the failing integer ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the line-selection item layout, so callers need not look
 * them up again. inflate creates the layout and hands it to bind. bind finds each required child
 * by ID and either builds the binding or throws, naming the first ID it could not find. All fields
 * are final and set once in the constructor, and root and cardRoot refer to the same CardView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixrenix.fast.vpn.tool.R;

public final class LineItemBinding {
  public final androidx.cardview.widget.CardView root;

  public final android.widget.CheckBox checkCurrentLine;

  public final androidx.cardview.widget.CardView cardRoot;

  public final android.widget.TextView countryLineName;

  public final android.widget.LinearLayout linearNodeItem;

  public final android.widget.TextView locDescAuto;

  public final android.widget.ImageView nationalFlag;

  public LineItemBinding(
      androidx.cardview.widget.CardView rootView,
      android.widget.CheckBox checkCurrentLine,
      androidx.cardview.widget.CardView cardRoot,
      android.widget.TextView countryLineName,
      android.widget.LinearLayout linearNodeItem,
      android.widget.TextView locDescAuto,
      android.widget.ImageView nationalFlag) {
    this.root = rootView;
    this.checkCurrentLine = checkCurrentLine;
    this.cardRoot = cardRoot;
    this.countryLineName = countryLineName;
    this.linearNodeItem = linearNodeItem;
    this.locDescAuto = locDescAuto;
    this.nationalFlag = nationalFlag;
  }

  public androidx.cardview.widget.CardView getRoot() {
    return root;
  }

  public static LineItemBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can give the new view layout params for that parent,
    // while attaching is left to the addView below. When attachToParent is true, parent must not
    // be null.
    android.view.View root = inflater.inflate(R.layout.item_select_line_adapter_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LineItemBinding bind(android.view.View rootView) {
    int id;
    // id is reassigned before each lookup, so on any break it still holds the ID that failed and
    // the code after the block can name it.
    missingId: {
      id = R.id.check_current_line;
      android.widget.CheckBox checkCurrentLine = rootView.findViewById(id);
      if (checkCurrentLine == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so a root that is not a CardView fails here
      // with ClassCastException before the remaining children are checked.
      androidx.cardview.widget.CardView cardRoot = (androidx.cardview.widget.CardView) rootView;

      id = R.id.country_line_name;
      android.widget.TextView countryLineName = rootView.findViewById(id);
      if (countryLineName == null) {
        break missingId;
      }

      id = R.id.linear_node_item;
      android.widget.LinearLayout linearNodeItem = rootView.findViewById(id);
      if (linearNodeItem == null) {
        break missingId;
      }

      id = R.id.loc_desc_auto;
      android.widget.TextView locDescAuto = rootView.findViewById(id);
      if (locDescAuto == null) {
        break missingId;
      }

      id = R.id.national_flag;
      android.widget.ImageView nationalFlag = rootView.findViewById(id);
      if (nationalFlag == null) {
        break missingId;
      }

      return new LineItemBinding(cardRoot, checkCurrentLine, cardRoot, countryLineName,
          linearNodeItem, locDescAuto, nationalFlag);
    }
    // This line is reached only through a break. For example, if country_line_name is absent,
    // getResourceName turns that integer ID into its full resource name and the message ends with
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

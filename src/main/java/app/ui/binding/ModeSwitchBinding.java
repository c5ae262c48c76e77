/*
 * Wraps a FrameLayout root and the single SwitchCompat inside it. bind finds the switch by ID and
 * throws a NullPointerException naming that ID when it is absent; otherwise it casts the root and
 * builds the binding. MethodSwitchBinding uses it for its included layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.ixrenix.fast.vpn.tool.R;

/** Mode switch layout */
public final class ModeSwitchBinding {
  public final FrameLayout root;

  public final SwitchCompat switchButtonSelectMode;

  public ModeSwitchBinding(
      FrameLayout rootView, SwitchCompat switchButtonSelectMode) {
    this.root = rootView;
    this.switchButtonSelectMode = switchButtonSelectMode;
  }

  public static ModeSwitchBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.switch_button_select_mode;
      SwitchCompat switchButtonSelectMode = rootView.findViewById(id);
      if (switchButtonSelectMode == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails with ClassCastException here, after the switch has
      // been found.
      return new ModeSwitchBinding((FrameLayout) rootView, switchButtonSelectMode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

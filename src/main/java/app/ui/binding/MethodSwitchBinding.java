/*
 * Binds the mode-switching card: two text views plus an included mode-switch layout that gets its
 * own nested binding. bind looks up each child in order and throws a NullPointerException naming
 * the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrenix.fast.vpn.tool.R;

/** Mode switching layout with global and smart options */
public final class MethodSwitchBinding {
  public final CardView root;

  public final TextView globalSpeed;

  public final ModeSwitchBinding modeSwitching;

  public final TextView smartStream;

  public MethodSwitchBinding(CardView rootView, TextView globalSpeed,
      ModeSwitchBinding modeSwitching, TextView smartStream) {
    this.root = rootView;
    this.globalSpeed = globalSpeed;
    this.modeSwitching = modeSwitching;
    this.smartStream = smartStream;
  }

  public static MethodSwitchBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.global_speed;
      TextView globalSpeed = rootView.findViewById(id);
      if (globalSpeed == null) {
        break missingId;
      }

      id = R.id.include_mode_switching;
      View includeModeSwitching = rootView.findViewById(id);
      if (includeModeSwitching == null) {
        break missingId;
      }
      // ModeSwitchBinding.bind throws its own exception if the switch inside the included view is
      // missing. That error names switch_button_select_mode, and smart_stream is then never
      // checked.
      ModeSwitchBinding modeSwitching = ModeSwitchBinding.bind(includeModeSwitching);

      id = R.id.smart_stream;
      TextView smartStream = rootView.findViewById(id);
      if (smartStream == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // wrong root type would be.
      return new MethodSwitchBinding((CardView) rootView, globalSpeed, modeSwitching, smartStream);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

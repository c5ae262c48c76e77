/*
 * Collects small UI helpers for activities and dialogs: measuring the status bar, converting dp to
 * pixels, styling dialog buttons, setting ripple backgrounds and making the status bar
 * translucent. The methods are independent of each other, and most branch on Build.VERSION.SDK_INT
 * to pick the API available on the device.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.ixrenix.fast.vpn.tool.R
import app.resources.DrawableResources
import java.util.HashMap

object ViewUtils {
    private val textViewMap: MutableMap<TextView, ColorStateList> = HashMap()

    // Reads the internal status_bar_height dimension, falling back to the visible window frame
    fun getStatusBarHeight(context: Activity): Int {
        var statusBarHeight = 0
        try {
            // The internal dimen class is read by reflection; if the class or field is missing,
            // the catch falls back to the top of the visible window frame.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val statusHeight = clazz.getField("status_bar_height")
                .get(`object`)

            if (statusHeight != null) {
                // The field value is a resource id, which is then resolved to a pixel offset.
                val height = Integer.parseInt(statusHeight.toString())
                statusBarHeight = context.resources.getDimensionPixelOffset(height)
            } else {
                val frame = Rect()
                context.window.decorView.getWindowVisibleDisplayFrame(frame)
                statusBarHeight = frame.top
            }
        } catch (e: Exception) {
            val frame = Rect()
            context.window.decorView.getWindowVisibleDisplayFrame(frame)
            statusBarHeight = frame.top
        }

        return statusBarHeight
    }

    fun dpToPx(context: Context, dp: Float): Float {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 makes a later truncation to Int round to the nearest pixel: 3 dp at density
        // 2.75 gives 8.25 + 0.5 = 8.75, which truncates to 8, while 3.2 dp gives 8.8 + 0.5 = 9.3,
        // which truncates to 9.
        return dp * scale + 0.5f
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun styleDialogButtons(context: Context, dialog: AlertDialog) {
        // getButton returns null for a button the dialog does not have, hence the nullable types
        // and safe calls.
        val btnPositive: Button? = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val btnNegative: Button? = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val btnNeutral: Button? = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        // The single-argument setTextAppearance exists only from API 23; older versions need the
        // Context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnPositive?.setTextAppearance(R.style.DialogButton)
            btnNegative?.setTextAppearance(R.style.DialogButton)
            btnNeutral?.setTextAppearance(R.style.DialogButton)
        } else {
            btnPositive?.setTextAppearance(context, R.style.DialogButton)
            btnNegative?.setTextAppearance(context, R.style.DialogButton)
            btnNeutral?.setTextAppearance(context, R.style.DialogButton)
        }
    }

    // Icon View (click background)
    fun setRippleBackground(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val colorStateList = AppCompatResources.getColorStateList(view.context, R.color.icon_bg_click)
            val drawable = RippleDrawable(colorStateList, null, null)
            view.setBackground(drawable)
        } else {
            view.background = ContextCompat.getDrawable(view.context, DrawableResources.icon_bg_selector)
        }
    }

    fun setTranslucentStatus(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = activity.window
            val winParams = window.attributes
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits
            window.attributes = winParams
        }
    }

}

/*
 * A step row for the VPN connecting dialog that shows either an icon or a spinning progress bar
 * beside a line of text. Each constructor inflates the child layout and keeps its three views in
 * ChildViews. setContent fills the icon and text and then applies a status. setStatus switches the
 * row between hidden, loading and plain-icon looks.
 */
package com.valtavo.logic.core.pages.dialogs

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixrenix.fast.vpn.tool.R

class VPNConnectingStepText : LinearLayout {
    /**
     * Set by inflateViews during construction, so it is non-null for any call made after a
     * constructor returns.
     */
    private var childViews: ChildViews? = null

    constructor(context: Context) : super(context) {
        inflateViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateViews(context)
    }

    private fun inflateViews(context: Context) {
        // 加载自定义布局文件

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null root drops the layout root's own parameters, which is why
        // MATCH_PARENT width and WRAP_CONTENT height are set explicitly before addView.
        val stepItemViews = inflater.inflate(
            R.layout.layout_vpn_connecting_step_text,
            null
        )
        val icon = stepItemViews.findViewById<ImageView>(R.id.iv_step_icon)
        val progressBar = stepItemViews.findViewById<ProgressBar>(R.id.pb_step_progress)
        val text = stepItemViews.findViewById<TextView>(R.id.tv_step_text)

        childViews = ChildViews(icon, progressBar, text)

        stepItemViews.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(stepItemViews)

        // BlendModeColorFilter needs API 29, so older versions use the deprecated PorterDuff
        // filter with MULTIPLY rather than SRC_ATOP. Both tint the spinner with the normal step
        // text color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            childViews?.pb_step_progress?.indeterminateDrawable?.let { progressDrawable ->
                val color = ContextCompat.getColor(context, R.color.vpn_connecting_dialog_step_text_font_color)
                progressDrawable.setColorFilter(BlendModeColorFilter(color,BlendMode.SRC_ATOP))
            }
        } else {
            //noinspection deprecation
            childViews?.pb_step_progress?.indeterminateDrawable?.setColorFilter(
                ContextCompat.getColor(context, R.color.vpn_connecting_dialog_step_text_font_color), PorterDuff.Mode.MULTIPLY
            )
        }
        // New rows start in SHOW, with the icon visible, the spinner gone and the normal text
        // color.
        setStatus(StepStatus.SHOW)
    }

    /**
     * Icon and text are applied before the status, so the row already has its content when it
     * becomes visible.
     */
    fun setContent(statusTypes: StepStatus, iconRes: Int, text: String) {
        childViews?.iv_step_icon?.setImageResource(iconRes)
        childViews?.tv_step_text?.text = text
        setStatus(statusTypes)
    }

    fun setStatus(statusTypes: StepStatus) {
        when (statusTypes) {
            // HIDING touches only the row's visibility. PROGRESS and SHOW each reset the icon,
            // spinner and text color, so nothing from an earlier state carries over.
            StepStatus.HIDING -> {
                this.visibility = GONE
            }
            StepStatus.PROGRESS -> {
                this.visibility = VISIBLE

                childViews?.iv_step_icon?.visibility = GONE
                childViews?.pb_step_progress?.visibility = VISIBLE
                childViews?.tv_step_text?.setTextColor(ContextCompat.getColor(context, R.color.vpn_connecting_dialog_step_text_font_loading_color))
            }
            StepStatus.SHOW -> {
                this.visibility = VISIBLE

                childViews?.iv_step_icon?.visibility = VISIBLE
                childViews?.pb_step_progress?.visibility = GONE
                childViews?.tv_step_text?.setTextColor(ContextCompat.getColor(context, R.color.vpn_connecting_dialog_step_text_font_color))
            }
        }
    }

    data class ChildViews(
        val iv_step_icon: ImageView,
        val pb_step_progress: ProgressBar,
        val tv_step_text: TextView
    )

    enum class StepStatus(value: Int) {
        HIDING(0),
        PROGRESS(1),
        SHOW(2)
    }
}

/*
 * An image view that never takes part in touch handling: dispatchTouchEvent returns false for
 * every event, so its parent treats each touch on it as unhandled.
 */
package com.ixrenix.fast.vpn.tool.pages.home.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class HomeImageView : AppCompatImageView {

    constructor(context: Context)
            : super(context)

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 不处理任何触摸事件
        return false
    }
}

package com.valtavo.logic.core.pages.home

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.base.DialogDismissLifecycleObserver

/**
 * Adds to the swipe-back behaviour of BaseSwipeBackActivity only a page-wide loading dialog.
 */
abstract class HomeBaseActivity : BaseSwipeBackActivity() {

    private var loadingDialog: Dialog? = null

    /**
     * true shows the loading dialog (once, while none is showing); false dismisses it.
     */
    fun setLoading(loading: Boolean) {
        if (!loading) {
            loadingDialog?.dismiss()
            loadingDialog = null
            return
        }
        if (loadingDialog?.isShowing == true || isFinishing || isDestroyed) return
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.layout_click_loading)
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
        dialog.show()
        loadingDialog = dialog
    }
}

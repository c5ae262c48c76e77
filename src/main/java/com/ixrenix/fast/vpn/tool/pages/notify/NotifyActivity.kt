/*
 * Shows a notification fragment inside a swipe-back screen. initPage keeps any NotifyFragment
 * already in fl_root_layout and adds a new one only when none is found, so recreation does not
 * stack duplicates.
 */
package com.ixrenix.fast.vpn.tool.pages.notify

import android.os.Bundle
import app.support.AppUtils2
import app.support.LogFileWriter
import app.ui.notify.NotifyFragment
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class NotifyActivity : BaseSwipeBackActivity() {
    private var fragment: NotifyFragment? = null

    override val layoutRes: Int?
        get() = R.layout.activity_main_coin

    override fun initPage(state: Bundle?) {
        fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? NotifyFragment
        LogFileWriter.appendLog("load NotifyFragment")
        if (fragment == null) {
            fragment = NotifyFragment().apply {
                AppUtils2.addFragment(supportFragmentManager, this, R.id.fl_root_layout)
            }
        }
    }
}

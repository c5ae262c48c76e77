/*
 * Shows a log fragment inside a swipe-back screen. initPage keeps any ShowLogFragment already in
 * fl_root_layout and adds a new one only when none is found, so recreation does not stack
 * duplicates.
 */
package com.ixrenix.fast.vpn.tool.pages.log

import android.os.Bundle
import app.support.AppUtils2
import app.support.LogFileWriter
import app.ui.log.ShowLogFragment
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class ShowLogMsgActivity : BaseSwipeBackActivity() {
    private var fragment: ShowLogFragment? = null

    override val layoutRes: Int?
        get() = R.layout.activity_main_coin

    override fun initPage(state: Bundle?) {
        fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? ShowLogFragment
        LogFileWriter.appendLog("load ShowLogMsgFragment")
        if (fragment == null) {
            fragment = ShowLogFragment().apply {
                AppUtils2.addFragment(supportFragmentManager, this, R.id.fl_root_layout)
            }
        }
    }
}

/*
 * Hosts a line-selection fragment in a swipe-back screen and forwards later intents to it.
 * initPage reuses the fragment already in fl_root_layout or adds a new one, so onNewIntentHandled
 * can reach a fragment only after initPage has run. The toolbar home button restarts HomeActivity
 * as a fresh task.
 */
package com.ixrenix.fast.vpn.tool.pages.line

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.support.AppUtils2
import app.support.LogFileWriter
import app.ui.selectline.LineSelectFragment
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.home.HomeActivity
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class SelectLineActivity : BaseSwipeBackActivity() {
    private var fragment: LineSelectFragment? = null

    override val layoutRes: Int?
        get() = R.layout.activity_main_coin

    override fun initPage(state: Bundle?) {
        // Looking in the container first keeps a recreated activity from stacking a second
        // fragment on top of the one the fragment manager restored.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? LineSelectFragment
        LogFileWriter.appendLog("load SelectLineFragment")
        if (fragment == null) {
            fragment = LineSelectFragment().apply {
                AppUtils2.addFragment(supportFragmentManager, this, R.id.fl_root_layout)
            }
        }
    }


    override fun onNewIntentHandled(intent: Intent?) {
        super.onNewIntentHandled(intent)
        // If no fragment was found or added yet, the intent is dropped without error.
        fragment?.handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val upIntent = Intent(this, HomeActivity::class.java)
                // CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // The launch is skipped when nothing resolves the intent, and the superclass
                // result is returned in every case, even after a launch.
                if (upIntent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(upIntent)
                    } catch (ex: Exception) {
                        LogFileWriter.appendLog("startActivity Unexpected Exception caught: $ex")
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}

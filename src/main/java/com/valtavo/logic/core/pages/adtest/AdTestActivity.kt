/*
 * Hosts one AdTestFragment in fl_root_layout and hands each newly delivered intent to it, through
 * overrides of BaseSwipeBackActivity hooks.
 */
package com.valtavo.logic.core.pages.adtest

import android.content.Intent
import android.os.Bundle
import com.ixrenix.fast.vpn.tool.R
import app.support.AppUtils2
import app.ui.adtest.AdTestFragment
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class AdTestActivity : BaseSwipeBackActivity() {

    private var adTestFragment: AdTestFragment? = null

    override fun initPage(savedInstanceState: Bundle?) {
        // 复用已有的Fragment,没有则新建并添加
        this.adTestFragment = (supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? AdTestFragment)
                ?: run {
                    val newTestFragment = AdTestFragment()
                    AppUtils2.addFragment(supportFragmentManager, newTestFragment, R.id.fl_root_layout)
                    newTestFragment
                }
    }

    override fun onNewIntentHandled(intent: Intent?) {
        super.onNewIntentHandled(intent)
        // The safe call makes an intent that arrives before initPage has set the fragment do
        // nothing.
        adTestFragment?.handleIntent(intent)
    }

    /**
     * Supplies the layout that must contain fl_root_layout, the container that initPage looks up
     * and fills.
     */
    override val layoutRes: Int? get() = R.layout.activity_ad_test
}

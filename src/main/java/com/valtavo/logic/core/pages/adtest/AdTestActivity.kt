package com.valtavo.logic.core.pages.adtest

import android.content.Intent
import android.os.Bundle
import app.resources.IdRes
import app.resources.LayoutIds
import app.support.AppUtils2
import app.ui.adtest.AdTestFragment
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class AdTestActivity : BaseSwipeBackActivity() {

    private var adTestFragment: AdTestFragment? = null

    override fun initPage(savedInstanceState: Bundle?) {
        // 复用已有的Fragment,没有则新建并添加
        this.adTestFragment = (supportFragmentManager.findFragmentById(IdRes.fl_root_layout) as? AdTestFragment)
                ?: run {
                    val newTestFragment = AdTestFragment()
                    AppUtils2.addFragment(supportFragmentManager, newTestFragment, IdRes.fl_root_layout)
                    newTestFragment
                }
    }

    override fun onNewIntentHandled(intent: Intent?) {
        super.onNewIntentHandled(intent)
        // Does nothing if initPage has not run yet, because adTestFragment is still null.
        adTestFragment?.handleIntent(intent)
    }

    override val layoutRes: Int? get() = LayoutIds.activity_ad_test
}

/*
 * Hosts a single FunTestFragment in fl_root_layout and passes each new intent the activity handles
 * on to it.
 */
package com.valtavo.logic.core.pages.funtest

import android.content.Intent
import android.os.Bundle
import app.host.main.core.R
import app.funtest.FunTestFragment
import app.support.AppUtils2
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

/**
 * 娱乐页容器 Activity
 */
class FunTestActivity : BaseSwipeBackActivity() {

    private var fragment: FunTestFragment? = null

    override val layoutRes: Int? get() = R.layout.activity_fun_test

    override fun initPage(savedInstanceState: Bundle?) {
        // After recreation the FragmentManager restores the fragment, so it is looked up first and
        // a new one is added only when none exists, which avoids a duplicate.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout) as? FunTestFragment
        if (fragment == null) {
            fragment = FunTestFragment()
            AppUtils2.addFragment(supportFragmentManager, fragment!!, R.id.fl_root_layout)
        }
    }

    override fun onNewIntentHandled(intent: Intent?) {
        super.onNewIntentHandled(intent)
        fragment?.handleIntent(intent)
    }
}

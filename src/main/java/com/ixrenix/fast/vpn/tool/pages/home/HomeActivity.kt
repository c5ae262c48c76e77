/*
 * Hosts one HomeFragment in the fl_root_layout container and passes base-activity callbacks on to
 * it. initPage reuses whatever HomeFragment the fragment manager already holds there, creating and
 * adding a new one only when none is found. Ad-free unlock and new-intent callbacks run the base
 * behavior first, then reach the fragment if present.
 */
package com.ixrenix.fast.vpn.tool.pages.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.analytics.connect.HomeFragment
import app.support.AppUtils2
import app.support.LogFileWriter
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.pages.home.HomeBaseActivity

class HomeActivity : HomeBaseActivity() {
    override val layoutRes: Int? get() {
        return R.layout.activity_main_coin
    }

    private var homeFragment: HomeFragment? = null

    override fun initPage(savedInstanceState: Bundle?) {
        setLoading(false)
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_root_layout)
        // A fragment of another type in the container yields null here, which leads to a new
        // HomeFragment being added.
        this.homeFragment = fragment as? HomeFragment
        LogFileWriter.appendLog("load HomeFragment")
        if (homeFragment == null) {
            homeFragment = HomeFragment()
            AppUtils2.addFragment(supportFragmentManager, homeFragment!!, R.id.fl_root_layout)
        }
    }

    override fun onAdFreeUnlocked() {
        super.onAdFreeUnlocked()
        homeFragment?.initProxyService()
    }

    override fun onNewIntentHandled(intent: Intent?) {
        super.onNewIntentHandled(intent)
        homeFragment?.handleIntent(intent)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}

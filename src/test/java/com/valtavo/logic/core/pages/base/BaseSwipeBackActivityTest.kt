/*
 * Checks the base page's dialogs through HomeActivity, logged in via ApiServerRule. The
 * application's private mFreeAppConfig field is reached by reflection, so one test can swap in a
 * copy of the config with the support flag on; reset writes the saved config back. Reset also
 * closes the pages and removes the register timer key. The tests check that the API and upgrade
 * dialogs show one at a time and open their URLs, and that the loading dialog closes on an empty
 * stream. They also check that the -12 error dialog retries and offers support, while other codes
 * return false to the caller.
 */
package com.valtavo.logic.core.pages.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ApiServerRule
import app.core.LoadingDialogs
import io.reactivex.rxjava3.core.Observable
import app.api.model.BaseResponse
import app.api.model.DialogResponse
import app.pages.dialog.RetryCallback
import com.google.gson.Gson
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.home.HomeActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.BaseException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The base page's dialogs on HomeActivity: the API dialog, the upgrade dialog, the -12 error dialog and its support. */
@RunWith(RobolectricTestRunner::class)
class BaseSwipeBackActivityTest {
    @get:Rule
    val api = ApiServerRule()
    private val app = ADFreeBaseApplication.INSTANCE
    /**
     * Made accessible once per test instance. The config read on the next line, at construction,
     * is what reset restores through this field.
     */
    private val configField = app.javaClass.getDeclaredField("mFreeAppConfig").apply { isAccessible = true }
    private val config = app.config

    @After
    fun reset() {
        api.closePages()
        configField.set(app, config)
        ADFreeBaseApplication.MK.remove("APP_ACCOUNT_REGISTER_TIMER")
    }

    /**
     * Twenty idle passes, each followed by a 5 ms sleep for work off the main thread.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    private fun open(): HomeActivity {
        api.login()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().also { api.pages += it; idle() }.get()
    }

    /**
     * Registers a handler activity in another package for the intent, so a lookup for that intent
     * finds a target.
     */
    private fun resolves(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Other" } })

    @Test
    fun apiDialogShowsOneAtATimeAndItsButtonOpensTheUrl() {
        val url = "https://page.invalid/api"
        resolves(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        val activity = open()
        val info = Gson().fromJson("""{"icon":1,"desc":"Welcome","buttons":[{"text":"Open","url":"$url"},{"text":"Later","url":""}]}""",
            DialogResponse.DialogInfo::class.java)
        activity.showApiDialog(info)
        val dialog = ShadowDialog.getLatestDialog()
        // Showing the same info a second time keeps the first dialog, so the latest dialog is
        // still the same instance.
        activity.showApiDialog(info)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        assertEquals("Welcome", dialog.findViewById<TextView>(R.id.api_dialog_content).text.toString())
        // Of the two buttons in the JSON, "Later" is on the left button and "Open" on the right
        // button, whose click opens the URL.
        assertEquals("Later", dialog.findViewById<Button>(R.id.left_button).text.toString())
        dialog.findViewById<Button>(R.id.right_button).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        idle()
        // A dialog with no buttons still has a right button that closes it. It is a new dialog
        // because the first one was dismissed.
        activity.showApiDialog(Gson().fromJson("""{"desc":"No buttons","buttons":[]}""", DialogResponse.DialogInfo::class.java))
        val noButtons = ShadowDialog.getLatestDialog()
        assertTrue(noButtons !== dialog)
        noButtons.findViewById<Button>(R.id.right_button).performClick()
        assertFalse(noButtons.isShowing)
    }

    @Test
    fun upgradeErrorShowsTheUpgradeDialogWhichOpensTheDownload() {
        val url = "https://page.invalid/app.apk"
        resolves(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        val activity = open()
        val info = Gson().fromJson("""{"desc":"Too old","button":"Upgrade","url":"$url"}""", BaseResponse.UpgradeInfo::class.java)
        // A true result means the base page took the error itself and showed the dialog.
        assertTrue(activity.handleError(APIUpgradeException(426, 35, info), false, null, null))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        activity.handleError(APIUpgradeException(426, 35, info), false, null, null)
        assertTrue(ShadowDialog.getLatestDialog() === dialog) // one at a time
        assertEquals("Too old", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The upgrade button is the negative one. After idling, its click starts the view intent
        // for the download URL.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply { assertEquals("Upgrade", text.toString()) }.performClick()
        idle()
        assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun loadingDialogClosesWhenTheStreamEndsWithoutAValue() {
        open()
        // An empty stream completes with no value, yet the transformer still has to dismiss the
        // loading dialog it showed.
        Observable.empty<Int>().compose(LoadingDialogs.dialogTransformer()).subscribe()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun blockedErrorDialogRetriesAfterTheAgentReset() {
        val activity = open()
        var retried = false
        assertTrue(activity.handleError(BaseException(-12, "Blocked"), true, null, object : RetryCallback {
            override fun onRetry() { retried = true }
        }))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Blocked", dialog.findViewById<TextView>(R.id.content).text.toString())
        dialog.findViewById<View>(R.id.right_btn).performClick()
        // Up to 100 rounds of idling wait for the retry, which comes only after the reset that the
        // click starts.
        repeat(100) { if (!retried) idle() }
        assertTrue(retried)
        assertFalse(activity.handleError(BaseException(5, "Other"), false, null, null)) // left to the caller
    }

    @Test
    fun supportFromTheErrorDialogOpensIntercomWhenTheConfigAllows() {
        configField.set(app, config.copy(is_support_intercom = true))
        resolves(Intent(Intent.ACTION_SEND).setType("text/plain"))
        val activity = open()
        // Sets the register time to four days, 4 * 24 * 3600 = 345,600 s, before now in epoch
        // seconds.
        ADFreeBaseApplication.MK.encode("APP_ACCOUNT_REGISTER_TIMER", System.currentTimeMillis() / 1000 - 4 * 24 * 3600)
        activity.handleError(BaseException(-12, "Blocked"), true, null, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.left_btn).performClick()
        // Support is detected by a log line starting with displayMessenger under that tag, and no
        // mail intent is started.
        assertTrue(ShadowLog.getLogsForTag("Intercom").any { it.msg.startsWith("displayMessenger") })
        assertEquals(null, shadowOf(activity).nextStartedActivity) // no mail
    }
}

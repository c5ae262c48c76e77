/*
 * Opens the developer page after a login and drives its buttons. It checks the soft info text, the
 * remote-config toggle, writing and clearing the log file, and three kinds of upload the server
 * receives. Button jobs end with a snackbar, so click() counts that text in the window before and
 * after and waits for one more. The toggle test leaves the remote-config key set, so @After
 * removes it along with the open pages.
 */
package app.funtest

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ApiServerRule
import app.account.usecase.RefreshTokenUseCase
import app.core.ServiceLocator
import app.support.LogFileWriter
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.pages.funtest.FunTestActivity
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

/** The developer page against the API server: soft info, the remote-config toggle, log writes, the three uploads, clear logs. */
@RunWith(RobolectricTestRunner::class)
class FunTestFragmentTest {
    @get:Rule
    val api = ApiServerRule()
    /**
     * This key is flipped by the toggle test and removed after each test.
     */
    private val key = "KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG"


    @After
    fun reset() {
        api.closePages()
        ADFreeBaseApplication.MK.remove(key)
    }

    private lateinit var activity: FunTestActivity

    private fun open() {
        api.login()
        activity = Robolectric.buildActivity(FunTestActivity::class.java).setup().also { api.pages += it }.get()
        // idleUntil is a do-while, so a check of true still runs exactly one idle round with its
        // 10 ms sleep.
        idleUntil { true }
    }

    private fun idleUntil(check: () -> Boolean) {
        var rounds = 0
        // The body runs before the first check, then repeats until the check holds or about 500
        // rounds have run, roughly 5 s of sleeps.
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } while (!check() && rounds++ < 500)
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /** Clicks a button and waits for the snackbar the job ends with. */
    private fun click(id: Int, result: String) {
        fun count() = texts(activity.window.decorView).count { it == result }
        // Counting before the click means a snackbar left from an earlier job cannot satisfy the
        // wait. For example, 1 before must become 2.
        val before = count()
        activity.findViewById<View>(id).performClick()
        idleUntil { count() > before }
        // On failure, the message lists every text in the window.
        assertEquals(texts(activity.window.decorView).toString(), before + 1, count())
    }

    @Test
    fun softInfoShowsTheAccountAndTheToggleFlipsRemoteConfig() {
        open()
        val info = activity.findViewById<TextView>(R.id.tv_soft_info)
        assertTrue(info.text.contains("\"GID\": ${ADFreeBaseApplication.INSTANCE.gid}"))
        assertTrue(info.text.contains("\"IsSupportFirebaseRemoteConfig\": true"))
        activity.findViewById<View>(R.id.btn_control_remote_config).performClick()
        // The default is true, so reading false shows the click stored false.
        assertFalse(ADFreeBaseApplication.MK.getBoolean(key, true))
        // The info text is read without idling, so it must update within the click.
        assertTrue(info.text.contains("\"IsSupportFirebaseRemoteConfig\": false"))
    }

    @Test
    fun writeALineThenClearTheLog() {
        open()
        click(R.id.btn_write_log_one_line, "write log success")
        // The snackbar can appear before the line is in the file, so the file is polled as well.
        idleUntil { LogFileWriter.readLogFile().contains("debug log") }
        assertTrue(LogFileWriter.readLogFile().contains("debug log"))
        click(R.id.btn_clear_log, "clear log success")
        idleUntil { !LogFileWriter.readLogFile().contains("debug log") }
        assertFalse(LogFileWriter.readLogFile().contains("debug log"))
    }

    /** A forced upload first (it keeps the log) leaves the uploads free for the page's buttons. */
    @Test
    fun theThreeUploadsLandOnTheServer() {
        open()
        ApiServerRule.awaitLog("fun test marker")
        ApiServerRule.await(ServiceLocator.getInstance().refreshTokenUseCase.execute(RefreshTokenUseCase.RefreshRequest(true))).assertNoErrors()
        click(R.id.btn_auto_upload_log_by_path, "auto upload log success")
        // The auto upload sends a single vpn_connect_error_log- file, and it contains the marker
        // written earlier.
        assertTrue(api.uploads("vpn_connect_error_log-").single().readText().contains("fun test marker"))
        click(R.id.btn_upload_log_by_path, "upload log success")
        // After the manual upload the server holds two manual- files.
        assertEquals(2, api.uploads("manual-").size)
        click(R.id.btn_catch_error, "upload log success")
        assertEquals(1, api.uploads("shell_log-").size)
    }
}

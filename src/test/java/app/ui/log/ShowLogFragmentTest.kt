/*
 * Writes a marker line to the app's local log through ApiServerRule, then opens the log page in
 * the rule's page list. It idles until the page has read the log and expects the marker in its
 * showLog text.
 */
package app.ui.log

import android.os.Looper
import android.widget.TextView
import app.ApiServerRule
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.log.ShowLogMsgActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The log page shows the app's local log. */
@RunWith(RobolectricTestRunner::class)
class ShowLogFragmentTest {
    @get:Rule
    val api = ApiServerRule()


    @Test
    fun showsTheLocalLog() {
        ApiServerRule.awaitLog("show log marker")
        val activity = Robolectric.buildActivity(ShowLogMsgActivity::class.java).setup().also { api.pages += it }.get()
        // Each idle is followed by a 5 ms sleep, which gives work off the main thread time to post
        // its result.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertTrue(activity.findViewById<TextView>(R.id.showLog).text.contains("show log marker"))
    }
}

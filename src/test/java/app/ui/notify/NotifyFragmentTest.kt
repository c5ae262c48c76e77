/*
 * Checks the notice page against the API server that ApiServerRule runs. Each test logs in through
 * the rule, builds NotifyActivity, adds it to the rule's page list so the rule can close it, and
 * idles until the list has loaded. One test expects two notices in order, opens the first one,
 * checks its dialog text and that its unread mark hides, then asks the use case for the unread
 * count. The other test starts a refresh through the fragment's listener and expects the spinner
 * on, then off, with two rows again.
 */
package app.ui.notify

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.account.usecase.GetNotifyListUseCase.NotifyListRequest
import app.core.ServiceLocator
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.notify.NotifyActivity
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

/** The notice page against the API server: the list, a notice's dialog and its read mark, pull to refresh. */
@RunWith(RobolectricTestRunner::class)
class NotifyFragmentTest {
    @get:Rule
    val api = ApiServerRule()


    /**
     * Fifty passes with 5 ms sleeps, about a quarter second of wall time, so that answers arriving
     * off the main thread get through the looper.
     */
    private fun idle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    private fun open(): NotifyActivity {
        api.login()
        return Robolectric.buildActivity(NotifyActivity::class.java).setup().also { api.pages += it }.get().also { idle() }
    }

    /**
     * Returns the RecyclerView's current child views, which are the laid-out rows and not the
     * adapter's item count.
     */
    private fun rows(activity: NotifyActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_notify)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun listsNoticesAndAClickShowsItsDialogAndMarksItRead() {
        val activity = open()
        val rows = rows(activity)
        assertEquals(listOf("Welcome", "Service notice"), rows.map { it.findViewById<TextView>(R.id.tv_notify_type).text.toString() })
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.img_is_read).visibility)

        rows[0].performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Welcome", dialog.findViewById<TextView>(R.id.tv_notify_title).text.toString())
        assertEquals("Thanks for installing.", dialog.findViewById<TextView>(R.id.tv_notify_desc).text.toString())
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.img_is_read).visibility)
        dialog.findViewById<View>(R.id.img_close).performClick()
        assertFalse(dialog.isShowing)
        // After one of the two notices has been read, the awaited use case should report exactly
        // one unread notice in its single result.
        assertEquals(1, await(ServiceLocator.getInstance().getNotifyListUseCase.execute(NotifyListRequest(false))).values().single().unreadCount)
    }

    @Test
    fun pullToRefreshReloadsAndStopsTheSpinner() {
        val activity = open()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_notify_list)
        (activity.supportFragmentManager.fragments.single { it is NotifyFragment } as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(refresh.isRefreshing)
        idle()
        assertFalse(refresh.isRefreshing)
        assertEquals(2, rows(activity).size)
    }
}

/*
 * Tests the line page with a session logged in through ApiServerRule. The line area and stream
 * mode are read from the config when each test instance is created. After each test they are
 * written back, the pages are closed and the proxy is forced to STOPPED, so no line or VPN state
 * leaks into the next test. The list is expected to hold an auto row plus three country rows from
 * the server. Picking a row changes the area, unless a connection is under way; in that case the
 * conflict tip shows instead.
 */
package app.ui.selectline

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ApiServerRule
import app.core.DynamicConfigManager
import app.vpn.gid.CountryLookup
import app.vpn.proxy.ProxyServiceManager
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.line.SelectLineActivity
import com.valtavo.logic.core.bean.VPNStatus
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
import org.robolectric.fakes.RoboMenuItem

/** The line page against the API server: the list, picking a line, the conflict tip, pull to refresh, the mode. */
@RunWith(RobolectricTestRunner::class)
class LineSelectFragmentTest {
    @get:Rule
    val api = ApiServerRule()
    /**
     * These are captured at construction, before any test changes them, so that reset can restore
     * them.
     */
    private val config = DynamicConfigManager.getInstance()
    private val area = config.getLineArea()
    private val global = config.isGlobalStreamMode()


    @After
    fun reset() {
        api.closePages()
        // Forcing STOPPED keeps a test that left the manager CONNECTING from sending the next
        // test's pick down the conflict path.
        ProxyServiceManager.getInstance().transitionTo("test", VPNStatus.STOPPED)
        config.setLineArea(area, false)
        config.setGlobalStreamMode(global, false)
    }

    private fun idle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    private fun open(): SelectLineActivity {
        api.login()
        return Robolectric.buildActivity(SelectLineActivity::class.java).setup().also { api.pages += it }.get().also { idle() }
    }

    private fun rows(activity: SelectLineActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.select_line_rv)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.country_line_name).text.toString()

    /**
     * Collects the text of every TextView in the tree, depth first, without looking at visibility.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun listsTheServerLinesAndPicksOne() {
        // Starting from area "00" makes picking a country row an actual change of the stored area.
        config.setLineArea("00", false)
        val activity = open()
        val rows = rows(activity)
        assertEquals(4, rows.size)
        assertEquals(activity.getString(R.string.loc_title_auto), name(rows[0]))
        // Names are compared as sets because the server's order is not assumed. Each name is the
        // localized country name put into the loc_title_country format.
        val names = listOf("us", "de", "jp").map { String.format(activity.getString(R.string.loc_title_country), CountryLookup.getCountryName(activity, it)) }
        assertEquals(names.toSet(), rows.drop(1).map(::name).toSet())

        rows[1].performClick()
        idle()
        // The clicked row's name is mapped back to its code by its index in names. For example, if
        // row 1 shows the name built for "de", index 1 gives "de".
        assertEquals(listOf("us", "de", "jp")[names.indexOf(name(rows[1]))], config.getLineArea())
    }

    @Test
    fun pickWhileConnectingShowsTheConflictTipAndKeepsTheLine() {
        config.setLineArea("00", false)
        val activity = open()
        // The state becomes CONNECTING only after the page has loaded, so only the click sees it.
        ProxyServiceManager.getInstance().transitionTo("test", VPNStatus.CONNECTING)
        rows(activity)[1].performClick()
        idle()
        assertEquals("00", config.getLineArea())
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.dialog_desc_conflict)))
    }

    @Test
    fun upGoesHomeInAClearedTask() {
        val activity = open()
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val flags = shadowOf(activity).nextStartedActivity.flags
        // Only the two task flags are masked out, so any other flags on the home intent don't
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun pullToRefreshReloadsAndStopsTheSpinner() {
        val activity = open()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.select_line_refresh)
        val fragment = activity.supportFragmentManager.fragments.single { it is LineSelectFragment } as SwipeRefreshLayout.OnRefreshListener
        fragment.onRefresh()
        assertTrue(refresh.isRefreshing)
        idle()
        assertFalse(refresh.isRefreshing)
        assertEquals(4, rows(activity).size)
    }

    @Test
    fun smartAndGlobalLabelsSwitchTheMode() {
        config.setGlobalStreamMode(false, false)
        val activity = open()
        // Each click is checked at once with no idling, so the mode has to change synchronously
        // inside the click handler.
        activity.findViewById<View>(R.id.global_speed).performClick()
        assertTrue(config.isGlobalStreamMode())
        activity.findViewById<View>(R.id.smart_stream).performClick()
        assertFalse(config.isGlobalStreamMode())
    }
}

package app.start

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import apiserver.ApiServer
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.guide.HotGuideActivity
import com.ixrenix.fast.vpn.tool.pages.home.HomeActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: runs the app from its launcher against the API server stand-in, lets it go on by itself,
 * prints each screen's visible text and writes target/screens/NN-<Activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
open class AppStart {
    companion object {
        private lateinit var server: ApiServer
        private var shots = 0

        @BeforeClass @JvmStatic fun startServer() {
            // Old screenshots are removed, so the numbering matches this run only.
            File("target/screens").deleteRecursively()
            // Port 0 takes any free port, and uploads are written under target/uploads.
            server = ApiServer.start(0, File("target/uploads"))
            // The port actually taken goes into the property, so the app's requests reach this
            // server.
            System.setProperty("falconapi.base", "http://127.0.0.1:${server.port()}")
        }

        @AfterClass @JvmStatic fun stopServer() = server.stop()

        /** Idles the main looper (timers included) until [done], at most [ms] of clock time. */
        fun idleUntil(ms: Int = 5000, done: () -> Boolean): Boolean {
            // A 5000 ms budget gives 500 rounds, each 10 ms of clock plus a 10 ms sleep. The last
            // done() counts a condition met after the final round.
            repeat(ms / 10) {
                if (done()) return true
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10)
            }
            return done()
        }

        /** Prints the visible text of [a]'s window and of a dialog over it, and writes its PNG. */
        fun screen(a: Activity, dialog: android.app.Dialog? = null): List<String> {
            val texts = ArrayList<String>()
            val views = listOfNotNull(a.window.decorView, dialog?.window?.decorView)
            views.forEach { collect(it, texts) }
            println("=== screen ${a.javaClass.simpleName}: ${texts.joinToString(" | ")}")
            val b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            views.forEachIndexed { i, v ->
                if (i == 0 || v.width == 0) {
                    v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, if (i == 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST))
                    v.layout(0, 0, v.measuredWidth, v.measuredHeight)
                }
                // Dialogs are centred, so a 400 x 300 dialog is drawn at (40, 250).
                c.save(); if (i > 0) c.translate((480 - v.width) / 2f, (800 - v.height) / 2f); v.draw(c); c.restore()
            }
            File("target/screens").mkdirs()
            // shots counts across the whole class, so files run 01, 02 and on in the order screens
            // are taken.
            FileOutputStream("target/screens/%02d-%s.png".format(++shots, a.javaClass.simpleName)).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return texts
        }

        private fun collect(v: View, out: MutableList<String>) {
            // Hidden views are skipped together with their children.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
        }

        /** The device's Android id, which every real device has (Robolectric's has none). */
        fun deviceId() = android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c")

        /** Builds the activity [intent] names, as the system would on a start. */
        @Suppress("UNCHECKED_CAST")
        fun build(intent: Intent): ActivityController<Activity> =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    @Test
    fun startsFromLauncherToHomeThenWarmStart() {
        val app = RuntimeEnvironment.getApplication()
        deviceId()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var current = build(launch)
        val seen = ArrayList<String>()
        var dialogs = 0
        // Follow the app: each started activity is built; the one it replaced stops (NEW_TASK|CLEAR_TASK).
        // Every dialog shown on the way (the loading dialog of the login) is a screen of its own.
        while (current.get() !is HomeActivity) {
            seen.add(current.get().javaClass.simpleName)
            screen(current.get())
            var next: Intent? = null
            var shown: android.app.Dialog? = null
            assertTrue("stuck on ${current.get().javaClass.simpleName}", idleUntil {
                // shown holds the dialog already captured. A dialog is screened only once, not
                // again on each later round.
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== shown }?.let { shown = it; dialogs++; screen(current.get(), it) }
                next = shadowOf(app).nextStartedActivity; next != null
            })
            val previous = current
            current = build(next!!)
            previous.pause().stop().destroy()
            // Five or more pages before home fail the test, so a loop between pages cannot run
            // forever.
            assertTrue(seen.size < 5)
        }
        // This only lets 1 s of clock pass, since the condition is never met.
        idleUntil(1000) { false }
        screen(current.get())
        // Only the guide page comes before home.
        assertEquals(listOf("GuideActivity"), seen)
        assertTrue("the loading dialog of the login", dialogs >= 1)

        // The pages of the home page's drawer, each opened by a click, shown, then closed (back).
        for (id in listOf(R.id.select_line, R.id.linear_notification, R.id.upload_log)) {
            current.get().findViewById<View>(id).performClick()
            val page = build(shadowOf(app).nextStartedActivity!!)
            idleUntil(1500) { false }
            screen(page.get())
            page.pause().stop().destroy()
        }
        current.get().findViewById<View>(R.id.rate_app).performClick()
        val rating = ShadowDialog.getLatestDialog()
        assertTrue(rating.isShowing)
        screen(current.get(), rating)
        rating.dismiss()

        // Background, then foreground again: the warm start page runs its ad step and hands back.
        current.pause().stop()
        current.restart().resume()
        var hot: Intent? = null
        assertTrue(idleUntil(2000) { hot = shadowOf(app).nextStartedActivity; hot != null })
        assertEquals(HotGuideActivity::class.java.name, hot!!.component!!.className)
        val warm = build(hot)
        screen(warm.get())
        assertTrue(idleUntil { warm.get().isFinishing })
        // The warm start page must finish itself with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(warm.get()).resultCode)
        screen(current.get())
    }

    @Test
    fun loginFailureDialogRetriesOnceServerIsUp() {
        val app = RuntimeEnvironment.getApplication()
        deviceId()
        val port = server.port()
        // With the server stopped, the login fails. The port is kept so the server can come back
        // where the app's base points.
        server.stop()
        try {
            val guide = build(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            var dialog: AlertDialog? = null
            assertTrue(idleUntil { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true })
            val retry = dialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
            assertEquals(app.getString(R.string.dialog_btn_retry), retry.text.toString())
            screen(guide.get(), dialog)
            // No page starts while the login is failing.
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            // Restarting in finally leaves a server for later tests even if an assertion failed.
            server = ApiServer.start(port, File("target/uploads"))
        }
        // A retry once the server is back has to lead straight to home.
        ShadowDialog.getLatestDialog().let { (it as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(app).nextStartedActivity; next != null })
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
    }
}

/** The start as one of the tests: the normal test run picks up classes named *Test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppStart()

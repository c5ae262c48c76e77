/*
 * Drives RatingTipDialog with a listener that appends each submitted rating, reason and text to a
 * list. Five stars from the home drawer close the dialog and open the store page. Fewer stars show
 * five reasons that gate the submit button; the last reason, OTHER, adds a text field, and the
 * left button resets. Closing reports a rating only when a star was chosen. Views update through
 * main-looper posts, so each step idles before its checks.
 */
package app.rating.tip

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ApiServerRule
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.home.HomeActivity
import com.valtavo.logic.core.bean.RatingReasonTypes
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

/** The rating dialog: five stars go to the store, fewer ask for a reason (OTHER takes text); reset, submit, close. */
@RunWith(RobolectricTestRunner::class)
class RatingTipDialogTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * Every submit and every close that reports adds one entry, so comparing the whole list also
     * proves nothing else was reported.
     */
    private val submitted = mutableListOf<Triple<Int, RatingReasonTypes?, String>>()

    /**
     * Twenty rounds of idling with no sleep, since the dialog's updates stay on the main looper.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle() }

    private fun star(dialog: RatingTipDialog, n: Int) {
        (dialog.findViewById<ViewGroup>(R.id.rating_bar)).getChildAt(n - 1).performClick()
        idle()
    }

    private fun show(): RatingTipDialog {
        // Added to api.pages so the rule can close the activity after the test.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().also { api.pages += it }.get()
        return RatingTipDialog(activity).apply {
            setUp(object : RatingTipDialog.OnRatingSubmitListener {
                override fun onRatingSubmit(rating: Int, reasonType: RatingReasonTypes?, feedbackText: String) {
                    submitted += Triple(rating, reasonType, feedbackText)
                }
            })
            show()
            idle()
        }
    }

    private fun reasons(dialog: RatingTipDialog) = dialog.findViewById<RecyclerView>(R.id.reason_type_recycler_view)

    @Test
    fun fiveStarsFromTheHomeDrawerOpenTheStoreLink() {
        api.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { api.pages += it }.get()
        repeat(20) { idle(); Thread.sleep(5) }
        // The store link is built from the app's package name, and a handler is registered for it
        // so the view intent can start.
        val store = "https://play.google.com/store/apps/details?id=${home.packageName}"
        shadowOf(home.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        home.findViewById<View>(R.id.rate_app).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RatingTipDialog
        star(dialog, 5)
        // Five stars close the dialog at once, with no reason step.
        assertFalse(dialog.isShowing)
        assertEquals(store, shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun fewerStarsAskForAReasonOtherTakesTextResetClears() {
        val dialog = show()
        val submit = dialog.findViewById<View>(R.id.right_btn)
        star(dialog, 3)
        assertEquals(View.VISIBLE, reasons(dialog).visibility)
        // Three stars show the list with five reasons, and submit stays off until one is picked.
        assertEquals(5, reasons(dialog).childCount)
        assertFalse(submit.isEnabled)

        reasons(dialog).getChildAt(0).findViewById<View>(R.id.layout_reason_type).performClick()
        idle()
        assertTrue(submit.isEnabled)
        // The left button clears the choice: submit turns off and the list hides again.
        dialog.findViewById<View>(R.id.left_btn).performClick()
        idle()
        assertFalse(submit.isEnabled)
        assertEquals(View.GONE, reasons(dialog).visibility)

        star(dialog, 2)
        // Child 4 is the fifth reason, OTHER, which shows a text field once the looper is idled.
        reasons(dialog).getChildAt(4).findViewById<View>(R.id.layout_reason_type).performClick()
        idle()
        val text = reasons(dialog).getChildAt(4).findViewById<EditText>(R.id.reason_edit_text)
        assertEquals(View.VISIBLE, text.visibility)
        text.setText("too slow")
        submit.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(Triple(2, RatingReasonTypes.OTHER, "too slow")), submitted)
    }

    @Test
    fun otherSubmittedBeforeItsFieldIsShownHasNoText() {
        val dialog = show()
        star(dialog, 3)
        // Submitted without idling, so the OTHER field has not been shown and the text sent is
        // empty.
        reasons(dialog).getChildAt(4).findViewById<View>(R.id.layout_reason_type).performClick()
        dialog.findViewById<View>(R.id.right_btn).performClick()
        assertEquals(listOf(Triple(3, RatingReasonTypes.OTHER, "")), submitted)
    }

    @Test
    fun closeReportsAStartedRatingOnly() {
        val unrated = show()
        // No star was chosen, so closing adds nothing to submitted.
        unrated.findViewById<View>(R.id.close_layout).performClick()
        assertFalse(unrated.isShowing)
        val rated = show()
        star(rated, 4)
        rated.findViewById<View>(R.id.close_layout).performClick()
        // Both dialogs share the list, and its one entry is the 4-star close with no reason and
        // empty text.
        assertEquals(listOf(Triple(4, null as RatingReasonTypes?, "")), submitted)
    }
}

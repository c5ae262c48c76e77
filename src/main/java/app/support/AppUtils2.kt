/*
 * Small helpers for committing a fragment transaction and for starting an activity by class or by
 * a viewable URI.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object AppUtils2 {

    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
        // commit() runs the transaction asynchronously, and it throws if the manager's state has
        // already been saved.
        fragmentManager.beginTransaction().add(containerId, fragment).commit()
    }

    fun startActivity(context: Context, activityClass: Class<*>) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an activity.
        context.startActivity(Intent(context, activityClass))
    }

    /**
     * Opens the URI only when some activity resolves it; a failed start is logged, not thrown.
     */
    fun startActivity(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // When no activity resolves the URI, the call quietly does nothing.
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                LogFileWriter.appendLog("startActivity Unexpected Exception caught: $e")
            }
        }
    }
}

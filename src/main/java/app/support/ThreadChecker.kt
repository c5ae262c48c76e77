/*
 * Reports whether the caller runs off the main thread by comparing thread ids with the main
 * Looper's thread, logging an error in debug builds when it is on the main thread.
 */
package app.support

import android.os.Looper
import android.util.Log
import com.valtavo.logic.core.application.ADFreeBaseApplication

object ThreadChecker {

    fun isNotMainThread() : Boolean {
        val mainThread = Looper.getMainLooper().thread.id == Thread.currentThread().id
        if (mainThread && ADFreeBaseApplication.INSTANCE.isDebug()) {
            Log.e("222222222222222222222", "2222222222222222222222 ThreadCheckUtils mustNotMainThread")
        }

        return !mainThread
    }
}

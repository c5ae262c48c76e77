/*
 * Looks up the app's running processes through ActivityManager, either to test whether a given pid
 * and process name are listed or to find the name of the current process. Both return a negative
 * result when the system provides no process list.
 */
package app.support

import android.app.ActivityManager
import android.content.Context
import com.valtavo.logic.core.application.ADFreeBaseApplication

object ProcessUtils {
    fun isProcessRunning(pid: Int, pName: String): Boolean {
        val activityManager = ADFreeBaseApplication.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val processes = activityManager.runningAppProcesses ?: return false
        return processes.stream().filter { it.pid == pid && it.processName == pName }
            .findFirst().isPresent
    }

    fun getCurrentProcessName(): String? {
        val processId = android.os.Process.myPid()
        val activityManager = ADFreeBaseApplication.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val processes = activityManager.runningAppProcesses ?: return null
        val maybeCurrentProcess = processes.stream().filter { it.pid == processId }
            .findFirst()
        // Returns null when no process list is available but an empty string when the list lacks
        // the current pid.
        return if (maybeCurrentProcess.isPresent) maybeCurrentProcess.get().processName
        else ""
    }
}

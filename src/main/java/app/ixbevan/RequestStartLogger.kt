package app.ixbevan

import app.support.AppLog
import app.support.LogFileWriter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs that the API request named func was subscribed, to logcat and the log file.
 */
class RequestStartLogger(private val func: String) : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        // The disposable is only the signal; it is neither kept nor disposed here.
        val log = "IxbeVanTools call api:[start][$func]"
        AppLog.logInfo("IxbeVanTools", log)
        LogFileWriter.appendLog(log)
    }
}

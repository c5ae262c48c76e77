package app.ixbevan

import app.support.AppLog
import app.support.LogFileWriter
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs that the API request named func failed, to logcat and the log file.
 */
class RequestFailureLogger(private val func: String) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // The throwable's toString, its class name and message, goes into the line.
        val log = "IxbeVanTools call api:[failed][$func] $t"
        AppLog.logInfo("IxbeVanTools", log)
        LogFileWriter.appendLog(log)
    }
}

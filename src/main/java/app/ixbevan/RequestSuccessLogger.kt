package app.ixbevan

import app.support.AppLog
import app.support.LogFileWriter
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs that the API request named func delivered its response, to logcat and the log file.
 */
class RequestSuccessLogger(private val func: String) : Consumer<Any> {
    override fun accept(t: Any) {
        // Only the name is logged; the response itself never reaches the log.
        val log = "IxbeVanTools call api:[success][$func]"
        AppLog.logInfo("IxbeVanTools", log)
        LogFileWriter.appendLog(log)
    }
}

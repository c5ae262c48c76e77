package app.account.usecase

import android.text.TextUtils
import app.support.LogFileWriter
import w.d.c0.a.b.AndroidSchedulers
import w.d.c0.b.Observable
import w.d.c0.b.ObservableEmitter
import w.d.c0.c.Disposable
import w.d.c0.h.Schedulers

/**
 * Use case for reading the log file.
 *
 * This use case fetches the log data.
 */
class ReadLogUseCase  {

    class ReadLogRequest
    class ReadLogResult(val log: String)

    fun execute(requestValue: ReadLogRequest): Observable<ReadLogResult> {
        return Observable.d<ReadLogResult> { readLog(it) }
            .C(Schedulers.c())
            .x(AndroidSchedulers.b())
            .k { onSubscribed(it) }
            .j { onLogRead(it) }
            .h { onLogError(it) }
    }

    private fun readLog(emitter: ObservableEmitter<ReadLogResult>) {
        // A null file read is treated as empty.
        val readLog = LogFileWriter.readLogFile() ?: ""
        // Empty content is reported as an error, so subscribers never receive an empty log.
        if (!TextUtils.isEmpty(readLog)) {
            emitter.d(ReadLogResult(readLog))
            emitter.b()
        } else {
            emitter.a(Exception("readLog is empty"))
            emitter.b()
        }
    }

    // Hook methods for the stream.

    private fun onSubscribed(it: Disposable?) {
    }

    private fun onLogRead(it: ReadLogResult) {
    }

    private fun onLogError(it: Throwable) {
    }


}

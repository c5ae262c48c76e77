/*
 * Reads the log file through LogFileWriter on an IO thread and emits its text on the main thread
 * as a single ReadLogResult. A null or empty log becomes an error with the message "readLog is
 * empty" rather than an empty result, so onNext only ever receives non-empty text.
 */
package app.account.usecase

import android.text.TextUtils
import app.support.LogFileWriter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Use case for reading the log file.
 *
 * This use case fetches the log data.
 */
class ReadLogUseCase  {

    class ReadLogRequest
    class ReadLogResult(val log: String)

    fun execute(requestValue: ReadLogRequest): Observable<ReadLogResult> {
        return Observable.create<ReadLogResult> { readLog(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed(it) }
            .doOnNext { onLogRead(it) }
            .doOnError { onLogError(it) }
    }

    private fun readLog(emitter: ObservableEmitter<ReadLogResult>) {
        // Null is mapped to an empty string, so the single isEmpty check below covers both cases.
        val readLog = LogFileWriter.readLogFile() ?: ""
        if (!TextUtils.isEmpty(readLog)) {
            emitter.onNext(ReadLogResult(readLog))
            emitter.onComplete()
        } else {
            emitter.onError(Exception("readLog is empty"))
            emitter.onComplete()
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

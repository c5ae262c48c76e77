/*
 * Collects logcat output, reports it to Firebase Crashlytics, clears logcat and, when enabled or
 * forced, uploads the crash log as a file. execute runs collectLogs on the IO scheduler, which
 * fills one builder from the main buffer and one from the crash buffer. It then either ends with
 * an empty response or sends the report, clears logcat and decides on the upload. The upload chain
 * passes the crash text to FalconManager.uploadLog, saves the resulting bytes, uploads the saved
 * path via the save-settings use case and deletes the file on success or error. Each path ends
 * with at most one LogUploadResponse, which carries no data.
 */
package app.account.usecase

import android.text.TextUtils
import app.core.ServiceLocator
import app.ixbevan.FalconManager
import app.support.LogFileWriter
import app.support.ThreadChecker
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.common.base.Strings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException

class ShellLogUploadUseCase {

    class LogUploadRequest(val forceUpload: Boolean = false)
    class LogUploadResponse

    fun execute(requestValue: LogUploadRequest): Observable<LogUploadResponse> {
        return Observable.create<LogUploadResponse> { emitter ->
            collectLogs(requestValue, emitter)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> onStart(disposable) }
            .doOnNext { response -> onResult(response) }
            .doOnError { throwable -> onFailure(throwable) }
    }

    private fun collectLogs(
        requestValue: LogUploadRequest,
        emitter: ObservableEmitter<LogUploadResponse>
    ) {
        val mainLog = StringBuilder()
        val crashLog = StringBuilder()

        // an IOException while reading the main buffer also skips the crash buffer
        try {
            // Only lines whose level field (after the date and time of the "time" format) starts
            // with "e/" in either case are kept, so the main buffer contributes error-level lines
            // alone.
            readLogcat("main", errorsOnly = true, out = mainLog)
            // The crash buffer is not filtered, so every line it holds is kept.
            readLogcat("crash", errorsOnly = false, out = crashLog)
        } catch (ignored: IOException) {
        }

        // With both buffers empty there is nothing to report unless the upload is forced, so the
        // stream ends with one empty response and no upload.
        if (TextUtils.isEmpty(mainLog) && TextUtils.isEmpty(crashLog) && !requestValue.forceUpload) {
            emitter.onNext(LogUploadResponse())
            emitter.onComplete()
        } else {
            try {
                val report = "Main: $mainLog \n Crash: $crashLog"
                ThreadChecker.isNotMainThread()
                FirebaseCrashlytics.getInstance().log(report)
                // A report holding only main-buffer errors is logged to Crashlytics but not
                // recorded as an exception.
                if (crashLog.isNotEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(Throwable(report))
                }
            } catch (ignored: Exception) {
            }

            try {
                // Clearing happens before the upload decision, so a later run reads only lines
                // written after this one, whether or not an upload follows.
                Runtime.getRuntime().exec("logcat -c").apply { waitFor(); destroy() }
            } catch (ignored: Exception) {
            }

            // The value is matched by substring: any value containing shell_log enables the
            // upload, and a null result counts as not enabled.
            val autoLogNames =
                ADFreeBaseApplication.MK.decodeString("auto_log_id", "")


            // A forced upload with no crash output gets a placeholder line with the gid and rid,
            // so there is something to upload. This text is added after the Crashlytics report was
            // sent and is not part of it.
            if (requestValue.forceUpload && crashLog.isEmpty()) {
                crashLog.append(
                    ("JobShellCatchError for test: GID="
                            + ADFreeBaseApplication.INSTANCE.gid
                            + " RID="
                            + ADFreeBaseApplication.INSTANCE.rid)
                )
            }

            // upload the collected crash log
            if (crashLog.isNotEmpty() && (autoLogNames?.contains("shell_log") == true || requestValue.forceUpload)) {
                // The name stays empty until a file is saved, so a failure in uploadLog or in
                // saving skips deletion.
                var cleanupFileName = ""
                FalconManager.uploadLog(crashLog.toString())
                    .flatMap { data ->
                        saveLogBytes(data)
                    }
                    .flatMap { pathFile ->
                        cleanupFileName = pathFile.second
                        // The pair's first value is the path sent for upload, and its second is
                        // the name later passed to deleteLogFile.
                        uploadLogFile(pathFile.first)
                    }
                    .doOnNext {
                        cleanupLogFile(cleanupFileName, it)
                    }
                    .doOnError { throwable -> cleanupLogFileOnError(cleanupFileName, throwable) }
                    .subscribe(
                        { uploadResponse -> onUploadSuccess(emitter, uploadResponse) },
                        { throwable -> onUploadError(emitter, throwable) }
                    )
            } else {
                // Reached when the crash log is empty or the upload is neither enabled nor forced;
                // the Crashlytics report and clearing have still run.
                emitter.onNext(LogUploadResponse())
                emitter.onComplete()
            }
        }
    }

    /**
     * Dumps one logcat buffer with -d, which exits after printing, in the time format and appends
     * each kept line plus a newline. An IOException propagates to collectLogs, and the process is
     * destroyed even when reading fails.
     */
    private fun readLogcat(buffer: String, errorsOnly: Boolean, out: StringBuilder) {
        var process: Process? = null
        try {
            process =
                Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-b", buffer, "-v", "time"))
            process.inputStream.bufferedReader().use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    // substringAfter returns the whole string when no space is found, so a line
                    // without spaces is tested from its start.
                    if (!errorsOnly || line!!.substringAfter(' ').substringAfter(' ').startsWith("e/", true)) {
                        out.append(line!! + "\n")
                    }
                }
            }
            process.waitFor()
        } finally {
            process?.destroy()
        }
    }


    fun saveLogBytes(bytes: ByteArray): ObservableSource<Pair<String, String>> {
        return LogFileWriter.createSaveObservable(bytes)
    }

    private fun uploadLogFile(path: String): Observable<SaveSettingsUseCase.SaveSettingsResponse> {
        return ServiceLocator.getInstance().saveSettingsUseCase.execute(
            SaveSettingsUseCase.SaveSettingsRequest(
                path,
                "shell_log"
            )
        )
    }

    private fun cleanupLogFile(
        fileName: String,
        response: SaveSettingsUseCase.SaveSettingsResponse
    ) {
        if (!Strings.isNullOrEmpty(fileName)) {
            LogFileWriter.deleteLogFile(fileName)
        }
    }

    private fun cleanupLogFileOnError(fileName: String, throwable: Throwable) {
        if (!Strings.isNullOrEmpty(fileName)) {
            LogFileWriter.deleteLogFile(fileName)
        }
    }

    private fun onUploadSuccess(
        emitter: ObservableEmitter<LogUploadResponse>,
        uploadResponse: SaveSettingsUseCase.SaveSettingsResponse
    ) {
        emitter.onNext(LogUploadResponse())
        emitter.onComplete()
    }

    private fun onUploadError(
        emitter: ObservableEmitter<LogUploadResponse>,
        throwable: Throwable
    ) {
        emitter.onError(throwable)
        emitter.onComplete()
    }

    private fun onStart(disposable: Disposable) {
    }

    private fun onResult(response: LogUploadResponse) {
    }

    private fun onFailure(throwable: Throwable) {
    }
}

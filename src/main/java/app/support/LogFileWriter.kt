/*
 * Buffers log entries in memory and persists them to a per-day file in the app's files directory,
 * and also writes single records to uniquely named temporary files. Entries enter through
 * enqueueLog into pendingLogs, and a background thread started with the object drains that queue
 * into logFile. Between beginUpload and finishUpload the shared uploading flag routes new entries
 * into deferredLogs instead. finishUpload clears the flag and requeues the deferred entries, so a
 * caller must bracket an upload with these two calls in that order. rotateLogFiles deletes dated
 * log files whose date prefix differs from today's.
 */
package app.support

import app.ixbevan.FalconManager
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import kotlin.concurrent.thread
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

object LogFileWriter {
    /**
     * Computed once when the object is initialized, so it can name an earlier day than a later
     * getDateStamp call returns.
     */
    val logFileName = "${getDateStamp()}.logV2"

    var logFile = File("${ADFreeBaseApplication.INSTANCE.filesDir}/$logFileName")

    /**
     * Entries waiting for the writer thread; take() blocks while this is empty.
     */
    private val pendingLogs: BlockingQueue<ByteArray> = LinkedBlockingDeque()
    /**
     * Entries held back while uploading is true; finishUpload and deferLog move them into
     * pendingLogs.
     */
    private val deferredLogs: BlockingQueue<ByteArray> = LinkedBlockingDeque()

    /**
     * Volatile because the writer thread reads it while other threads set it in beginUpload and
     * finishUpload.
     */
    @Volatile
    private var uploading = false

    init {
        // Background writer: persists queued entries, holding them back while an upload runs
        thread {
            try {
                while (true) {
                    // Blocks until an entry arrives; the loop ends only when the thread is
                    // interrupted.
                    val next = pendingLogs.take()
                    // Empty entries are dropped without being written or deferred.
                    if (next.isNotEmpty()) {
                        if (uploading) {
                            deferLog(next)
                        } else {
                            writeLogFile(next)
                        }
                    }
                }
            } catch (ex: InterruptedException) {
            }
        }
    }

    /**
     * Writes one record to a fresh temp file and reports the file through the emitter as (full
     * path, file name), then completes. On any failure it emits onError followed by onComplete and
     * returns without emitting a path.
     */
    fun writeLogRecord(saveLog: ByteArray, emitter: ObservableEmitter<Pair<String, String>>) {
        val tempFileName = createTempFileName()
        val tempFile = File(ADFreeBaseApplication.INSTANCE.filesDir.toString() + "/" + tempFileName)

        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile()
            } catch (ex: IOException) {
                emitter.onError(ex)
                emitter.onComplete()
                return
            }
        }

        // An empty record skips writing but still emits the path of the empty temp file.
        if (saveLog.isNotEmpty()) {
            try {
                val raf = RandomAccessFile(tempFile, "rw")

                val fileChannel = raf.getChannel()

                var lock: FileLock? = null
                try {
                    lock = fileChannel.tryLock()
                    // Each record starts on a new line, so the file begins with a blank line.
                    tempFile.appendText("\n${String(saveLog)}", Charsets.UTF_8)
                } catch (ex: Exception) {
                    // The record is not in the file, so the path is not emitted.
                    emitter.onError(ex)
                    emitter.onComplete()
                    return
                } finally {
                    // Uses close() from API 19 on and release() below it, and closes the channel
                    // and the RandomAccessFile whether or not the append succeeded.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        lock?.close()
                    } else {
                        lock?.release()
                    }
                    if (fileChannel != null) {
                        fileChannel.close()
                    }
                    if (raf != null) {
                        raf.close()
                    }
                }
            } catch (ex: Exception) {
                emitter.onError(ex)
                emitter.onComplete()
                return
            }
        }

        emitter.onNext(Pair(tempFile.path, tempFileName))
        emitter.onComplete()
    }

    /**
     * Used only by the writer thread; failures to create or append are swallowed, so the entry is
     * lost without any report.
     */
    private fun writeLogFile(saveLog: ByteArray) {
        try {
            val file = logFile

            if (!file.exists()) {
                try {
                    logFile.createNewFile()
                } catch (ex: IOException) {
                    return
                }
            }

            if (saveLog.isNotEmpty()) {
                val raf = RandomAccessFile(file, "rw")

                val fileChannel = raf.channel


                var lock: FileLock? = null
                try {
                    lock = fileChannel.tryLock()
                    file.appendText("\n${String(saveLog)}")
                } catch (ex: Exception) {
                } finally {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                        lock?.close()
                    else
                        lock?.release()
                    if (fileChannel != null) {
                        fileChannel.close()
                    }
                    if (raf != null) {
                        raf.close()
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Only names with a ".log" or ".logV2" suffix are checked, and a name can match just one of
     * the two, so ".log.tmp" temp files are left alone. Each deletion is reported through
     * appendLog.
     */
    fun rotateLogFiles() {
        val logFiles = ADFreeBaseApplication.INSTANCE.filesDir.list()
        // When list() returns null or no names, today's file is created instead; the deleting
        // branch never creates it.
        if (logFiles != null && logFiles.isNotEmpty())
            logFiles.forEach {
                if (it.endsWith(".logV2", true)) {
                    // The date is the text before the first dot, e.g. "X.logV2" gives "X", which
                    // is compared case-insensitively with today's stamp.
                    val dateStamp = it.split(".", ignoreCase = true)[0]
                    if (!dateStamp.equals(getDateStamp(), true)
                    ) {
                        val result = deleteLogFile(it)
                        appendLog("log rotation date: ${getDateStamp()} result $result")
                    }
                }
                if (it.endsWith(".log", ignoreCase = true)) {
                    val dateStamp = it.split(".", ignoreCase = true)[0]
                    if (!dateStamp.equals(getDateStamp(), true)
                    ) {
                        val result = deleteLogFile(it)
                        appendLog("log rotation date: ${getDateStamp()} result $result")
                    }
                }
            }
        else {
            ensureLogFile()
        }
    }

    /**
     * Creates today's ".logV2" file if it is missing and ignores a failure to create it.
     */
    fun ensureLogFile() {
        val file = File(ADFreeBaseApplication.INSTANCE.filesDir, "${getDateStamp()}.logV2")
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (ex: IOException) {
            }
        }
    }

    /**
     * Each argument is preceded by a space, so appendLog("a", 1) builds " a 1". The caller prefix
     * is added when a caller frame is found, and the raw text is used otherwise.
     */
    fun appendLog(vararg params: Any?) {
        StringBuilder().apply {
            params.forEach { field ->
                append(" ${field}")
            }
        }.toString().let {
            val msg = prefixWithCaller(it) ?: it

            FalconManager.saveLog(msg.toByteArray(Charsets.UTF_8))
        }
    }

    fun traceLog(vararg params: Any?) {
        StringBuilder().apply {
            params.forEach { field ->
                append(" ${field}")
            }
        }.also {
            if (it.isEmpty()) return
        }.also { fullMessage ->
            run {
                prefixWithCaller(fullMessage.toString())?.let { it ->
                    StringBuilder(it)
                }
            }
        }
    }

    fun isUploading() = uploading

    fun beginUpload() {
        uploading = true
    }

    /**
     * On success, today's log is deleted and old logs are rotated before the flag is cleared.
     */
    fun finishUpload(uploaded: Boolean) {
        if (uploaded) {
            val result = deleteCurrentLog()
            LogFileWriter.rotateLogFiles()
            appendLog("upload Log Success, delete old ${getDateStamp()}.logV2 result: $result")
        }
        uploading = false
        // Move entries held back during the upload into the write queue
        while (deferredLogs.isNotEmpty()) {
            try {
                // Stops if a new upload began meanwhile, leaving the rest deferred for the next
                // finishUpload.
                if (uploading) break
                pendingLogs.add(deferredLogs.take())
            } catch (ex: InterruptedException) {
                break
            }
        }
    }

    fun getDateStamp(): String {
        val date = Date(
            System.currentTimeMillis()
        )
        // The pattern yields eight digits, the prefix that rotateLogFiles compares against.
        val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return format.format(date)
    }

    /**
     * Holds an entry back during an upload. finishUpload may have cleared the flag and drained the
     * deferred queue between the caller's check and this add, so the queue is then moved here.
     */
    private fun deferLog(entry: ByteArray) {
        deferredLogs.add(entry)
        if (!uploading) deferredLogs.drainTo(pendingLogs)
    }

    /**
     * Null entries are ignored.
     */
    fun enqueueLog(entry: ByteArray?) {
        if (entry == null) return
        if (uploading) {
            deferLog(entry)
        } else {
            pendingLogs.add(entry)
        }
    }

    fun deleteCurrentLog(): Boolean {
        return deleteLogFile("${getDateStamp()}.logV2")
    }

    /**
     * Maps any exception from Context.deleteFile to false, so callers see only whether a file was
     * removed.
     */
    fun deleteLogFile(fileName: String) =
        try {
            ADFreeBaseApplication.INSTANCE.deleteFile(fileName)
        } catch (e: Exception) {
            false
        }

    /**
     * Builds the name from the current local time fields plus a random number, joined by
     * underscores and ending in ".log.tmp".
     */
    fun createTempFileName(): String {
        val scrambler = Random().nextInt()
        val cal = Calendar.getInstance()

        val msOfSecond = cal.get(Calendar.MILLISECOND)
        val secondOfMinute = cal.get(Calendar.SECOND)
        val minuteOfHour = cal.get(Calendar.MINUTE)
        val hourOfDay = cal.get(Calendar.HOUR_OF_DAY)
        val dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so one is added to get the month of the year.
        val month = cal.get(Calendar.MONTH) + 1
        val year = cal.get(Calendar.YEAR)
        // Makes the random suffix non-negative in most cases, e.g. -42 becomes 42, so the name has
        // no minus sign.
        val scramblerChecked = if (scrambler > 0) scrambler else scrambler * -1

        return "${year}_${month}_${dayOfMonth}_${hourOfDay}_${minuteOfHour}_${secondOfMinute}_${msOfSecond}_${scramblerChecked}.log.tmp"
    }

    /**
     * Resolves logFileName inside the app's files directory, the same location logFile uses.
     */
    fun getLogFilePath(): String {
        return ADFreeBaseApplication.INSTANCE.applicationContext.getFileStreamPath(logFileName).path
    }

    /**
     * Nothing runs until subscription; each subscriber triggers a separate write on the io
     * scheduler, creating its own temp file.
     */
    fun createSaveObservable(saveLog: ByteArray): Observable<Pair<String, String>> {
        return Observable.create<Pair<String, String>> { writeLogRecord(saveLog, it) }.subscribeOn(Schedulers.io())
    }

    /**
     * Scans from the top of the stack for the first frame whose class is not LogFileWriter that
     * directly follows a LogFileWriter frame. For frames [getStackTrace, LogFileWriter,
     * LogFileWriter, Caller.foo], the result is Caller.foo. If no such frame exists, it returns
     * null.
     */
    fun findCallerStackElement(): StackTraceElement? {
        var foundLoggerClass = false

        var element: StackTraceElement? = null
        // The first frame after this logger's own frames is the caller
        Thread.currentThread().stackTrace.forEach { thisElement ->
            val isContains = thisElement.className == LogFileWriter::class.java.name
            if (foundLoggerClass && !isContains) {
                element = thisElement
                return element
            }
            foundLoggerClass = isContains
        }
        return element
    }

    /**
     * Produces "[(File.kt:42)#method][MSG]" followed by the message. It returns null when no
     * caller frame is found and the exception's message when the lookup throws.
     */
    fun prefixWithCaller(fullMessage: String): String? {
        try {
            val caller = findCallerStackElement()

            caller?.let {
                "[(${it.fileName}:${it.lineNumber})#${it.methodName}][MSG]$fullMessage"
            }?.run {
                return this
            }
        } catch (ex: Exception) {
            return ex.message
        }

        return null
    }

    /**
     * Returns today's file contents with each line trimmed and ended by a newline. If the file
     * cannot be opened, it creates logFile when missing and returns a fixed notice instead of
     * contents.
     */
    @Throws(IOException::class)
    fun readLogFile(): String {
        val sb = java.lang.StringBuilder()
        try {
            val ins = ADFreeBaseApplication.INSTANCE.openFileInput(logFileName)
            val `in` = InputStreamReader(ins)
            `in`.use {
                BufferedReader(it).use { reader -> reader.forEachLine { sb.append(it.trim() + "\n") } }
            }

        } catch (ex: FileNotFoundException) {
            if (!logFile.exists())
                logFile.createNewFile()
            return "File just created"
        }

        return sb.toString()
    }


}

package com.valtavo.logic.core.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import app.support.LogFileWriter
import java.io.File
import java.security.DigestInputStream
import java.security.MessageDigest

/**
 * Downloads update packages through the system DownloadManager into the app's external Downloads
 * folder.
 */
class ApkDownloader private constructor() {

    /**
     * Returns the download id, or -1 when the file is already there with the given MD5, -2 when
     * the URL cannot be downloaded and -3 when there is no DownloadManager; on -2 and -3 the caller
     * opens the URL in a browser instead.
     */
    fun enqueueDownload(context: Context, url: String, fileName: String, md5: String, description: String): Long {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        // Only http and https reach the DownloadManager. Any other scheme, or a URL with no
        // scheme, returns -2 so the caller falls back to the browser.
        if (scheme != "http" && scheme != "https") {
            return -2L
        }
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return -3L
        // getExternalFilesDir can return null. The existing-file check is then skipped and the
        // download is still enqueued.
        val file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let { File(it, fileName) }
        if (file != null && file.exists()) {
            // An empty md5 never counts as a match, so an existing file is always deleted and
            // fetched again.
            if (md5.isNotEmpty() && md5.equals(fileMd5(file), ignoreCase = true)) {
                return -1L
            }
            // A stale or partial copy is replaced, since the DownloadManager would not overwrite it.
            file.delete()
        }
        return try {
            downloadManager.enqueue(
                DownloadManager.Request(uri)
                    .setTitle(fileName)
                    .setDescription(description)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
            )
        } catch (e: Exception) {
            LogFileWriter.appendLog("enqueueDownload failed: $e")
            -2L
        }
    }

    private fun fileMd5(file: File): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        DigestInputStream(file.inputStream(), digest).use { input ->
            val buffer = ByteArray(8192)
            // The loop only drains the stream, because DigestInputStream updates the digest as
            // bytes pass through it.
            while (input.read(buffer) != -1) {
            }
        }
        // Each byte becomes two lowercase hex digits, so 16 bytes give 32 characters. The caller
        // compares ignoring case.
        digest.digest().joinToString("") { String.format("%02x", it) }
    } catch (e: Exception) {
        // A read failure gives null, which never equals md5, so the file is downloaded again.
        null
    }

    companion object {
        private val INSTANCE = ApkDownloader()

        fun getInstance(): ApkDownloader = INSTANCE
    }
}

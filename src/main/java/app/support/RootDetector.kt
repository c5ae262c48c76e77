/*
 * Reports the device as rooted if any of three heuristics hits: test-keys in the build tags, a su
 * binary or Superuser APK at a known path, or a su found by running which. The checks
 * short-circuit in that order, so the shell process starts only when both cheaper checks fail.
 */
package app.support

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootDetector {

    fun hasTestKeys(): Boolean {
        val buildTags: String? = Build.TAGS
        return buildTags?.contains("test-keys") == true
    }

    fun hasSuBinaryFile(): Boolean {
        val paths = listOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )
        return paths.any { fileExists(it) }
    }

    @JvmStatic
    fun fileExists(path: String): Boolean {
        val file = File(path)
        return file.exists()
    }

    fun hasSuViaShell(): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            BufferedReader(InputStreamReader(process.inputStream)).use { input ->
                val line = input.readLine()
                // Any output line from which counts as found. A missing which binary throws and
                // yields false, and finally destroys the process either way.
                line != null
            }
        } catch (e: Throwable) {
            false
        } finally {
            process?.destroy()
        }
    }

    fun isRooted(): Boolean {
        return hasTestKeys() || hasSuBinaryFile() || hasSuViaShell()
    }
}

/*
 * Decides whether the app runs as a cloned or second-user copy by combining four independent
 * checks: the user part of the uid, readability of the data dir's parent, the real path of a
 * freshly created file, and a native check. Any single positive makes the result true. The pair's
 * second value is a JSON map of all four outcomes.
 */
package app.support

import android.content.Context
import android.os.Build
import android.os.Process
import world.letsgo.booster.android.util.DeviceCheckDualNative
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.util.HashMap
import java.util.Locale

object DualAppDetector {
    @JvmField
    val TAG = "g1"

    fun detectDualApp(context: Context): Pair<Boolean, String> {
        val isDualAppSystemResult: Boolean = isDualAppUid()
        val isDualAppDataPathResult: Boolean = isParentReadable(context.applicationInfo.dataDir)
        // java.nio.file Files and Paths exist only from API 26, so older devices skip this check.
        val isDualAppDataPathEx: Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hasDualAppFdLink(context.applicationInfo.dataDir)
            } else {
                false
            }
        val isDualAppNativeResult: Boolean =
            try {
                DeviceCheckDualNative.isDualAppNative(context.applicationInfo.dataDir)
            } catch (e: Throwable) {
               false
            }

        val result = HashMap<String, Boolean>().apply {
            put("isDualAppSystemResult", isDualAppSystemResult)
            put("isDualAppNativeResult", isDualAppNativeResult)
            put("isDualAppDataPathResult", isDualAppDataPathResult)
            put("isDualAppDataPathEx", isDualAppDataPathEx)
        }.toJson()

        return Pair(
            first = isDualAppSystemResult || isDualAppNativeResult ||
                    isDualAppDataPathResult || isDualAppDataPathEx,
            second = result
        )
    }

    fun isParentReadable(dataPath: String): Boolean {
        val parentDir = dataPath + File.separator + ".."
        return File(parentDir).canRead()
    }

    // Creates a file in the data dir, resolves its real path through /proc/self/fd
    // and checks whether the parent of that real path is readable.
    fun hasDualAppFdLink(dataPath: String): Boolean {
        val testFilePath = dataPath + File.separator + "wtf_jack"
        return try {
            FileOutputStream(testFilePath).use { fos ->
                val fdFile = fos.fd
                // Reads FileDescriptor's private int field by reflection to build the
                // /proc/self/fd path.
                val field = fdFile.javaClass.getDeclaredField("descriptor")
                field.isAccessible = true
                val fd = field.get(fdFile) as Int
                val fdPath = String.format(Locale.getDefault(), "/proc/self/fd/%d", fd)
                val fdLinkPath = Files.readSymbolicLink(Paths.get(fdPath)).toString()
                // Keeps the last path segment with its leading separator, so a link whose last
                // segment is not the test file counts as detected.
                val relativePath = fdLinkPath.substring(fdLinkPath.lastIndexOf(File.separator))

                if (relativePath != File.separator + "wtf_jack") {
                    true
                } else {
                    // For example, a link to /data/user/0/pkg/wtf_jack gives /data/user/0/pkg/..,
                    // the parent of the real data dir.
                    val parentPath = fdLinkPath.replace("wtf_jack", "..")
                    AppLog.logInfo(TAG, "isDualAppEx: $parentPath")
                    File(parentPath).canRead()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, in the reflection or the readlink step, is treated as detected.
            true
        }
    }

    // A non-zero Android user id means the app runs under a secondary user.
    fun isDualAppUid(): Boolean {
        // For example, uid 1010123 gives 10 and returns true, while 10123 gives 0.
        return (Process.myUid() / 100000) != 0
    }
}

/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as lowercase hex, two digits per
 * byte. It returns null if MD5 is unavailable.
 */
package app.support

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hasher {

    fun computeMd5Hex(s: String): String? {
        try {
            val md: MessageDigest
            md = MessageDigest.getInstance("MD5")

            val bytes = s.toByteArray(Charsets.UTF_8)
            md.update(bytes)

            val digestBytes = md.digest()

            val sb = StringBuffer()
            var i = 0
            while (true) {
                if (i <= digestBytes.size - 1) {
                    // Masking with 255 undoes sign extension, so byte -1 becomes "ff" rather than
                    // a negative value.
                    sb.append(String.format("%02x", 255 and digestBytes[i].toInt()))
                    i++
                } else {
                    return sb.toString()
                }
            }
        } catch (er: NoSuchAlgorithmException) {
            er.printStackTrace()
            return null
        }

    }
}

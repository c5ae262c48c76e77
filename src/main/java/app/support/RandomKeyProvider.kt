/*
 * Supplies a 16-character random key that is generated once and then kept in preferences under
 * MKCryptKey.
 */
package app.support

import app.prefs.PrefsStore
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.security.SecureRandom

object RandomKeyProvider {
    // 16 random characters drawn from digits, upper-case and lower-case letters
    val text: StringBuilder
        get() {
            val strbuff = StringBuilder()

            val rnd = SecureRandom()
            var i = 0
            do {
                // Each round picks one of three groups with equal chance and appends one character
                // from it, so i counts characters and the loop ends after exactly 16.
                when (rnd.nextInt(3)) {
                    0 -> {
                        strbuff.append(rnd.nextInt(10))
                        i++
                    }
                    1 -> {
                        strbuff.append((rnd.nextInt(25) + 'A'.toInt()).toChar())
                        i++
                    }
                    2 -> {
                        strbuff.append((rnd.nextInt(25) + 'a'.toInt()).toChar())
                        i++
                    }
                }
            } while (i < 16)

            return strbuff
        }

    fun getOrCreateKey(): String {
        val application = ADFreeBaseApplication.INSTANCE

        var key = PrefsStore.getString(application, "MKCryptKey", null)
        // Only the first call generates a key; later calls return the stored one.
        if (key == null) {
            key = text.toString()

            PrefsStore.putString(application, "MKCryptKey", key)
        }

        return key
    }
}

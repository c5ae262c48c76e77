package app.vpn.free.base.util

/**
 * Holds no cipher and no key: both directions hand back their argument unchanged, so hidden
 * strings stay as they are.
 */
object ContentEncryptor {
    /**
     * token is never read; the result always equals content.
     */
    fun encrypt(content: String, token: String): String = content

    fun decrypt(content: String): String = content
}

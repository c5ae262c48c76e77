/*
 * Exposes static info, error and debug logging calls whose bodies ignore all arguments.
 */
package app.support

 object AppLog {
    @JvmStatic
    fun logInfo(tag: String, message: String) = Unit

    @JvmStatic
    fun logError(tag: String, message: String, throwable: Throwable?) = Unit

    @JvmStatic
    fun logDebug(tag: String, message: String) = Unit
}

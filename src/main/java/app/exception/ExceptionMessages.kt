/*
 * Gives a throwable a short label. API errors use their sub code, then their HTTP code, then their
 * error code. Other BaseException errors use their error code, and anything else uses its message,
 * printed as "null" when absent.
 */
package app.exception

import com.valtavo.logic.core.bean.exception.APIResponseException
import com.valtavo.logic.core.bean.exception.BaseException

internal fun Throwable.describe(): String = when (this) {
    is APIResponseException -> when {
        subCode != null -> "status $subCode"
        code != null -> "http $code"
        else -> "client $errorCode"
    }
    is BaseException -> "client $errorCode"
    else -> "unknown ${message}"
}

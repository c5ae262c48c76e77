package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.valtavo.logic.core.manager.ads.ADException

/*
 * 提供 AdMob 错误到 [ADException] 的统一映射。
 *
 * 映射表将 AdMob 错误代码映射为稳定的错误常量：
 * - 0: ERROR_CODE_INTERNAL_ERROR
 * - 1: ERROR_CODE_INVALID_REQUEST
 * - 2: ERROR_CODE_NETWORK_ERROR
 * - 3: ERROR_CODE_NO_FILL
 * - 8: ERROR_CODE_APP_ID_MISSING
 * - 9: ERROR_CODE_MEDIATION_NO_FILL
 * - 10: ERROR_CODE_REQUEST_ID_MISMATCH
 * - other: "UNKNOWN_ERROR_{code}"
 */

/**
 * 将 AdMob 错误（AdError）转换为 ADException。
 *
 * @receiver AdMob 错误对象
 * @return 带统一错误代码并包含详细信息的 ADException
 */
fun AdError.mapAdMobError(): ADException {
    // Codes that are not listed keep their number. For example, code 7 becomes "UNKNOWN_ERROR_7".
    val code = when (this.code) {
        0 -> "ERROR_CODE_INTERNAL_ERROR"
        1 -> "ERROR_CODE_INVALID_REQUEST"
        2 -> "ERROR_CODE_NETWORK_ERROR"
        3 -> "ERROR_CODE_NO_FILL"
        8 -> "ERROR_CODE_APP_ID_MISSING"
        9 -> "ERROR_CODE_MEDIATION_NO_FILL"
        10 -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_${this.code}"
    }

    // 记录带代码名称和原始数据的详细错误信息
    val message = "${this.domain}, code: ${this.code}, codeName: $code, message: ${this.message}"

    // The constant is used as the exception code, which analytics reports as Result. The message
    // keeps the domain, the raw code and the text for logs.
    return ADException(code, message)
}

/**
 * 将 AdMob 加载错误（LoadAdError）转换为 ADException。
 *
 * @receiver AdMob 加载错误
 * @return 带统一错误代码并包含详细信息的 ADException
 */
fun LoadAdError.mapAdMobLoadError(): ADException {
    // This uses the same table as mapAdMobError, so load errors and show errors report matching
    // codes.
    val code = when (this.code) {
        0 -> "ERROR_CODE_INTERNAL_ERROR"
        1 -> "ERROR_CODE_INVALID_REQUEST"
        2 -> "ERROR_CODE_NETWORK_ERROR"
        3 -> "ERROR_CODE_NO_FILL"
        8 -> "ERROR_CODE_APP_ID_MISSING"
        9 -> "ERROR_CODE_MEDIATION_NO_FILL"
        10 -> "ERROR_CODE_REQUEST_ID_MISMATCH"
        else -> "UNKNOWN_ERROR_${this.code}"
    }

    // 记录带代码名称和原始数据的详细错误信息
    val message = "${this.domain}, code: ${this.code}, codeName: $code message: ${this.message}"

    return ADException(code, message)
}

/*
 * API failure with the fixed message "Rid Not Match", caller-supplied codes, and never retryable.
 */
package com.valtavo.logic.core.bean.exception

class RidNotMatchException(
    override val code: Int?,
    override val subCode: Int?,
    override val errorCode: Int
) : APIResponseException(code, subCode, errorCode, "Rid Not Match", retryable = false)

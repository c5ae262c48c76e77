/*
 * API failure that keeps the response code and subCode, both nullable, next to the error code; not
 * retryable unless the caller says so.
 */
package com.valtavo.logic.core.bean.exception

open class APIResponseException(
    open val code: Int?,
    open val subCode: Int?,
    override val errorCode: Int,
    override val message: String?,
    retryable: Boolean = false
) : UseCaseException(errorCode, message, retryable)

/*
 * Adds a retryable flag, false by default, to the coded base exception.
 */
package com.valtavo.logic.core.bean.exception

open class UseCaseException(
    override val errorCode: Int,
    override val message: String?, val retryable: Boolean = false
) : BaseException(errorCode, message)

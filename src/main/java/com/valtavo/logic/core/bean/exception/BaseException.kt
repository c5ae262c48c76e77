/*
 * Root exception that pairs a numeric error code with the message handed to Exception.
 */
package com.valtavo.logic.core.bean.exception

open class BaseException(open val errorCode: Int, override val message: String?) :
    Exception(message)

/*
 * Carries an ad failure's string code with its message, and groups the two no-fill codes and the
 * connection code under one check.
 */
package com.valtavo.logic.core.manager.ads

open class ADException(val code: String, exceptionMessage: String) : Exception(exceptionMessage) {


    /**
     * 广告未填充/无广告,或vpn连接状态变更导致的失败
     * @return Boolean
     */
    fun isNoFillOrConnectionError(): Boolean {
        return code == "ERROR_CODE_MEDIATION_NO_FILL"
                || code == "ERROR_CODE_NO_FILL"
                || code == "INNER_ERROR_CONNECTION"
    }

    companion object {
        /**
         * Builds the connection failure that isNoFillOrConnectionError reports as true.
         */
        fun createVpnStatusChangeError(): ADException {
            return ADException(
                "INNER_ERROR_CONNECTION",
                "failed cause by vpn status change"
            )
        }
    }
}

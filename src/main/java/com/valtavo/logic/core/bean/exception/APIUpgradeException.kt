/*
 * API failure asking for an upgrade, with fixed error code 35, its message taken from the upgrade
 * info, and never retryable.
 */
package com.valtavo.logic.core.bean.exception

import app.api.model.BaseResponse

class APIUpgradeException(
    override val code: Int?,
    override val subCode: Int?,
    val apiUpgradeInfo: BaseResponse.UpgradeInfo
) : APIResponseException(
    code, subCode, 35, apiUpgradeInfo.message,
    retryable = false
)

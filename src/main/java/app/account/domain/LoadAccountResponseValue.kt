package app.account.domain

import app.api.model.AccountInfo
import app.api.model.UserInfoResponse

/**
 * Account result; the raw response is null when the account came from the local cache.
 */
data class LoadAccountResponseValue(
    val apiAccountResponse: UserInfoResponse?,
    val account: AccountInfo,
    val isRemote: Boolean
)

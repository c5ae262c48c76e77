/*
 * Login result: a nullable user info response plus status code, account, tip text and country.
 */
package app.account.domain

import app.api.model.AccountInfo
import app.api.model.UserInfoResponse

data class LoginResponseValue(
    val apiAccountResponse: UserInfoResponse?,
    val statusCode: Int,
    val account: AccountInfo,
    val loginTip: String,
    val country: String
)

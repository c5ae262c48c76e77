package app.account.domain

import app.account.domain.support.BaseRequestValueData

/**
 * Request for the account; true forces a remote load. paths is sent as the "apps" list of the
 * device update, and null leaves it out.
 */
data class LoadAccountRequestValue(
    override val isRefreshFromRemote: Boolean,
    val paths: List<String>? = null
) : BaseRequestValueData(isRefreshFromRemote)

/*
 * Request flag that picks a remote refresh over the notice cache.
 */
package app.account.domain

import app.account.domain.support.BaseRequestValueData

data class GetNotifyDataRequestValue(
    override val isRefreshFromRemote: Boolean
    ) : BaseRequestValueData(isRefreshFromRemote)

/*
 * Request flag that decides whether line data comes from remote or from the cache.
 */
package app.account.domain

import app.account.domain.support.BaseRequestValueData

data class LoadLineRequestValue(
    override val isRefreshFromRemote: Boolean
) : BaseRequestValueData(isRefreshFromRemote)

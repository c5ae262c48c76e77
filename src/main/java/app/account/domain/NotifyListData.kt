package app.account.domain

import app.api.model.NotifyResponse

/**
 * Notice list as loaded from the server or the cache.
 */
data class NotifyListData(val response: NotifyResponse)

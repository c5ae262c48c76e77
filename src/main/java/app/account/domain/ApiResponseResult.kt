package app.account.domain

import app.api.model.LineResponse

/**
 * Node list as loaded from the server or the cache.
 */
data class ApiResponseResult(val response: LineResponse)

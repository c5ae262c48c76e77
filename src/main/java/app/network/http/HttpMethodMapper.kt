package app.network.http

/**
 * 将 API 层的 requestType 映射到 HTTP Method，未知类型按 GET 处理。
 */
object HttpMethodMapper {
    /**
     * Matching is exact and case-sensitive, so "post" or " PUT" falls through to GET.
     */
    fun normalizeMethod(apiRequestType: String): String {
        return when (apiRequestType) {
            "PUT" -> "PUT"
            "POST" -> "POST"
            "DELETE" -> "DELETE"
            "PATCH" -> "PATCH"
            else -> "GET"
        }
    }
}

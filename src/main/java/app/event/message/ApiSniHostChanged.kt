/*
 * Event carrying SNI host names; toJson renders them as a JSON string array, or "[]" when empty.
 */
package app.event.message

import com.google.gson.GsonBuilder

class ApiSniHostChanged(val sniHosts: List<String> = emptyList()) : MessageEvent(MessageType.ON_API_SNI_HOST_CHANGED, "") {
    fun toJson(): String {
        val builder = GsonBuilder()
        builder.excludeFieldsWithoutExposeAnnotation()
        return builder.create().toJson(sniHosts)
    }
}

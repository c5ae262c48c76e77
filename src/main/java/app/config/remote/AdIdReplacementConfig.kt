/*
 * Parses a JSON object of string pairs into a config that holds that map, and compares configs by
 * the map alone. The companion parse reads only @Expose fields and wraps the map it reads. Null or
 * empty text, malformed JSON and any other exception all give null, and the exception is logged
 * with the raw text.
 */
package app.config.remote

import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class AdIdReplacementConfig(
    @Expose @SerializedName(value = "data") val data: Map<String, String> = emptyMap()
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): AdIdReplacementConfig? {
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            if (data.isNullOrEmpty().not()) {
                try {
                    // Gson reads the top-level JSON as the map itself, not as an object with a
                    // "data" key, so {"a":"b"} gives data={a=b}. A JSON null fails the non-null
                    // check on map and ends in the catch.
                    val map: Map<String, String> = GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, type)
                    return AdIdReplacementConfig(map)
                } catch (e: Exception) {
                    "FirebaseConfigAdAdIDReplacement parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }
    override fun toString(): String = "FirebaseConfigAdAdIDReplacement(data=$data)"
    /**
     * Only data is compared, so fields inherited from DurationBaseConfig never affect equality.
     * hashCode below hashes the same map to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdIdReplacementConfig) return false
        if (data != other.data) return false
        return true
    }

    override fun hashCode(): Int = data.hashCode()
}

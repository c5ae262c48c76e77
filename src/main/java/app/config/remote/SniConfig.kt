/*
 * Reads a "hostname" list from remote JSON into a config of SNI hosts. It can write the list back
 * out as JSON. parse logs and returns null on failure, and also returns null for null or empty
 * text.
 */
package app.config.remote

import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SniConfig(
    @Expose @SerializedName(value = "hostname") val sniHosts: List<String> = emptyList()
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): SniConfig? {
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, SniConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigApiSNI parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }
    /**
     * Only the list is serialized, so the output is a bare array such as ["a","b"], not the
     * {"hostname":[...]} object that parse reads.
     */
    fun toJson(): String = GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()
        .toJson(sniHosts)

    override fun toString(): String = "FirebaseConfigApiSNI(sniHosts=$sniHosts)"
}

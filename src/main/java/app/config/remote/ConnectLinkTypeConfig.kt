/*
 * Reads one boolean, "global", from remote JSON into a config. When the key is absent, the Kotlin
 * default of false applies.
 */
package app.config.remote

import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ConnectLinkTypeConfig(
    @Expose @SerializedName(value = "global") val global: Boolean = false
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): ConnectLinkTypeConfig? {
            // Parsing is skipped for null or empty text. A parse exception is logged with the
            // text, and in both cases the result is null.
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, ConnectLinkTypeConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigConnectLinkType parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }

    /**
     * Prints only the flag, so log lines show the parsed value rather than the raw JSON.
     */
    override fun toString(): String = "FirebaseConfigConnectLinkType(global=$global)"
}

/*
 * Reads an optional "country" string from remote JSON into a config. A missing key leaves country
 * null.
 */
package app.config.remote

import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ConnectNodeCountryConfig(
    @Expose @SerializedName(value = "country") val country: String? = null
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): ConnectNodeCountryConfig? {
            // Null or empty input is not parsed. Malformed JSON throws, the exception is logged
            // with the input, and null is returned.
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, ConnectNodeCountryConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigConnectNodeCountry parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }

    /**
     * Only the country field appears, so two log lines with equal text mean equal parsed values.
     */
    override fun toString(): String = "FirebaseConfigConnectNodeCountry(country=$country)"
}

/*
 * Reads a Long "threshold" from remote JSON into a config. A missing key leaves it at 0.
 */
package app.config.remote

import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Threshold is a var, so callers can change a parsed instance after parse returns.
 */
data class EarningThresholdConfig(
    @Expose @SerializedName(value = "threshold") var threshold: Long = 0L
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): EarningThresholdConfig? {
            // Null or empty data skips Gson entirely. Any exception while parsing is logged with
            // the data, and null comes back.
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, EarningThresholdConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigAdEarningThreshold parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }

    override fun toString(): String = "FirebaseConfigAdEarningThreshold(threshold=$threshold)"
}

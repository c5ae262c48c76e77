/*
 * Parses a JSON string holding three durations in seconds into a data class. It uses Gson with
 * only @Expose fields and the short keys init, safe and step.
 */
package app.vpn.config.remote

import app.vpn.duration.baseconfig.DurationBaseConfig
import app.support.LogFileWriter
import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each field is nullable, and a key absent from the JSON leaves it null: {"init":30} yields init
 * 30 with the other two null.
 */
data class FirebaseConfigConnectVpnDuration(
    @SerializedName("init")
    @Expose
    val initDurationInSeconds: Long? = null,
    @SerializedName("safe")
    @Expose
    val safeDurationInSeconds: Long? = null,
    @SerializedName("step")
    @Expose
    val stepDurationInSeconds: Long? = null) : DurationBaseConfig() {

    companion object DurationParser {
        /**
         * Returns null when the input is null, when it is rejected by Strings.isNullOrEmpty, or when parsing throws.
         * A parse failure is logged but never rethrown.
         */
        fun parse(jsonData: String?): FirebaseConfigConnectVpnDuration? {
            var durationConfig: FirebaseConfigConnectVpnDuration? = null
            // The extra null check lets Kotlin smart-cast jsonData to String for fromJson.
            if (!Strings.isNullOrEmpty(jsonData) && jsonData != null) {
                try {
                    val builder = GsonBuilder()
                    builder.excludeFieldsWithoutExposeAnnotation()
                    durationConfig = builder.create().fromJson(jsonData, FirebaseConfigConnectVpnDuration::class.java)
                } catch (ex: Exception) {
                    // The raw input is written into the log along with the exception.
                    LogFileWriter.appendLog(
                        "FirebaseConfigConnectVpnDuration parse error: data=" + jsonData,
                        ex)
                }
            }
            return durationConfig

        }
    }

    /**
     * Prints the Kotlin property names, not the JSON keys.
     */
    override fun toString(): String {
        return "FirebaseConfigConnectVpnDuration(initDurationInSeconds=" + initDurationInSeconds +
                ", safeDurationInSeconds=" + safeDurationInSeconds + ", stepDurationInSeconds=" + stepDurationInSeconds +
                ")"
    }

}

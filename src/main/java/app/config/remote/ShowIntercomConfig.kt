/*
 * Reads a boolean "show" from remote JSON into a config. It defaults to false when absent.
 */
package app.config.remote

import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ShowIntercomConfig(
    @Expose @SerializedName(value = "show") val show: Boolean = false
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): ShowIntercomConfig? {
            // Only non-empty text reaches Gson. Both skipped and failed parses return null, and
            // failures are also logged with the text.
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, ShowIntercomConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigClientShowIntercom parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }

    /**
     * The printed label is intercomShow, while the field and JSON key are show.
     */
    override fun toString(): String = "FirebaseConfigClientShowIntercom(intercomShow=$show)"
}

/*
 * Holds ad waterfall timeout settings from remote JSON: one default AdWaterfallTimeout and a map
 * of them keyed by position string. getConfigFor picks the position entry when its key exists and
 * the default otherwise. parse gives null for null or empty text and for exceptions, which it logs
 * with the text.
 */
package app.config.remote

import com.valtavo.logic.core.bean.ads.enums.AdPosition
import app.ads.config.AdsConfig.AdsConfigAdMob.AdsConfigTimeout.AdWaterfallTimeout
import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WaterfallTimeoutConfig(
    @Expose @SerializedName(value = "default") val defaultConfig: AdWaterfallTimeout? = null,
    @Expose @SerializedName(value = "position") private val positionConfigs: Map<String, AdWaterfallTimeout> = emptyMap(),
) : DurationBaseConfig() {

    companion object {
        fun parse(data: String?): WaterfallTimeoutConfig? {
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, WaterfallTimeoutConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigAdWaterfallTimeout parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }

    /**
     * Example: with position {"home":X} and default D, the home key gives X and any other key
     * gives D. If no default was sent, unmatched keys give null.
     */
    fun getConfigFor(adPosition: AdPosition): AdWaterfallTimeout? {
        // Testing containsKey first means a key mapped to JSON null returns null rather than the
        // default.
        return if (positionConfigs.containsKey(adPosition.getKey())) {
            positionConfigs[adPosition.getKey()]
        } else {
            defaultConfig
        }
    }

    override fun toString(): String =
        "FirebaseConfigAdWaterfallTimeout(default=$defaultConfig, position=$positionConfigs)"
}

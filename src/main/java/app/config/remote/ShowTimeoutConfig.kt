/*
 * Holds ad show timeouts from remote JSON: one default plus optional per-position values keyed by
 * string. getTimeoutFor picks a position value if its key is present, otherwise the default, and
 * turns 0 into the largest Long. parse returns null on empty or failing input and logs the
 * failure.
 */
package app.config.remote

import com.valtavo.logic.core.bean.ads.enums.AdPosition
import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ShowTimeoutConfig(
    @Expose @SerializedName(value = "default") val defaultTimeout: Long? = null,
    @Expose @SerializedName(value = "position") private val positionTimeouts: LinkedHashMap<String, Long> = linkedMapOf()
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): ShowTimeoutConfig? {
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, ShowTimeoutConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigAdShowTimeout parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }
    /**
     * Example: default 3000 with position {"home":0,"menu":5000} gives Long.MAX_VALUE for the home
     * key, 5000 for menu and 3000 for any other key. Without a default, an unknown key gives null.
     */
    fun getTimeoutFor(adPosition: AdPosition): Long? {
        // A timeout of 0 means no limit
        return (positionTimeouts as Map<String, Long?>).getOrDefault(adPosition.getKey(), defaultTimeout).run {
            if (this == 0L) Long.MAX_VALUE else this
        }
    }

    override fun toString(): String =
        "FirebaseConfigAdShowTimeout(timeoutDefault=$defaultTimeout, timeoutPositionMap=$positionTimeouts)"
}

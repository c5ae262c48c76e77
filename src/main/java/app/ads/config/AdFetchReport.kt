/*
 * Gathers, for one ad position, the position data and timeout from two sources side by side. The
 * api pair comes from the cached ads config, and the real pair comes from the real ads config and
 * DynamicConfigManager. create reads both at call time, so a report reflects the config state at
 * that moment. toString prints the pairs as pretty JSON under "api" and "real".
 */
package app.ads.config

import com.valtavo.logic.core.bean.ads.enums.AdPosition
import app.ads.FreeAdsManager
import app.core.DynamicConfigManager
import com.google.gson.GsonBuilder

class AdFetchReport(
    var adPosition: AdPosition,

    var apiAdData: AdsConfig.AdsConfigAdMob.AdPositionData?,
    var realAdData: AdsConfig.AdsConfigAdMob.AdPositionData?,

    var apiTimeout: AdsConfig.AdsConfigAdMob.AdsConfigTimeout?,
    var realTimeout: AdsConfig.AdsConfigAdMob.AdsConfigTimeout?

) {
    companion object {
        fun create(adPosition: AdPosition): AdFetchReport {
            // The timeouts differ in scope: the api timeout comes from the whole cached config,
            // while the real one is looked up for this position only.
            val apiAdsConfig = FreeAdsManager.getInstance().loadAdsConfigFromCache()
            val apiAdData = apiAdsConfig.ads.getPositionData(adPosition)
            val realAdsConfig = FreeAdsManager.getInstance().getRealAdsConfig()

            val realAdData = realAdsConfig.ads.getPositionData(adPosition)

            val apiTimeout = apiAdsConfig.ads.getTimeoutOrDefault()
            val realTimeout = DynamicConfigManager.getInstance().getAdLoadConfig(adPosition)

            return AdFetchReport(adPosition, apiAdData, realAdData, apiTimeout, realTimeout)
        }
    }

    override fun toString(): String {
        // Nested objects show only their @Expose fields, and a null data or timeout entry is left
        // out of its section rather than printed as null.
        val gson = GsonBuilder().apply { setPrettyPrinting();excludeFieldsWithoutExposeAnnotation() }.create()
        val map = mapOf(
            "adPosition" to adPosition,
            "api" to mapOf(
                "apiData" to apiAdData,
                "apiTimeout" to apiTimeout
            ),
            "real" to mapOf(
                "realData" to realAdData,
                "realTimeout" to realTimeout
            )
        )

        return gson.toJson(map)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdFetchReport) return false

        if (adPosition != other.adPosition) return false
        if (apiAdData != other.apiAdData) return false
        if (realAdData != other.realAdData) return false
        if (apiTimeout != other.apiTimeout) return false
        if (realTimeout != other.realTimeout) return false

        return true
    }

    override fun hashCode(): Int {
        // Every field here is a var that also feeds equals, so a report must not change while used
        // as a hash key; null members contribute 0.
        var result = adPosition.hashCode()
        result = 31 * result + (apiAdData?.hashCode() ?: 0)
        result = 31 * result + (realAdData?.hashCode() ?: 0)
        result = 31 * result + (apiTimeout?.hashCode() ?: 0)
        result = 31 * result + (realTimeout?.hashCode() ?: 0)
        return result
    }
}

/*
 * Identifies a fetch by position, format, ad id and waterfall level only, as built by
 * AdRequest.toRequestKey. Requests that differ in fetchUUID, delay, callForCache or preloadEnabled
 * therefore map to the same key. toString gives single-line JSON.
 */
package app.ads.config

import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.google.gson.GsonBuilder

class AdRequestKey(
    val adPosition: AdPosition,
    val adFormat: AdFormat?,
    val adId: String,
    val adWaterfallLevel: AdWaterfallLevel
) {
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is AdRequestKey) return false

        if (adPosition != other.adPosition) return false
        if (adFormat != other.adFormat) return false
        if (adId != other.adId) return false
        if (adWaterfallLevel != other.adWaterfallLevel) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the position's key and the level's index rather than the objects themselves. This
        // stays consistent with equals only while equal positions share a key and equal levels
        // share an index. A null adFormat adds 0.
        var result = adPosition.getKey().hashCode()
        result = 31 * result + adFormat.hashCode()
        result = 31 * result + adId.hashCode()
        result = 31 * result + adWaterfallLevel.getIndex()
        return result
    }

    override fun toString(): String {
        val gson = GsonBuilder().apply { excludeFieldsWithoutExposeAnnotation() }.create()
        val map = mapOf(
            "adPosition" to adPosition,
            "adFormat" to adFormat,
            "adId" to adId,
            "adWaterfallLevel" to adWaterfallLevel
        )

        return gson.toJson(map)
    }
}

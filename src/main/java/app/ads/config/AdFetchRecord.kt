/*
 * Describes one fetched ad: its position, waterfall level, ad id, payload and fetch identifiers.
 * create builds a record filled with random UUIDs and a placeholder payload, and toString gives a
 * compact one-line JSON summary. equals and hashCode cover every constructor value but not
 * createdAtMillis.
 */
package app.ads.config

import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.google.gson.GsonBuilder
import java.util.UUID

class AdFetchRecord(
    var fetchUUID: String,
    val adPosition: AdPosition,
    var adPositionData: AdsConfig.AdsConfigAdMob.AdPositionData,
    var adWaterfallLevel: AdWaterfallLevel,
    var adId: String,

    var adUnitId: String,
    val adFetchKey: String?,
    var adData: Any,
    val mediationAdapterClassName: String?
) {
    /**
     * Taken at construction and left out of equals and hashCode, so two records made at different
     * times can still compare equal.
     */
    val createdAtMillis = System.currentTimeMillis()

    class DemoAdData
    companion object {
        /**
         * Each call returns a record with fresh random fetchUUID, adUnitId and adFetchKey plus a
         * new DemoAdData, which has no equals override, so no two created records compare equal.
         */
        fun create(adPosition: AdPosition, adPositionData: AdsConfig.AdsConfigAdMob.AdPositionData, adWaterfallLevel: AdWaterfallLevel, adId: String): AdFetchRecord {
            val fetchUUID = AdRequest.newFetchUUID()
            val adUnitId = UUID.randomUUID().toString()
            val adFetchKey = UUID.randomUUID().toString()
            val adData: Any = DemoAdData()
            val mediationAdapterClassName: String? = "DemoADData"

            val record = AdFetchRecord(
                fetchUUID, adPosition, adPositionData, adWaterfallLevel, adId,
                adUnitId, adFetchKey, adData, mediationAdapterClassName
            )

            return record
        }
    }

    override fun toString(): String {
        // No pretty printing, so the output stays on one line; a null mediationAdapterClassName
        // entry is dropped because Gson skips null map values by default.
        val gson = GsonBuilder().apply { excludeFieldsWithoutExposeAnnotation() }.create()
        val map = mapOf(
            "adsPosition" to adPosition,
            "adFormat" to adPositionData.format,
            "adId" to adId,
            "mediationAdapterClassName" to mediationAdapterClassName
        )

        return gson.toJson(map)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdFetchRecord) return false

        if (fetchUUID != other.fetchUUID) return false
        if (adPosition != other.adPosition) return false
        if (adPositionData != other.adPositionData) return false
        if (adWaterfallLevel != other.adWaterfallLevel) return false
        if (adId != other.adId) return false
        if (adUnitId != other.adUnitId) return false
        if (adFetchKey != other.adFetchKey) return false
        if (adData != other.adData) return false
        if (mediationAdapterClassName != other.mediationAdapterClassName) return false

        return true
    }

    override fun hashCode(): Int {
        // Several hashed fields are vars; changing one while the record sits in a hash-based
        // collection leaves it stored under its old hash. The nullable adFetchKey and
        // mediationAdapterClassName hash to 0 when null.
        var result = fetchUUID.hashCode()
        result = 31 * result + adPosition.hashCode()
        result = 31 * result + adPositionData.hashCode()
        result = 31 * result + adWaterfallLevel.hashCode()
        result = 31 * result + adId.hashCode()
        result = 31 * result + adUnitId.hashCode()
        result = 31 * result + adFetchKey.hashCode()
        result = 31 * result + adData.hashCode()
        result = 31 * result + mediationAdapterClassName.hashCode()
        return result
    }
}

package app.ads.config

import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.util.UUID

/**
 * One pending fetch for a position and waterfall level. Equality uses only the constructor values.
 * Runtime state such as disposable, the callbacks, waterfallControl, trace and the fetch flags is
 * ignored.
 */
class AdRequest(
    val adPosition: AdPosition,
    val adPositionData: AdsConfig.AdsConfigAdMob.AdPositionData,
    val adWaterfallLevel: AdWaterfallLevel,
    var waterfallDelayInSeconds: Long,
    val adId: String,
    val callForCache: Boolean,
    val fetchUUID: String,
    val preloadEnabled: Boolean
) {
    /**
     * Private, and left out of equality and toString.
     */
    private val createdAtMillis: Long = System.currentTimeMillis()

    var disposable: Disposable? = null
    var fetchStarted = false
    var fetchCompleted = false

    var fetchCallback: ObservableEmitter<Pair<AdRequest, AdFetchRecord>>? = null
    var resultObserver: ObservableEmitter<Pair<AdRequest, Any?>>? = null

    var waterfallControl: WaterfallControl? = null
    var trace: Trace? = null

    /**
     * Not part of equality. Requests that differ only in waterfallStarted or fetch progress compare
     * equal.
     */
    var waterfallStarted = false

    companion object {
        /**
         * Each call returns a new random UUID. AdFetchRecord.create uses it too, so record and
         * request ids come from the same scheme.
         */
        fun newFetchUUID() = UUID.randomUUID().toString()
    }

    /**
     * The key drops the delay, callForCache, fetchUUID and preload flag. Requests that differ only
     * in those fields map to the same key.
     */
    fun toRequestKey(): AdRequestKey {
        return AdRequestKey(adPosition, adPositionData.format, adId, adWaterfallLevel)
    }

    override fun toString(): String {
        val gson = GsonBuilder().apply { excludeFieldsWithoutExposeAnnotation() }.create()
        val map = mapOf(
            "adsPosition" to adPosition,
            "adId" to adId,
            "adFormat" to adPositionData.format,
            "adWaterfallLevel" to adWaterfallLevel,
            "adWaterfallDelayInSeconds" to waterfallDelayInSeconds,
            "callForCache" to callForCache,
            "adPositionData" to adPositionData,
        )

        return gson.toJson(map)
    }

    // region Pending
    fun clearPending(complete: Boolean) {
        // Intentionally does nothing.
    }
    // endregion

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRequest) return false

        if (adPosition != other.adPosition) return false
        if (adPositionData != other.adPositionData) return false
        if (adWaterfallLevel != other.adWaterfallLevel) return false
        // waterfallDelayInSeconds is a var and feeds both equality and hash. Changing it while the
        // request sits in a hash-based collection makes that entry unreachable.
        if (waterfallDelayInSeconds != other.waterfallDelayInSeconds) return false
        if (adId != other.adId) return false
        if (callForCache != other.callForCache) return false
        if (fetchUUID != other.fetchUUID) return false
        if (preloadEnabled != other.preloadEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adPosition.hashCode()
        result = 31 * result + adPositionData.hashCode()
        result = 31 * result + adWaterfallLevel.hashCode()
        result = 31 * result + waterfallDelayInSeconds.hashCode()
        result = 31 * result + adId.hashCode()
        result = 31 * result + (if (callForCache) 1 else 0)
        result = 31 * result + fetchUUID.hashCode()
        result = 31 * result + (if (preloadEnabled) 1 else 0)
        return result
    }

    /**
     * Controls a waterfall item before it starts: it can be stopped, or its delay restarted.
     */
    interface WaterfallControl {
        fun tryTerminateWaterfall(): Boolean
        fun tryUpdateWaterfallDelayInSeconds(delayInSeconds: Long): Boolean
    }
}

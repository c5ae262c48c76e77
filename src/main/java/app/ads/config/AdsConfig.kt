/*
 * Models an ads configuration read from JSON with Gson, where only @Expose fields take part in
 * parsing and comparison. The companion parse turns a raw string into an AdsConfig or null, and
 * the nested classes then answer timeout, waterfall and per-position questions. Per-position data
 * is kept in an insertion-ordered map keyed by AdPosition.getKey(). Every id and enablement query
 * first consults the application's admob_show_status flag, so turning that flag off makes all
 * positions read as disabled and all ids empty. Missing timeout values fall back to fixed second
 * counts instead of being stored.
 */
package app.ads.config

import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import app.support.LogFileWriter
import java.util.stream.Collectors

data class AdsConfig(
    @Expose
    @SerializedName("ads")
    var ads: AdsConfigAdMob = AdsConfigAdMob(),

    @Expose
    @SerializedName("connection")
    var connection: AdsConfigConnection = AdsConfigConnection()
) {
    data class AdsConfigAdMob(
        @Expose
        @SerializedName("timeout")
        var timeout: AdsConfigTimeout? = null,

        @Expose
        @SerializedName("position")
        val position: LinkedHashMap<String, AdPositionData> = linkedMapOf()
    ) {
        data class AdsConfigTimeout(
            @Expose
            @SerializedName("load2show")
            var loadToShowInSeconds: Long? = null,

            @Expose
            @SerializedName("waterfall")
            var waterfall: AdWaterfallTimeout? = null
        ) {
            /**
             * Falls back to 8 seconds when load2show is absent from the JSON.
             */
            fun getLoadToShowSecondsOrDefault(): Long = loadToShowInSeconds ?: 8L

            /**
             * Returns the cumulative wait before a level starts by summing the earlier steps: with
             * no waterfall set, FIRST waits 0, SECOND 3 and THIRD 3 + 4 = 7 seconds; with first =
             * 5 and second = 2, THIRD also waits 7.
             */
            fun getDelayForLevel(adWaterfallLevel: AdWaterfallLevel): Long {
                val first = waterfall?.firstInSeconds ?: 3L
                val second = waterfall?.secondInSeconds ?: 4L
                return when (adWaterfallLevel) {
                    AdWaterfallLevel.FIRST -> 0L
                    AdWaterfallLevel.SECOND -> first
                    AdWaterfallLevel.THIRD -> first + second
                }
            }

            data class AdWaterfallTimeout(
                @Expose
                @SerializedName("first")
                val firstInSeconds: Long? = null,

                @Expose
                @SerializedName("second")
                val secondInSeconds: Long? = null
            )
        }

        /**
         * Builds a new timeout instead of returning the stored one. It fills load2show with 8 when
         * absent, and substitutes an empty waterfall whose null steps getDelayForLevel later
         * resolves to 3 and 4.
         */
        fun getTimeoutOrDefault(): AdsConfigTimeout {
            return AdsConfigTimeout(
                timeout?.loadToShowInSeconds ?: 8L,
                timeout?.waterfall ?: AdsConfigTimeout.AdWaterfallTimeout()
            )
        }

        /**
         * An unknown position key yields false, as does a known one with no ids or with the show
         * flag off.
         */
        fun isPositionEnabled(adPosition: AdPosition): Boolean = position[adPosition.getKey()]?.isEnabled() ?: false
        fun getPositionData(adPosition: AdPosition): AdPositionData? = position[adPosition.getKey()]
        fun putPositionData(adPosition: AdPosition, adPositionData: AdPositionData) {
            position[adPosition.getKey()] = adPositionData
        }

        data class AdPositionData(
            @Expose
            @SerializedName("name")
            var name: String,

            @Expose
            @SerializedName("id")
            var ids: List<String>,

            @Expose
            @SerializedName("format")
            var format: AdFormat?
        ) {
            /**
             * Yields an empty string when the show flag is off or when ids has no entry at the
             * level's index, e.g. two ids and a level whose getIndex() is 2.
             */
            fun getAdIdForLevel(adWaterfallLevel: AdWaterfallLevel): String {
                val adId = if (ids.isNotEmpty() && hasIdForLevel(adWaterfallLevel)) {
                    ids[adWaterfallLevel.getIndex()]
                } else ""
                // With the AdMob sample app id, configured unit ids are replaced by the format's test unit id
                val resolvedId = if (ADFreeBaseApplication.INSTANCE.config.admob_application_id == "ca-app-pub-3940256099942544~3347511713"
                    && !Strings.isNullOrEmpty(adId)
                ) {
                    // A null format also gives an empty id here.
                    format?.getAdUnitId().orEmpty()
                } else adId
                return if (ADFreeBaseApplication.INSTANCE.config.admob_show_status) resolvedId else ""
            }

            fun isEnabled(): Boolean {
                return if (!ADFreeBaseApplication.INSTANCE.config.admob_show_status) false
                else ids.size > 0
            }

            /**
             * Like isEnabled and hasMultipleIds, this reports false whenever the show flag is off,
             * whatever ids holds.
             */
            fun hasIdForLevel(adWaterfallLevel: AdWaterfallLevel): Boolean {
                return if (!ADFreeBaseApplication.INSTANCE.config.admob_show_status) false
                else ids.size > adWaterfallLevel.getIndex()
            }

            fun hasMultipleIds(): Boolean {
                return if (!ADFreeBaseApplication.INSTANCE.config.admob_show_status) false
                else ids.size > 1
            }

            /**
             * Compares the exposed fields through their JSON form, so a null other, which
             * serializes as null, always counts as different.
             */
            fun isDifferentFrom(other: AdPositionData?): Boolean {
                val thisJson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this)
                return thisJson != GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(other)
            }

            /**
             * Rewrites each id found as a key in adIdMap to its mapped value and keeps the other
             * ids, preserving order and count. The ?: "" only satisfies the nullable map lookup.
             */
            fun replaceAdIds(adIdMap: Map<String, String>) {
                ids = ids.stream().map { if (adIdMap.containsKey(it)) adIdMap[it] ?: "" else it }
                    .collect(Collectors.toList())
            }
        }
    }

    data class AdsConfigConnection(
        @Expose
        @SerializedName("duration")
        var duration: AdsConfigConnectionDuration? = null,

        @Expose
        @SerializedName("blocked")
        var blocked: ArrayList<String>? = null
    ) {
        data class AdsConfigConnectionDuration(
            @Expose
            @SerializedName("init")
            var initDurationInSeconds: Long? = null,

            @Expose
            @SerializedName("safe")
            var safeDurationInSeconds: Long? = null,

            @Expose
            @SerializedName("step")
            var stepDurationInSeconds: Long? = null
        )

        /**
         * Returns a fresh list copied from blocked, empty when blocked is null, so changes to the
         * result never reach the config.
         */
        fun getBlockedList(): List<String> {
            val blockedList = mutableListOf<String>()
            blocked?.let { blockedList.addAll(it) }

            return blockedList
        }
    }

    companion object {
        /**
         * Returns null for null or empty input and for JSON that Gson cannot parse, logging the
         * raw data with the exception in that case.
         */
        fun parse(data: String?): AdsConfig? {
            return if (Strings.isNullOrEmpty(data) || data == null) null
            else {
                try {
                    GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                        .fromJson(data, AdsConfig::class.java)
                } catch (e: Exception) {
                    LogFileWriter.appendLog("AdsConfig parse error: data=$data", e)
                    null
                }
            }
        }
    }
}

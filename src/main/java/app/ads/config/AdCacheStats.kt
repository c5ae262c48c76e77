/*
 * Holds a fixed snapshot of ad cache counters: four totals, the current position, and three pairs
 * of Wait and RealFetch integers. All values are set once in the constructor, so equals and
 * hashCode, which cover all eleven of them, stay stable for the object's life. toString renders
 * the snapshot as pretty-printed JSON in two sections, "Total" and "Current".
 */
package app.ads.config

import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.google.gson.GsonBuilder

class AdCacheStats(
    val totalSize: Int,
    val totalByAdFetchKeySize: Int,
    val totalByFetchUUIDSize: Int,
    val realReal: Int,

    val currentAdPosition: AdPosition,
    val firstWait: Int,
    val firstRealFetch: Int,
    val secondWait: Int,
    val secondRealFetch: Int,
    val thirdWait: Int,
    val thirdRealFetch: Int,
) {
    override fun toString(): String {
        // Only fields marked @Expose are written for any value Gson serializes by reflection; the
        // plain Ints and string keys here are not affected.
        val gson = GsonBuilder().apply { setPrettyPrinting();excludeFieldsWithoutExposeAnnotation() }.create()
        // mapOf keeps insertion order, so the JSON lists keys in the order written here.
        val map = mapOf(
            "Total" to mapOf(
                "totalSize" to totalSize,
                "totalByAdFetchKeySize" to totalByAdFetchKeySize,
                "totalByFetchUUIDSize" to totalByFetchUUIDSize,
                "realReal" to realReal
            ),
            "Current" to mapOf(
                "Position" to currentAdPosition,
                "First-Wait" to firstWait,
                "First-Real-Fetch" to firstRealFetch,
                "Second-Wait" to secondWait,
                "Second-Real-Fetch" to secondRealFetch,
                "Third-Wait" to thirdWait,
                "Third-Real-Fetch" to thirdRealFetch
            )
        )
        return gson.toJson(map)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdCacheStats) return false

        if (totalSize != other.totalSize) return false
        if (totalByAdFetchKeySize != other.totalByAdFetchKeySize) return false
        if (totalByFetchUUIDSize != other.totalByFetchUUIDSize) return false
        if (realReal != other.realReal) return false
        if (currentAdPosition != other.currentAdPosition) return false
        if (firstWait != other.firstWait) return false
        if (firstRealFetch != other.firstRealFetch) return false
        if (secondWait != other.secondWait) return false
        if (secondRealFetch != other.secondRealFetch) return false
        if (thirdWait != other.thirdWait) return false
        if (thirdRealFetch != other.thirdRealFetch) return false

        return true
    }

    override fun hashCode(): Int {
        // A 31-multiplier fold over the same fields equals compares, so equal objects hash alike;
        // for example, totalSize 2 and totalByAdFetchKeySize 3 give 31*2+3 = 65 before the next
        // field is folded in. Overflow simply wraps.
        var result = totalSize
        result = 31 * result + totalByAdFetchKeySize
        result = 31 * result + totalByFetchUUIDSize
        result = 31 * result + realReal
        result = 31 * result + currentAdPosition.hashCode()
        result = 31 * result + firstWait
        result = 31 * result + firstRealFetch
        result = 31 * result + secondWait
        result = 31 * result + secondRealFetch
        result = 31 * result + thirdWait
        result = 31 * result + thirdRealFetch
        return result
    }
}

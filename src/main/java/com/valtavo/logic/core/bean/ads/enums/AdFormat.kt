/*
 * Lists ad formats, each tied to a short string key that Gson writes and reads through the nested
 * Serializer, which the class-level JsonAdapter annotation installs. Per-format rules come from
 * exhaustive when blocks: the ad unit id string, whether the format is rewarded, and how long a
 * loaded ad counts as valid. Lookup.fromKey turns keys back into constants and returns null for
 * missing or unknown keys instead of throwing.
 */
package com.valtavo.logic.core.bean.ads.enums

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(AdFormat.Serializer::class)
enum class AdFormat(private val key: String) {
    OPEN_APP_STYLE_AD("app"),
    BANNER_STYLE_AD("banner"),
    BANNER_ADAPTIVE_STYLE_AD("adp"),
    INTERSTITIAL_STYLE_AD("x"),
    REWARDED_INTERSTITIAL_STYLE_AD("ri"),
    NATIVE_STYLE_AD("native"),
    REWARD_STYLE_AD("reward"),
    ;

    fun getKey(): String = key

    /**
     * Both banner variants share one unit id. The when has no else branch, so a new constant will
     * not compile until it is given an id here.
     */
    fun getAdUnitId(): String {
        return when (this) {
            OPEN_APP_STYLE_AD -> {
                "ca-app-pub-3940256099942544/3419835294"
            }
            INTERSTITIAL_STYLE_AD -> {
                "ca-app-pub-3940256099942544/1033173712"
            }
            NATIVE_STYLE_AD -> {
                "ca-app-pub-3940256099942544/2247696110"
            }
            REWARDED_INTERSTITIAL_STYLE_AD -> {
                "ca-app-pub-3940256099942544/5354046379"
            }
            BANNER_STYLE_AD,
            BANNER_ADAPTIVE_STYLE_AD -> {
                "ca-app-pub-3940256099942544/6300978111"
            }
            REWARD_STYLE_AD -> {
                "ca-app-pub-3940256099942544/5224354917"
            }
        }
    }

    fun isRewarded(): Boolean {
        return when (this) {
            REWARDED_INTERSTITIAL_STYLE_AD, REWARD_STYLE_AD -> {
                true
            }
            INTERSTITIAL_STYLE_AD, BANNER_STYLE_AD, BANNER_ADAPTIVE_STYLE_AD, NATIVE_STYLE_AD, OPEN_APP_STYLE_AD -> {
                false
            }
        }
    }

    /**
     * The values are milliseconds: 14400000 is 4 × 3600 × 1000 and 7200000 is 2 × 3600 × 1000.
     * Long.MAX_VALUE is the value used for formats with no expiry.
     */
    fun getTimeoutMillis(): Long {
        return when(this) {
            OPEN_APP_STYLE_AD -> 14400000 // 4小时
            INTERSTITIAL_STYLE_AD, REWARDED_INTERSTITIAL_STYLE_AD  -> 7200000 // 2小时
            BANNER_STYLE_AD, NATIVE_STYLE_AD, REWARD_STYLE_AD, BANNER_ADAPTIVE_STYLE_AD -> Long.MAX_VALUE // 永不过期
        }
    }

    companion object Lookup {

        /**
         * This is a linear, case-sensitive scan over values(). Every key is non-null, so a null
         * key matches nothing, and an unknown key such as "Banner" also returns null.
         */
        fun fromKey(key: String?): AdFormat? =
            values().firstOrNull { it.getKey() == key }

    }

    class Serializer : JsonSerializer<AdFormat?>, JsonDeserializer<AdFormat?> {

        override fun serialize(
            src: AdFormat?,
            timetypeOfSrcAs: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            // Writes the key string rather than the constant name, for example "adp" for
            // BANNER_ADAPTIVE_STYLE_AD.
            return context.serialize(src?.getKey())
        }

        override fun deserialize(
            json: JsonElement?,
            timeclassOfTAs: Type?,
            timecontext: JsonDeserializationContext?
        ): AdFormat? {
            // Maps the string back through fromKey, so an unrecognized key deserializes to null.
            return fromKey(json?.asString)
        }
    }
}

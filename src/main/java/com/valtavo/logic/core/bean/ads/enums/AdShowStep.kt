/*
 * Encodes the stages of showing an ad as integer codes 0 to 2. Gson writes and reads these codes
 * through the nested Serializer, instead of the constant names.
 */
package com.valtavo.logic.core.bean.ads.enums

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(AdShowStep.Serializer::class)
enum class AdShowStep(private val code: Int) {
    START_SHOW(0),
    FINISH_SHOW(1),
    REWARD_EARNED(2),
    ;
    fun getCode(): Int = code

    companion object Lookup {

        /**
         * A null code, or one outside 0 to 2 such as 3, matches no constant and yields null.
         */
        fun fromCode(key: Int?): AdShowStep? = values().firstOrNull { it.getCode() == key }

    }

    class Serializer : JsonSerializer<AdShowStep?>, JsonDeserializer<AdShowStep?> {

        override fun serialize(
            typeOfSrcAs: AdShowStep?,
            timetypeOfSrcAs: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            return context.serialize(typeOfSrcAs?.getCode())
        }

        override fun deserialize(
            json: JsonElement?,
            timeclassOfTAs: Type?,
            timecontext: JsonDeserializationContext?
        ): AdShowStep? {
            // Reads the element as a number, converts it with toInt, and maps it through fromCode.
            // A null element therefore yields null.
            return fromCode(json?.asNumber?.toInt())
        }

    }

}

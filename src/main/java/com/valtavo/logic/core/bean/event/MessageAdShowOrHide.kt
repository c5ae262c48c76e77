/*
 * Event message saying that an ad should be shown or hidden, carrying the ad unit id and a
 * SHOW/HIDE type. Gson writes and reads that type as its integer code instead of the constant
 * name, through the nested serializer and findByCode.
 */
package com.valtavo.logic.core.bean.event

import app.event.message.MessageEvent
import app.event.message.MessageType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

class MessageAdShowOrHide(val adShowData: AdShowData, val adShowType: AdShowType) :
    MessageEvent(MessageType.ON_AD_SHOW_OR_HIDE, "") {

    @JsonAdapter(AdShowType.Serializer::class)
    enum class AdShowType(val code: Int) {
        SHOW(1),
        HIDE(2);

        class Serializer : JsonSerializer<AdShowType>, JsonDeserializer<AdShowType> {
            override fun serialize(
                src: AdShowType?,
                typeOfSrc: Type?,
                context: JsonSerializationContext
            ): JsonElement {
                // Writes the bare integer, so HIDE becomes 2 in the JSON.
                return context.serialize(src?.code)
            }

            override fun deserialize(
                json: JsonElement?,
                typeOfT: Type?,
                context: JsonDeserializationContext?
            ): AdShowType? {
                // toInt truncates, so 1.7 maps to SHOW, while a number with no matching code, such
                // as 3, gives null rather than an exception.
                return findByCode(json?.asNumber?.toInt())
            }
        }

        companion object {
            private fun matchesCode(integer: Int?, type: AdShowType): Boolean {
                // A null code never matches, so findByCode(null) returns null.
                return integer != null && type.code == integer
            }

            fun findByCode(integer: Int?): AdShowType? {
                return values().find { matchesCode(integer, it) }
            }
        }
    }

    class AdShowData(val adUnitId: String)
}

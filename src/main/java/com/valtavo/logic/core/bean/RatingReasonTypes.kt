/*
 * Lists the reasons a user can give in a rating, each with an integer code for JSON, a fixed
 * string key and a localized label. Through @JsonAdapter, Gson uses the nested Serializer, which
 * writes code and reads it back with fromCode.
 */
package com.valtavo.logic.core.bean

import android.content.Context
import app.resources.StringIds
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(RatingReasonTypes.Serializer::class)
enum class RatingReasonTypes(val code: Int) {
    CANNOT_CONNECT(0), CONNECT_INTERRUPTED(1),  POOR_NETWORK(2), AD_LOADING_FAILED(3),OTHER(4);

    companion object {
        /**
         * This is a linear search over values(): a null or unknown code gives null rather than
         * throwing, so fromCode(7) returns null.
         */
        fun fromCode(code: Int?) = values().find { it.code == code }
    }

    val key: String
        get() = when (this) {
            CANNOT_CONNECT -> "cannot_connect"
            CONNECT_INTERRUPTED -> "connect_interrupted"
            POOR_NETWORK -> "poor_network"
            AD_LOADING_FAILED -> "ad_loading_failed"
            OTHER -> "other"
        }

    /**
     * The text comes from string resources, so it follows the context's configuration rather than
     * the fixed key.
     */
    fun getLabel(context: Context): String = when (this) {
        CANNOT_CONNECT -> context.getString(StringIds.rating_type_cannot_connect)
        CONNECT_INTERRUPTED -> context.getString(StringIds.rating_type_connect_interrupted)
        POOR_NETWORK -> context.getString(StringIds.rating_type_poor_network)
        AD_LOADING_FAILED -> context.getString(StringIds.rating_type_ad_loading_failed)
        OTHER -> context.getString(StringIds.rating_type_other)
    }

    val isOther: Boolean
        get() = this == OTHER

    class Serializer : JsonSerializer<RatingReasonTypes>, JsonDeserializer<RatingReasonTypes> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): RatingReasonTypes? {
            // The JSON number is read as an Int and looked up, so 2 becomes POOR_NETWORK and a
            // number with no matching code becomes null.
            return fromCode(json?.asNumber?.toInt())
        }

        override fun serialize(
            src: RatingReasonTypes?,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            // Only the integer code is written, so the output is exactly what deserialize reads
            // back.
            return context.serialize(src?.code)
        }
    }
}

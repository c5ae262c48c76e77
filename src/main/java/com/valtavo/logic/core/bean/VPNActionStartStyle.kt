/*
 * Names how a VPN start was triggered, stored in JSON as a lowercase string code. The @JsonAdapter
 * Serializer writes code and reads it back through fromCode.
 */
package com.valtavo.logic.core.bean

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(VPNActionStartStyle.Serializer::class)
enum class VPNActionStartStyle(val code: String) {
    BUTTON("button"), AUTO("auto"), SCHEME("scheme");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "auto" gives AUTO, while "Auto" or null gives
         * null.
         */
        fun fromCode(code: String?) = values().find { it.code == code }
    }

    class Serializer : JsonSerializer<VPNActionStartStyle>, JsonDeserializer<VPNActionStartStyle> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): VPNActionStartStyle? {
            return fromCode(json?.asString)
        }

        override fun serialize(
            src: VPNActionStartStyle?,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            // Only the string code is written, so SCHEME becomes "scheme".
            return context.serialize(src?.code)
        }
    }
}

/*
 * Names how a VPN stop was triggered, serialized as a string code through the nested Serializer
 * and fromCode. toSourceLabel groups the styles into a coarser source label.
 */
package com.valtavo.logic.core.bean

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(VPNActionStopStyle.Serializer::class)
enum class VPNActionStopStyle(val code: String) {
    BUTTON("button"), SCHEME("scheme"), APP("app");

    companion object {
        fun fromCode(code: String?) = values().find { it.code == code }

        /**
         * A null style is reported as "System". BUTTON and SCHEME both count as "User", and APP
         * counts as "App".
         */
        fun toSourceLabel(style: VPNActionStopStyle?): String = when (style) {
            null -> "System"
            BUTTON, SCHEME -> "User"
            APP -> "App"
        }
    }

    class Serializer : JsonSerializer<VPNActionStopStyle>, JsonDeserializer<VPNActionStopStyle> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): VPNActionStopStyle? {
            // An unknown string such as "auto" yields null, which toSourceLabel then reports as
            // "System".
            return fromCode(json?.asString)
        }

        override fun serialize(
            src: VPNActionStopStyle?,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            return context.serialize(src?.code)
        }
    }
}

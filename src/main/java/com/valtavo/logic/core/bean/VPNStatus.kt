/*
 * Lists VPN connection states, stored in JSON as integer codes starting at 1. The nested
 * Serializer writes code and reads it back through fromCode, so any other number, including 0,
 * becomes null.
 */
package com.valtavo.logic.core.bean

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(VPNStatus.Serializer::class)
enum class VPNStatus(val code: Int) {
    CONNECTING(1), CONNECTED(2), STOPPING(3), STOPPED(4);

    companion object {
        fun fromCode(code: Int?) = values().find { it.code == code }
    }

    class Serializer : JsonSerializer<VPNStatus>, JsonDeserializer<VPNStatus> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): VPNStatus? {
            // The number is read as an Int before the lookup, so a stored 2 reads back as
            // CONNECTED.
            return fromCode(json?.asNumber?.toInt())
        }

        override fun serialize(
            src: VPNStatus?,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            return context.serialize(src?.code)
        }
    }
}

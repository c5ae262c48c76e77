/*
 * Classifies a connection mode for logic checks, with integer codes in JSON and a string key used
 * as the API name. BOOST and VPN share the key "vpn" and both count as VPN types, so code that
 * must tell them apart has to compare the enum or its code, not key or apiName.
 */
package com.valtavo.logic.core.bean

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(VPNStatusForLogic.Serializer::class)
enum class VPNStatusForLogic(val code: Int) {
    BOOST(0), VPN(1), GENERAL(2);

    companion object {
        fun fromCode(code: Int?) = values().find { it.code == code }
    }

    val key: String
        get() = when (this) {
            BOOST, VPN -> "vpn"
            GENERAL -> "general"
        }

    /**
     * This always equals key, so BOOST and VPN both give "vpn".
     */
    val apiName: String
        get() = key
    val isVpnType: Boolean
       get() = this==VPN||this== BOOST

    class Serializer : JsonSerializer<VPNStatusForLogic>, JsonDeserializer<VPNStatusForLogic> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): VPNStatusForLogic? {
            // Code 0 reads as BOOST, 1 as VPN and 2 as GENERAL, and any other number reads as
            // null.
            return fromCode(json?.asNumber?.toInt())
        }

        override fun serialize(
            src: VPNStatusForLogic?,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            return context.serialize(src?.code)
        }
    }
}

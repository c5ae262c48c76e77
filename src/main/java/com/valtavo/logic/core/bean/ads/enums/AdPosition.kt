/*
 * Names ad placements, each serialized by Gson as its string key through the nested Serializer.
 * resolve maps a requested placement to the placement that should actually trigger an ad, or to
 * null when none should. In the code shown, only OPEN_HOT_LINKED and LINK_EXTEND map to
 * themselves. Parsing an unknown key returns null and records the key in both the app log and a
 * log file.
 */
package com.valtavo.logic.core.bean.ads.enums

import app.vpn.client.core.R
import app.core.DynamicConfigManager
import app.vpn.proxy.ProxyServiceManager
import app.support.AppLog
import app.support.LogFileWriter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import java.lang.reflect.Type

@JsonAdapter(AdPosition.Serializer::class)
enum class AdPosition private constructor(private val key: String) {

    OPEN_COLD_FIRST("open-cold-first"),
    OPEN_COLD_UNLINK("open-cold-unlink"),
    OPEN_COLD_LINKED("open-cold-linked"),
    OPEN_COLD_TIMEOUT("open-cold-timeout"),

    OPEN_HOT_FIRST("open-hot-first"),
    OPEN_HOT_UNLINK("open-hot-unlink"),
    OPEN_HOT_LINKED("open-hot-linked"),

    LINK_AFTER("link-after"),

    LINK_BOOST("link-boost"),
    MAIN_BOOST("main-boost"),

    LINK_SIMPLE("link-simple"),
    LINK_EXTEND("link-extend"),
    CLOSE_BEFORE("close-before"),

    MAIN_DOWN("maindown"),
    MAIN_DOWN_LINKED("maindown-linked"),
    ;

    fun getKey(): String = key

    /**
     * 根据不同的业务逻辑条件解析当前的广告位
     *
     * @receiver 将要被决策的广告位
     * @return 经过业务逻辑处理计算后的最终广告位. 若返回Null, 意味着并不实际触发广告逻辑
     */
    fun resolve(): AdPosition? = when (this) {
        MAIN_BOOST -> {
            ADFreeBaseApplication.INSTANCE.resources.getBoolean(R.bool.is_support_boost)
            null
        }

        LINK_SIMPLE -> {
            if (ProxyServiceManager.instance.vpnStatusInfo.state == VPNStatus.CONNECTED) {
                if (ProxyServiceManager.instance.hasTimeLimit()) {
                    val remainTimeSeconds =
                        ProxyServiceManager.instance.serviceAliveLimit
                    val threshold = DynamicConfigManager.getInstance()
                        .getVpnDurationMax()
                    remainTimeSeconds.compareTo(threshold)
                }
            }
            null
        }

        // These are the only two constants that resolve to themselves. Every other branch,
        // including MAIN_BOOST and LINK_SIMPLE, yields null, which the contract above treats as
        // not triggering an ad.
        OPEN_HOT_LINKED,
        LINK_EXTEND -> this

        // The when has no else branch, so adding a constant forces a decision here at compile
        // time.
        OPEN_HOT_FIRST,
        OPEN_HOT_UNLINK,
        OPEN_COLD_FIRST,
        OPEN_COLD_UNLINK,
        OPEN_COLD_LINKED,
        OPEN_COLD_TIMEOUT,
        LINK_AFTER,
        MAIN_DOWN,
        MAIN_DOWN_LINKED,
        LINK_BOOST,
        CLOSE_BEFORE -> null
    }

    companion object Lookup {

        /**
         * This is the same case-sensitive linear scan as the other lookups. On a miss, including a
         * null key, the also block writes a message such as "AdPosition parseKey error: Unknown
         * key=null" to both AppLog and the file log and then returns null.
         */
        fun fromKey(key: String?): AdPosition? = values().firstOrNull { it.getKey() == key }.also { position ->
            if(position == null) {
                val msg = "AdPosition parseKey error: Unknown key=$key"
                AppLog.logInfo("AdPosition", msg)
                LogFileWriter.appendLog(msg)
            }
        }
    }

    class Serializer : JsonSerializer<AdPosition?>, JsonDeserializer<AdPosition?> {

        override fun serialize(
            typeOfSrcAs: AdPosition?,
            timetypeOfSrcAs: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            // Writes the key rather than the enum name, for example "maindown-linked" for
            // MAIN_DOWN_LINKED, so the JSON does not change if a constant is renamed.
            return context.serialize(typeOfSrcAs?.getKey())
        }

        override fun deserialize(
            json: JsonElement?,
            timeclassOfTAs: Type?,
            timecontext: JsonDeserializationContext?
        ): AdPosition? {
            // An unknown key becomes null here, and fromKey logs it.
            return fromKey(json?.asString)
        }

    }

}

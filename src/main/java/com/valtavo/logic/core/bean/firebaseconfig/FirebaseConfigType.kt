/*
 * Ties each remote-config entry to its remote key, a local cache key and a parser, and moves
 * values between FirebaseRemoteConfig, strings saved through ADFreeBaseApplication.MK, and parsed
 * config objects. fetchRemoteValues reads every constant's remote string, saves each non-empty one
 * under its prefKey, then parses it. getStoredValues and getDecodedValues later read those saved
 * strings back without contacting the remote service. Every result map is keyed by the plain key
 * string, not by the enum, and Gson also writes the type as that key.
 */
package com.valtavo.logic.core.bean.firebaseconfig

import app.config.remote.AdIdReplacementConfig
import app.config.remote.AdReplacementConfig
import app.config.remote.ApiIpConfig
import app.config.remote.ConnectLinkTypeConfig
import app.config.remote.ConnectNodeCountryConfig
import app.config.remote.EarningThresholdConfig
import app.config.remote.ShowIntercomConfig
import app.config.remote.ShowTimeoutConfig
import app.config.remote.SniConfig
import app.config.remote.WaterfallTimeoutConfig
import app.vpn.config.remote.FirebaseConfigConnectVpnDuration
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.lang.reflect.Type
import java.util.Locale

@JsonAdapter(FirebaseConfigType.Serializer::class)
enum class FirebaseConfigType(val key: String) {
    CLIENT_SHOW_INTERCOM("show_intercom"),
    API_SNI("api_sni"),
    API_IP("api_ip"),
    CONNECT_LINK_TYPE("link_type"),
    CONNECT_NODE_COUNTRY("node_country"),
    CONNECT_VPN_DURATION("vpn_duration"),
    AD_SHOW_TIMEOUT("show_timeout"),
    AD_AD_REPLACEMENT("ad_replacement"),
    AD_ADID_REPLACEMENT("adid_replacement"),
    AD_WATERFALL_TIMEOUT("waterfall_timeout"),
    AD_EARNING_THRESHOLD("valuable_threshold");

    // Key under which the last fetched raw value is cached locally
    val prefKey: String
        get() {
            // Upper-cases without locale rules, so the stored key is the same in every device
            // locale.
            return "KEY_FIREBASE_CONFIG_V2_${key.uppercase(Locale.ROOT)}"
        }

    /**
     * The when has no else branch, so adding a constant does not compile until a parser is added
     * here. A null from a parser makes the companion functions drop that entry.
     */
    fun parseValue(str: String?): DurationBaseConfig? {
        return when (this) {
            CLIENT_SHOW_INTERCOM -> ShowIntercomConfig.parse(str)
            API_SNI -> SniConfig.parse(str)
            API_IP -> ApiIpConfig.parse(str)
            CONNECT_LINK_TYPE -> ConnectLinkTypeConfig.parse(str)
            CONNECT_NODE_COUNTRY -> ConnectNodeCountryConfig.parse(str)
            CONNECT_VPN_DURATION -> FirebaseConfigConnectVpnDuration.parse(str)
            AD_SHOW_TIMEOUT -> ShowTimeoutConfig.parse(str)
            AD_AD_REPLACEMENT -> AdReplacementConfig.parse(str)
            AD_ADID_REPLACEMENT -> AdIdReplacementConfig.parse(str)
            AD_WATERFALL_TIMEOUT -> WaterfallTimeoutConfig.parse(str)
            AD_EARNING_THRESHOLD -> EarningThresholdConfig.parse(str)
        }
    }

    class Serializer : JsonSerializer<FirebaseConfigType>,
        JsonDeserializer<FirebaseConfigType> {
        override fun serialize(
            src: FirebaseConfigType?,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            // A constant is written as its key string, so AD_EARNING_THRESHOLD appears as
            // "valuable_threshold".
            return context.serialize(src?.key)
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): FirebaseConfigType? {
            // Matching is exact and case-sensitive, so an unknown or differently cased key gives
            // null.
            return findByKey(json?.asString)
        }
    }

    companion object {
        /**
         * Returns the raw saved strings and drops constants with nothing saved. If only
         * vpn_duration was ever saved, the result is a single entry keyed "vpn_duration".
         */
        fun getStoredValues(): Map<String, String> {
            return values().toList()
                .map { Pair(it, ADFreeBaseApplication.MK.getString(it.prefKey, "")) }
                .filter { !it.second.isNullOrEmpty() }
                .associate { it.first.key to it.second }
        }

        /**
         * Like getStoredValues but parses each cached string; values that fail to parse are left out.
         */
        fun getDecodedValues(): Map<String, DurationBaseConfig> {
            // Reads the same saved strings as getStoredValues and writes nothing back.
            return values().toList()
                .map { Pair(it, ADFreeBaseApplication.MK.getString(it.prefKey, "")) }
                .filter { !it.second.isNullOrEmpty() }
                .mapNotNull { p -> p.first.parseValue(p.second)?.let { Pair(p.first, it) } }
                .associate { it.first.key to it.second }
        }

        /**
         * The filter has a side effect: each non-empty remote string is saved before parsing, so a
         * value the parser rejects is still saved but is missing from the result. An empty remote
         * value neither gets saved nor clears an older saved one, so getStoredValues can still
         * return a previous value for that key.
         */
        fun fetchRemoteValues(firebaseRemoteConfig: FirebaseRemoteConfig): Map<String, DurationBaseConfig> {
            return allValuesWithRemoteValue(firebaseRemoteConfig)
                .filter {
                    if (!it.second.isNullOrEmpty()) {
                        ADFreeBaseApplication.MK.putString(it.first.prefKey, it.second)
                        true
                    } else {
                        false
                    }
                }
                .mapNotNull { p -> p.first.parseValue(p.second)?.let { Pair(p.first, it) } }
                .associate { it.first.key to it.second }
        }

        // Stage builds read the API address and SNI from their own remote keys
        private fun allValuesWithRemoteValue(firebaseRemoteConfig: FirebaseRemoteConfig): List<Pair<FirebaseConfigType, String>> {
            // Reads one remote string for every constant, in declaration order.
            return values().toList()
                .map {
                    // In stage, API_IP reads "api_ip_stage" and API_SNI reads "api_sni_stage",
                    // while all other constants use their own key. The pair keeps the enum, so a
                    // stage api_ip value is still saved under KEY_FIREBASE_CONFIG_V2_API_IP and
                    // returned under "api_ip".
                    Pair(
                        it, firebaseRemoteConfig.getString(
                            if (ADFreeBaseApplication.INSTANCE.config
                                    .isStageEnv
                            ) if (it == API_IP) "api_ip_stage" else if (it == API_SNI) "api_sni_stage" else it.key else it.key
                        )
                    )
                }
        }

        /**
         * Scans all eleven constants; their keys are distinct, so at most one can match.
         */
        private fun findByKey(key: String?): FirebaseConfigType? {
            return values().find { it.key == key }
        }
    }
}

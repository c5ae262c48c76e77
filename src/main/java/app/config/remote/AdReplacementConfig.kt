/*
 * Parses a JSON object whose values are AdPositionData into a config that keeps them by string
 * key. parse returns null for null or empty text and for any exception, which it logs together
 * with the raw text. Equality and hashing come from the data class and cover the whole map.
 */
package app.config.remote

import app.ads.config.AdsConfig.AdsConfigAdMob.AdPositionData
import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class AdReplacementConfig(
    @Expose @SerializedName(value = "data") val data: LinkedHashMap<String, AdPositionData> = linkedMapOf()
) : DurationBaseConfig() {
    companion object {
        fun parse(data: String?): AdReplacementConfig? {
            val type = object : TypeToken<LinkedHashMap<String, AdPositionData>>() {}.type
            if (data.isNullOrEmpty().not()) {
                try {
                    // Asking Gson for a LinkedHashMap keeps the entries in the order their keys
                    // appear in the JSON text.
                    val map: LinkedHashMap<String, AdPositionData> = GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, type)
                    return AdReplacementConfig(map)
                } catch (e: Exception) {
                    "FirebaseConfigAdAdReplacement parse error: data=$data".let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }

    override fun toString(): String = "FirebaseConfigAdAdReplacement(data=$data)"
}

package app.config.remote

import app.support.LogFileWriter
import app.vpn.duration.baseconfig.DurationBaseConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each list defaults to empty when its field is missing from the JSON.
 */
data class ApiIpConfig(
    @Expose @SerializedName(value = "init") val initIps: List<String> = emptyList(),
    @Expose @SerializedName(value = "purchase") val purchaseIps: List<String> = emptyList(),
    @Expose @SerializedName(value = "general") val generalIps: List<String> = emptyList()
) : DurationBaseConfig() {
    companion object {
        /**
         * Last IP kept per kind; null until the first keep call of that kind.
         */
        var keptInitIp: String? = null
            private set
        var keptPurchaseIp: String? = null
            private set
        var keptGeneralIp: String? = null
            private set

        /**
         * Remembers host as the working init IP; a later call replaces it.
         */
        @JvmStatic
        fun keepInitIp(host: String) {
            keptInitIp = host
        }

        /**
         * Remembers host as the working purchase IP; a later call replaces it.
         */
        @JvmStatic
        fun keepPurchaseIp(host: String) {
            keptPurchaseIp = host
        }

        /**
         * Remembers host as the working general IP; a later call replaces it.
         */
        @JvmStatic
        fun keepGeneralIp(host: String) {
            keptGeneralIp = host
        }

        fun parse(data: String?): ApiIpConfig? {
            // Null or empty input returns null without parsing.
            if (data.isNullOrEmpty().not()) {
                try {
                    return GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(data, ApiIpConfig::class.java)
                } catch (e: Exception) {
                    "FirebaseConfigApiIP parse error: data=%s".format(data).let {
                        LogFileWriter.appendLog(it, e)
                    }
                }
            }
            return null
        }
    }

    /**
     * Sorting makes the string independent of the JSON order, e.g. ["b","a"] gives "a,b"; an empty
     * list gives "".
     */
    fun joinGeneralIps(): String = generalIps.sorted().joinToString(separator = ",")

    /**
     * Same sorting as the general list, so reordered input gives an identical string.
     */
    fun joinInitIps(): String = initIps.sorted().joinToString(separator = ",")

    /**
     * Same sorting and joining rule as the other lists.
     */
    fun joinPurchaseIps(): String = purchaseIps.sorted().joinToString(separator = ",")

    override fun toString(): String =
        "FirebaseConfigApiIP(initIPs=$initIps, purchaseIPs=$purchaseIps, generalIPs=$generalIps)"
}

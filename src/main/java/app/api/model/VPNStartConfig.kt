/*
 * Holds the settings used to start a VPN session and round-trips them through JSON. toString
 * writes the exposed fields with Gson, and parse reads that form back, returning null on empty or
 * unreadable input. isConfigChanged compares two configs only on the settings that shape the
 * connection.
 */
package app.api.model

import app.support.LogFileWriter
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * This is a plain class rather than a data class, so equals and hashCode compare identity; compare
 * contents with isConfigChanged instead.
 */
class VPNStartConfig(
		@SerializedName(value = "startStyle")
		@Expose
		var startStyle: VPNActionStartStyle? = null,
		@SerializedName(value = "stopStyle")
		@Expose
		var stopStyle : VPNActionStopStyle? = null,
		@SerializedName(value = "isSmartStreamMode")
		@Expose
		val isSmartStreamMode: Boolean = false,
		@SerializedName(value = "sniHostName")
		@Expose
		val sniHostName: String = "",
		@SerializedName(value = "path")
		@Expose
		val path: String = "",
		@SerializedName(value = "selectCountry")
		@Expose
		val selectCountry: String = "",
		@SerializedName(value = "serviceAliveTimeInSeconds")
		@Expose
		val serviceAliveTimeInSeconds : Long = 0
){
	/**
	 * Only isSmartStreamMode, sniHostName, path and selectCountry are compared, and the strings
	 * are compared by value. Two configs that differ only in stopStyle or
	 * serviceAliveTimeInSeconds report false.
	 */
	fun isConfigChanged(targetVPNConfig : VPNStartConfig) : Boolean {
		return (
				isSmartStreamMode != targetVPNConfig.isSmartStreamMode
				|| sniHostName != targetVPNConfig.sniHostName
				|| path != targetVPNConfig.path
				|| selectCountry != targetVPNConfig.selectCountry
		)
	}
	override fun toString() : String {
		// By default Gson omits null properties, so a config with no startStyle writes no
		// startStyle key, and parse leaves that property null.
		return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this)
	}
	companion object {
		fun parse(data: String?) : VPNStartConfig? {
			var result : VPNStartConfig? = null
			if(Strings.isNullOrEmpty(data).not() && data != null) {
				try {
					// Any exception is logged below with the input, and parse then returns null.
					result = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson<VPNStartConfig>(data, VPNStartConfig::class.java)
				} catch (e: Exception) {
					LogFileWriter.appendLog("VPNStartConfig parse error: data=$data", e)
				}
			}
			return result
		}
	}
}

/*
 * Models the JSON that describes a VPN link: the local country and IP, the remote country, and an
 * optional upgrade offer. parse builds it from a string and yields null for null, empty or
 * unreadable input.
 */
package app.api.model

import app.support.LogFileWriter
import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, which gives Gson a no-arg constructor. The properties are var,
 * so callers can fill them in or change them after parsing.
 */
data class VPNLinkInfo(
		@SerializedName(value = "location")
		@Expose
		var location : LinkInfoLocation? = null,
		@SerializedName(value = "remote")
		@Expose
		var remote : LinkInfoRemote? = null,
		@SerializedName(value = "upgrade")
		@Expose
		var upgrade : Upgrade? = null
) {
	data class LinkInfoLocation(
			@SerializedName(value = "country")
			@Expose
			var country : String? = null,
			@SerializedName(value = "ip")
			@Expose
			var ip : String? = null
	)
	data class LinkInfoRemote(
			@SerializedName(value = "country")
			@Expose
			var country : String? = null
	)
	/**
	 * Unlike the other nested types, version and downUrl become empty strings rather than null
	 * when their keys are absent.
	 */
	data class Upgrade(
			@SerializedName(value = "version")
			@Expose
			val version : String = "",
			@SerializedName(value = "url")
			@Expose
			val downUrl : String = ""
	)
	companion object {
		fun parse(data: String?) : VPNLinkInfo? {
			var result : VPNLinkInfo? = null
			if(Strings.isNullOrEmpty(data).not() && data != null) {
				try {
					// Only @Expose fields are bound. Any exception is logged below together with
					// the input, and the method then returns null.
					result = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson<VPNLinkInfo>(data, VPNLinkInfo::class.java)
				} catch (e: Exception) {
					LogFileWriter.appendLog("VPNLinkInfo parse error: data=$data", e)
				}
			}
			return result
		}
	}
}

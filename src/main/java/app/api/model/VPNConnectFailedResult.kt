/*
 * Models the JSON body for a failed VPN connect: an error number plus an optional nested upgrade
 * offer carrying a version name and a download URL. The companion parse turns a string into this
 * model and returns null instead of throwing.
 */
package app.api.model

import app.support.LogFileWriter
import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson uses; a missing
 * key keeps its default, e.g. {"errno":5} gives errno 5 and extension null.
 */
data class VPNConnectFailedResult(
	@SerializedName(value = "errno")
	@Expose
	val errno : Int = 0,
	@SerializedName(value = "extension")
	@Expose
	val extension : Extension? = null
) {
	data class Extension(
			@SerializedName(value = "upgrade")
			@Expose
			val extensionUpgrade : ExtensionUpgrade? = null
	) {
		/**
		 * The JSON keys version and url map to the differently named properties remoteVersionName
		 * and downUrl.
		 */
		data class ExtensionUpgrade(
				@SerializedName(value = "version")
				@Expose
				val remoteVersionName : String = "",
				@SerializedName(value = "url")
				@Expose
				val downUrl : String = ""
		)
	}
	companion object {
		fun parse(data: String?) : VPNConnectFailedResult? {
			var result : VPNConnectFailedResult? = null
			// The data != null test is needed only so that Kotlin smart-casts data to String for
			// fromJson.
			if(Strings.isNullOrEmpty(data).not() && data != null) {
				try {
					result = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson<VPNConnectFailedResult>(data, VPNConnectFailedResult::class.java)
				} catch (e: Exception) {
					// Malformed JSON or JSON of the wrong shape lands here and is logged with the
					// raw input, so the method returns null.
					LogFileWriter.appendLog("VPNConnectFailedResult parse error: data=$data", e)
				}
			}
			return result
		}
	}
}

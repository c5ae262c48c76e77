/*
 * Gson-mapped user account response. Every field is nullable with a null default, so keys missing
 * from the JSON stay null and callers must handle that. Domain carries the help value and SNI host
 * list, and ThirdApp pairs an app name with its package. levelRank turns the free-text level into
 * a number for comparisons.
 */
package app.api.model

import app.ads.config.AdsConfig
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserInfoResponse(
	@Expose
	@SerializedName("domain")
	val domain: Domain? = null,
	@Expose
	@SerializedName("username")
	val username: String? = null,
	@Expose
	@SerializedName("edate")
	val expireDate: Long? = null,
	@Expose
	@SerializedName("log_level")
	val logLevel: String? = null,
	@Expose
	@SerializedName("level")
	val level: String? = null,
	@Expose
	@SerializedName("register_time")
	val registerTime: Long? = null,
	@Expose
	@SerializedName("dialog_image")
	val dialogImage: String? = null,
	@Expose
	@SerializedName("ads")
	var ads: AdsConfig.AdsConfigAdMob? = null,
	@Expose
	@SerializedName("connection")
	var connection: AdsConfig.AdsConfigConnection? = null,
	@Expose
	@SerializedName("check_apps")
	val checkApps: List<ThirdApp>? = null,
	@Expose
	@SerializedName("auto_log")
	val autoLog: List<String>? = null,
	@Expose
	@SerializedName("country")
	val country: String? = null,
	@Expose
	@SerializedName("login_tip")
	val loginTip: String? = null,
) : DialogResponse() {
	data class Domain(
		@Expose
		@SerializedName("help")
		val help: String = "",
		@Expose
		@SerializedName("snihost")
		val sniHosts: List<String> = emptyList(),
	)

	data class ThirdApp(
		@Expose
		@SerializedName("app")
		val app: String = "",
		@Expose
		@SerializedName("package")
		val appPackage: String = "",
	)

	// Numeric rank of the account level; unknown levels rank 0
	val levelRank: Long
		get() {
			// Case is ignored, so "Platinum" ranks 3 and "STANDARD" ranks 2. A null level matches
			// neither branch and ranks 0.
			return if (this.level.equals("platinum", true)) {
				3
			} else if (this.level.equals("standard", true)) {
				2
			} else {
				0
			}
		}
}

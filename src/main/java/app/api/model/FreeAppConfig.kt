/*
 * Holds a flat set of app configuration values that Gson maps to and from JSON: host and IP pairs
 * for init, purchase and general requests, a node list, an API version, and a number of on/off
 * switches and identifiers. Each @SerializedName fixes the exact JSON key, which is a mix of
 * camelCase and snake_case, so renaming a Kotlin property does not change which key is read or
 * written.
 */
package app.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FreeAppConfig(
	@SerializedName(value = "packageNameForServer")
	@Expose
	val packageNameForServer : String,
	@SerializedName(value = "isStageEnv")
	@Expose
	val isStageEnv : Boolean,
	@SerializedName(value = "init_host")
	@Expose
	val init_host : String,
	@SerializedName(value = "init_ip")
	@Expose
	val init_ip : String,
	@SerializedName(value = "purchase_host")
	@Expose
	val purchase_host : String,
	@SerializedName(value = "purchase_ip")
	@Expose
	val purchase_ip : String,
	@SerializedName(value = "general_host")
	@Expose
	val general_host : String,
	@SerializedName(value = "general_ip")
	@Expose
	val general_ip : String,
	@SerializedName(value = "node_list")
	@Expose
	val node_list : String,
	@SerializedName(value = "googlePlay")
	@Expose
	val googlePlay : Boolean,
	@SerializedName(value = "api_version")
	@Expose
	val api_version : String,
	@SerializedName(value = "admob_application_id")
	@Expose
	val admob_application_id : String,
	@SerializedName(value = "admob_show_status")
	@Expose
	val admob_show_status : Boolean,
	@SerializedName(value = "is_use_trace_log")
	@Expose
	val is_use_trace_log : Boolean,
	@SerializedName(value = "is_use_encrypt_config")
	@Expose
	val is_use_encrypt_config : Boolean,
	@SerializedName(value = "appsflyer_develop_key")
	@Expose
	val appsflyer_develop_key : String,
	@SerializedName(value = "is_support_intercom")
	@Expose
	val is_support_intercom : Boolean,
	@SerializedName(value = "cs_email_address")
	@Expose
	val cs_email_address : String
)

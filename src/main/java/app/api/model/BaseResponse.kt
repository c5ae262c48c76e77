/*
 * Defines the fields shared by API responses: server-supplied ids, status, error text and an
 * optional upgrade notice, plus three result fields that are set locally. @Expose(serialize =
 * false) lets Gson fill the server fields when parsing but never write them out. The apiResult
 * fields are skipped in both directions by any Gson builder that honours @Expose, as the parsers
 * here do.
 */
package app.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class BaseResponse
/**
 * All parameters have defaults, so subclasses can call BaseResponse() and Gson fills the inherited
 * fields by reflection. apiResultCode starts at -1 and the other two apiResult strings start
 * empty.
 */
@JvmOverloads
constructor(
    @SerializedName("gid")
    @Expose(deserialize = true, serialize = false)
    val gid: String? = null,
    
    @SerializedName("rid")
    @Expose(deserialize = true, serialize = false)
    val rid: String? = null,
    
    @SerializedName("status")
    @Expose(deserialize = true, serialize = false)
    val statusCode: Int? = null,
    
    @SerializedName("error")
    @Expose(deserialize = true, serialize = false)
    val errorMessage: String = "",
    
    @SerializedName("upgrade")
    @Expose(deserialize = true, serialize = false)
    val upgradeInfo: UpgradeInfo? = null,

    // local values only, excluded from JSON in both directions
    @Expose(deserialize = false, serialize = false)
    internal var apiResultCode: Int = -1,

    @Expose(deserialize = false, serialize = false)
    internal var apiResultError: String = "",

    @Expose(deserialize = false, serialize = false)
    internal var apiResultBody: String = "") {

  // The no-argument constructor lets Gson create an UpgradeInfo and keep "" for any of desc,
  // button or url that is missing from the JSON.
  class UpgradeInfo internal constructor() {
    @SerializedName("desc")
    @Expose
    var message: String = ""

    @SerializedName("button")
    @Expose
    var button: String = ""

    @SerializedName("url")
    @Expose
    var toBrowserUrl: String = ""

    internal constructor(message: String, button: String, toBrowserUrl: String) : this() {
      this.message = message
      this.button = button
      this.toBrowserUrl = toBrowserUrl
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is UpgradeInfo) return false
      
      if (message != other.message) return false
      if (button != other.button) return false
      if (toBrowserUrl != other.toBrowserUrl) return false

      return true
    }

    /**
     * Each field is folded in with the multiplier 31. When all three strings are empty, each
     * hashes to 0, so the result is 0.
     */
    override fun hashCode(): Int {
      var result = message.hashCode()
      result = 31 * result + button.hashCode()
      result = 31 * result + toBrowserUrl.hashCode()
      return result
    }

    override fun toString(): String {
      return "APIUpgradeInfo(" +
        "message=$message," + " button=$button," +
        " toBrowserUrl=$toBrowserUrl)"
    }
  }
  
  companion object Defaults
}

/*
 * Holds one account record that maps JSON keys such as name, edate and alert onto Kotlin
 * properties, and converts it both ways with Gson. The Parser companion reads a JSON string into
 * an instance, and toJson writes one back. Both build Gson with
 * excludeFieldsWithoutExposeAnnotation, so only the seven @Expose properties are read or written.
 * Equality and hashing compare those same seven properties by value.
 */
package app.api.model

import app.support.LogFileWriter
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.common.base.Strings

class AccountInfo
@JvmOverloads
constructor(
  @SerializedName("gearId")
  @Expose
  var gearId: String? = null,

  @SerializedName("regId")
  @Expose
  var regId: String? = null,

  @SerializedName("name")
  @Expose
  var accountName: String? = null,

  @SerializedName("edate")
  @Expose
  var endDate: Long = 0,

  @SerializedName("level")
  @Expose
  var level: Long = 0,

  @SerializedName("alert")
  @Expose
  var alertLevel: Long = 0,

  @SerializedName("code")
  @Expose
  var code: String? = null) {

  companion object Parser {
    fun parse(data: String?): AccountInfo? {
      var result: AccountInfo? = null
      // Null or empty input skips Gson and returns null. The explicit null check lets data be used
      // as non-null below.
      if (!Strings.isNullOrEmpty(data) && data != null) {
        try {
          val gson = GsonBuilder()
          gson.excludeFieldsWithoutExposeAnnotation()
          result = gson.create().fromJson(data, AccountInfo::class.java)
        } catch (ex: Exception) {
          // Malformed JSON is logged together with the raw input, and the method still returns
          // null.
          LogFileWriter.appendLog("Account parse error: data=$data", ex)
        }
      }
      return result
    }
  }

  fun toJson(): String {
    val gson = GsonBuilder()
    gson.excludeFieldsWithoutExposeAnnotation()
    return gson.create().toJson(this)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AccountInfo) return false
    if (gearId != other.gearId) return false
    if (regId != other.regId) return false
    if (accountName != other.accountName) return false
    if (endDate != other.endDate) return false
    if (level != other.level) return false
    if (alertLevel != other.alertLevel) return false
    if (code != other.code) return false
    return true
  }

  override fun hashCode(): Int {
    var result = gearId?.hashCode() ?: 0
    result = 31 * result + (regId?.hashCode() ?: 0)
    result = 31 * result + (accountName?.hashCode() ?: 0)
    result = 31 * result + endDate.hashCode()
    result = 31 * result + level.hashCode()
    result = 31 * result + alertLevel.hashCode()
    result = 31 * result + (code?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "Account(gearId=$gearId, regId=$regId, name=$accountName, endDate=$endDate, " +
      "level=$level, alert=$alertLevel, code=$code)"
  }
}

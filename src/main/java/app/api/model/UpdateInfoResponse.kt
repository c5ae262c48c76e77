/*
 * Models an update notice with version name, md5 string, title, description, download url and
 * size, on top of the inherited dialog and base fields. Parser reads it from JSON with an
 * @Expose-only Gson and returns null for empty or malformed input. Equality and hashing use only
 * these six properties.
 */
package app.api.model

import app.support.LogFileWriter
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.common.base.Strings

class UpdateInfoResponse
/**
 * Every parameter has a default, so Gson builds the object through the generated no-argument
 * constructor. Missing string keys stay "" and a missing size stays 0.
 */
@JvmOverloads
constructor(
  @SerializedName("version")
  @Expose
  var versionName: String = "",

  @SerializedName("md5")
  @Expose
  var md5: String = "",

  @SerializedName("title")
  @Expose
  var title: String = "",

  @SerializedName("desc")
  @Expose
  var desc: String = "",

  @SerializedName("url")
  @Expose
  var url: String = "",

  @SerializedName("size")
  @Expose
  var size: Long = 0

  ) : DialogResponse() {

  companion object Parser {
    fun parse(data: String?): UpdateInfoResponse? {
      var result: UpdateInfoResponse? = null

      if (!Strings.isNullOrEmpty(data) && data != null) {
        try {
          val gson = GsonBuilder()
          gson.excludeFieldsWithoutExposeAnnotation()

          val parser = gson.create()
          result = parser.fromJson(data, UpdateInfoResponse::class.java)
        } catch (ex: Exception) {
          // The raw data is logged with the exception, and the method falls through to return
          // null.
          LogFileWriter.appendLog("APIUpdateInfoResponse parse error: data=$data", ex)
        }
      }

      return result
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is UpdateInfoResponse) return false

    if (versionName != other.versionName) return false
    if (md5 != other.md5) return false
    if (title != other.title) return false
    if (desc != other.desc) return false
    if (url != other.url) return false
    if (size != other.size) return false

    return true
  }

  override fun hashCode(): Int {
    var result = versionName.hashCode()
    result = 31 * result + md5.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + desc.hashCode()
    result = 31 * result + url.hashCode()
    // size is a Long, so its hash folds the high and low 32 bits together. A size of 0 contributes
    // 0.
    result = 31 * result + size.hashCode()
    return result
  }

  override fun toString(): String {
    return "APIUpdateInfoResponse(versionName=$versionName, md5=$md5" +
      ", title=$title, desc=$desc, url=$url, size=$size)"
  }
}

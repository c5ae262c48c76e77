/*
 * Models a notice response: a list of notices read from notice and a list of untyped message
 * entries, on top of the inherited dialog and base fields. The Parser companion turns a JSON
 * string into an instance with an @Expose-only Gson, which also fills the inherited exposed
 * fields. It returns null on empty or malformed input. Notify holds one notice, and both Notify
 * and the response compare and hash by value.
 */
package app.api.model

import app.support.LogFileWriter
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.common.base.Strings

/**
 * messages is declared as List<Any>, so Gson fills its elements with its own untyped values such
 * as maps, strings and numbers. Both lists stay null when their keys are absent.
 */
class NotifyResponse(
  @SerializedName("notice")
  @Expose
  var notifies: List<Notify?>? = null,

  @SerializedName("message")
  @Expose
  var messages: List<Any>? = null
) : DialogResponse() {
  class Notify {
    @SerializedName("notice_id")
    @Expose
    var notice_id: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("notice_url")
    @Expose
    var noticeUrl: String? = null

    @SerializedName("button")
    @Expose
    var button: String? = null

    @SerializedName("attribute")
    @Expose
    var attribute: String? = null

    @SerializedName("is_urgency")
    @Expose
    var isUrgency: Boolean = false

    @SerializedName("has_read")
    @Expose
    var hasRead: Boolean = false

    constructor()

    /**
     * Arguments map by position: number becomes notice_id, url becomes noticeUrl and hadRead
     * becomes hasRead.
     */
    constructor(number: String?, title: String?, content: String?, url: String?, 
      button: String?, attribute: String?, isUrgency: Boolean, hadRead: Boolean) {
      this.notice_id = number
      this.title = title
      this.content = content
      this.noticeUrl = url
      this.button = button
      this.attribute = attribute
      this.isUrgency = isUrgency
      this.hasRead = hadRead
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Notify) return false

      if (notice_id != other.notice_id) return false
      if (title != other.title) return false
      if (content != other.content) return false
      if (noticeUrl != other.noticeUrl) return false
      if (button != other.button) return false
      if (attribute != other.attribute) return false
      if (isUrgency != other.isUrgency) return false
      if (hasRead != other.hasRead) return false

      return true
    }

    override fun hashCode(): Int {
      var result = notice_id?.hashCode() ?: 0
      result = 31 * result + (title?.hashCode() ?: 0)
      result = 31 * result + (content?.hashCode() ?: 0)
      result = 31 * result + (noticeUrl?.hashCode() ?: 0)
      result = 31 * result + (button?.hashCode() ?: 0)
      result = 31 * result + (attribute?.hashCode() ?: 0)
      // Booleans count as 1 or 0. For a notice with all strings null that is urgent and unread,
      // the result goes 0, then 31*0+1 = 1, then 31*1+0 = 31.
      result = 31 * result + (if (isUrgency) 1 else 0)
      result = 31 * result + (if (hasRead) 1 else 0)
      return result
    }

    override fun toString(): String {
      return "Notify(number=$notice_id, title=$title, content=$content, url=$noticeUrl, button=$button, attribute=$attribute, isUrgency=$isUrgency, hadRead=$hasRead)"
    }
  }

  companion object Parser {
    fun parse(data: String?): NotifyResponse? {
      var result: NotifyResponse? = null
      
      // Null or empty data returns null without calling Gson. The extra null check lets data be
      // passed on as non-null.
      if (!Strings.isNullOrEmpty(data) && data != null) {
        try {
          val gson = GsonBuilder()
          gson.excludeFieldsWithoutExposeAnnotation()

          val parser = gson.create()
          result = parser.fromJson(data, NotifyResponse::class.java)
        } catch (ex: Exception) {
          // Any parse failure is logged with the raw data, and null is returned.
          LogFileWriter.appendLog("APINotifyResponse parse error: data=$data", ex)
        }
      }
      
      return result
    }
  }

  /**
   * Only the two lists are compared. The inherited dialog and base fields do not affect equality
   * or the hash.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NotifyResponse) return false

    if (notifies != other.notifies) return false
    if (messages != other.messages) return false

    return true
  }

  override fun hashCode(): Int {
    var result = notifies?.hashCode() ?: 0
    result = 31 * result + (messages?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "APINotifyResponse(notifies=$notifies, messages=$messages)"
  }
}

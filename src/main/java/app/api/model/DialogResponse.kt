/*
 * Extends BaseResponse with an optional dialog block read from the dialog key. The block holds an
 * icon number, description text and a list of buttons, each a text and url pair. DialogInfo and
 * DialogButton compare and hash by value. DialogInfo compares its button lists element by element
 * through DialogButton.equals.
 */
package app.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DialogResponse
@JvmOverloads
constructor(
    @SerializedName("dialog")
    @Expose
    val dialog: DialogInfo? = null) : BaseResponse() {

  // Gson builds this through the no-argument constructor, so a missing buttons key leaves an empty
  // list rather than null.
  class DialogInfo internal constructor() {
    @SerializedName("icon")
    @Expose
    var mType: Int = 0

    @SerializedName("desc")
    @Expose
    var mContent: String = ""

    @SerializedName("buttons")
    @Expose
    var mButtonList: List<DialogButton> = emptyList()

    internal constructor(mType: Int, mContent: String, mButtonList: List<DialogButton>) : this() {
      this.mType = mType
      this.mContent = mContent
      this.mButtonList = mButtonList
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is DialogInfo) return false
      
      if (mType != other.mType) return false
      if (mContent != other.mContent) return false
      if (mButtonList != other.mButtonList) return false

      return true
    }

    /**
     * Example: icon 2, empty text and no buttons give 2. Then 31*2+0 = 62, then 31*62+1 = 1923,
     * since an empty list hashes to 1.
     */
    override fun hashCode(): Int {
      var result = mType
      result = 31 * result + mContent.hashCode()
      result = 31 * result + mButtonList.hashCode()
      return result
    }

    override fun toString(): String {
      return "APIDialogInfo(mType=$mType, mContent=$mContent, mButtonList=$mButtonList)"
    }

    class DialogButton internal constructor() {
      @SerializedName("text")
      @Expose
      var text: String = ""

      @SerializedName("url")
      @Expose
      var url: String = ""

      internal constructor(text: String, url: String) : this() {
        this.text = text
        this.url = url
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogButton) return false
        
        if (text != other.text) return false
        if (url != other.url) return false
        
        return true
      }

      override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + url.hashCode()
        return result
      }

      override fun toString(): String {
        return "APIDialogButton(text=$text, url=$url)"
      }
    }
  }
}

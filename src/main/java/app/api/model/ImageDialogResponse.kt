/*
 * Extends BaseResponse with an image dialog under the dialog key, carrying a url, a base64-encoded
 * image and its type string. The dialog is compared and hashed by value.
 */
package app.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("MemberVisibilityCanPrivate")
open class ImageDialogResponse
/**
 * dialogInfo defaults to an empty ImageDialogInfo, so it is non-null when the JSON omits the
 * dialog key.
 */
@JvmOverloads
constructor(
    @SerializedName("dialog")
    @Expose
    val dialogInfo: ImageDialogInfo = ImageDialogInfo()) : BaseResponse() {

  class ImageDialogInfo
  @JvmOverloads
  constructor(
    @SerializedName("url")
    @Expose
    val url: String = "",
    @SerializedName("base64_image")
    @Expose
    val imgBase64: String = "",
    @SerializedName("image_type")
    @Expose
    val imgType: String = ""
  ) {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ImageDialogInfo) return false

      if (url != other.url) return false
      if (imgBase64 != other.imgBase64) return false
      if (imgType != other.imgType) return false

      return true
    }

    override fun hashCode(): Int {
      var result = url.hashCode()
      result = 31 * result + imgBase64.hashCode()
      result = 31 * result + imgType.hashCode()
      return result
    }

    // The whole base64 image text is included, so this string grows with the image size.
    override fun toString(): String {
      return "ImageDialogInfo(url=$url, imgBase64=$imgBase64, imgType=$imgType)"
    }
  }
}

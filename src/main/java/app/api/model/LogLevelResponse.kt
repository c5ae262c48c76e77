/*
 * Adds an optional log_level string from JSON to the dialog response fields.
 */
package app.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LogLevelResponse
@JvmOverloads
constructor(
    @SerializedName("log_level")
    @Expose
    val logLevel: String? = null
) : DialogResponse()

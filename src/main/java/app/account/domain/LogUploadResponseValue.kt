package app.account.domain

import app.api.model.DialogResponse

/**
 * Result of a manual log upload: the log level the server asks for and its optional dialog.
 */
data class LogUploadResponseValue(
    val logLevel: String?,
    val apiDialogInfo: DialogResponse.DialogInfo?
)

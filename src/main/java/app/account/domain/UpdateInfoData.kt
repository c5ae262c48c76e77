package app.account.domain

import app.api.model.UpdateInfoResponse

/**
 * Update info as loaded from the server.
 */
data class UpdateInfoData(val updateInfo: UpdateInfoResponse)

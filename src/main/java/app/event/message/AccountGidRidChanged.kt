/*
 * Updates the app's global gid and rid, either from an API response or from direct values. Only
 * when either value actually differs does it report the new user id and post an
 * AccountGidRidChanged event on the default EventBus.
 */
package app.event.message

import app.api.model.BaseResponse
import app.vpn.analytics.UserPropertyTracker
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.greenrobot.eventbus.EventBus

class AccountGidRidChanged(gid: String, rid: String) : MessageEvent(MessageType.ON_ACCOUNT_GID_RID_CHANGED, "") {
    companion object {
        fun handleApiResponse(apiResponse: BaseResponse) {
            if (!apiResponse.gid.isNullOrEmpty() && !apiResponse.rid.isNullOrEmpty()) {
                updateAccount(apiResponse.gid, apiResponse.rid)
            }
        }

        fun updateAccount(newGid: String?, newRid: String?) {
            if (!newGid.isNullOrEmpty() && !newRid.isNullOrEmpty()) {
                // The check compares strings, so a stored 12 against "12" counts as unchanged. A
                // value of "012" counts as changed and is stored as 12.
                if (ADFreeBaseApplication.INSTANCE.gid.toString() != newGid
                    || ADFreeBaseApplication.INSTANCE.rid.toString() != newRid
                ) {
                    ADFreeBaseApplication.INSTANCE.gid = newGid.toLong()
                    ADFreeBaseApplication.INSTANCE.rid = newRid.toLong()

                    UserPropertyTracker.setUserId(ADFreeBaseApplication.INSTANCE.gid)

                    EventBus.getDefault().post(AccountGidRidChanged(newGid, newRid))
                }
            }
        }
    }
}

/*
 * Snapshot of a VPN status transition, posted as an ON_VPN_STATUS_CHANGED event with empty data.
 * It holds the current and previous state, the logic status, the line, the country and the stream
 * mode. Equality and hashing cover only the current-status fields, so two events differing only in
 * logTag or in their previous values compare equal. copyOf yields a separate instance whose
 * mutable previous fields can be changed without touching the original.
 */
package app.event.message

import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.VPNStatusForLogic

class VpnStatusChanged(
    val logTag: String, val state: VPNStatus, var previousState: VPNStatus?, val timeStep: Int,
    val boost: Boolean,
    val statusLogic: VPNStatusForLogic, var previousStatusLogic: VPNStatusForLogic?,
    val line: String,
    val countryName: String, val countryCode: String, val streamMode: Boolean
) : MessageEvent(MessageType.ON_VPN_STATUS_CHANGED, "") {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as VpnStatusChanged
        if (state != other.state) return false
        if (timeStep != other.timeStep) return false
        if (boost != other.boost) return false
        if (statusLogic != other.statusLogic) return false
        if (line != other.line) return false
        if (countryName != other.countryName) return false
        if (countryCode != other.countryCode) return false
        if (streamMode != other.streamMode) return false

        return true
    }

    /**
     * Folds the same eight fields that equals checks, using multiplier 31, so events that are
     * equal always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + timeStep
        result = 31 * result + boost.hashCode()
        result = 31 * result + statusLogic.hashCode()
        result = 31 * result + line.hashCode()
        result = 31 * result + countryName.hashCode()
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + streamMode.hashCode()
        return result
    }

    override fun toString(): String {
        // isVPNRealConnect is not a field of this class; it prints statusLogic.isVpnType.
        return "[logTag=$logTag state=$state previousState=$previousState timeStep=$timeStep isBoost=$boost isVPNRealConnect=${statusLogic.isVpnType} statusLogic=$statusLogic previousStatusLogic=$previousStatusLogic line=$line countryName=$countryName countryCode=$countryCode streamMode=$streamMode]"
    }

    companion object {
        fun copyOf(messageVpnStatus: VpnStatusChanged): VpnStatusChanged {
            // Passes every constructor argument in declaration order; the field objects are shared
            // by reference rather than deeply copied.
            return VpnStatusChanged(
                messageVpnStatus.logTag,
                messageVpnStatus.state,
                messageVpnStatus.previousState,
                messageVpnStatus.timeStep,
                messageVpnStatus.boost,

                messageVpnStatus.statusLogic,
                messageVpnStatus.previousStatusLogic,
                messageVpnStatus.line,

                messageVpnStatus.countryName,
                messageVpnStatus.countryCode,
                messageVpnStatus.streamMode
            )
        }
    }
}

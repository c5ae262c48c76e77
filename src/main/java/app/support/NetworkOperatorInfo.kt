package app.support

import android.content.Context
import android.telephony.TelephonyManager
import com.valtavo.logic.core.application.ADFreeBaseApplication

object NetworkOperatorInfo {
    /**
     * The MCC+MNC of the registered network, for example "46001", or null when there is none (no
     * SIM, airplane mode, no telephony).
     */
    fun getMccMnc(): String? {
        val telephonyManager = ADFreeBaseApplication.INSTANCE.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val operator = telephonyManager?.networkOperator
        // An empty operator string is turned into null, so callers only need to test for null.
        return if (operator.isNullOrEmpty()) null else operator
    }
}

/*
 * Launches the application's launch intent without animation and reads a Boolean "result" extra
 * back.
 */
package app.pages.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.valtavo.logic.core.application.ADFreeBaseApplication
import androidx.activity.result.contract.ActivityResultContract

class BooleanResultContract : ActivityResultContract<Any, Boolean?>() {
    /**
     * Null unless RESULT_OK with an intent; an OK result without the extra gives false.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean? {
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getBooleanExtra("result", false)
        } else {
            null
        }
    }

    /**
     * The input is ignored.
     */
    override fun createIntent(context: Context, input: Any?): Intent {
        return ADFreeBaseApplication.INSTANCE.createLaunchIntent(context).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
    }
}

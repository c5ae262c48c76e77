package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.ServiceLocator
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveSettingsUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** J4: an auto upload sends the file's bytes under its upload name. */
    @Test
    fun autoLogUploadLandsOnTheServer() {
        api.login()
        val file = File(ADFreeBaseApplication.INSTANCE.filesDir, "error.log").apply { writeText("connect failed") }
        await(ServiceLocator.getInstance().waterfall.execute(SaveSettingsUseCase.SaveSettingsRequest(file.path, "vpn_connect_error_log")))
            .assertNoErrors()
        assertEquals("connect failed", api.uploads("vpn_connect_error_log-").single().readText())
    }
}

package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.ServiceLocator
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellLogUploadUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** J5: the server's auto_log list is kept at login; a forced shell log upload lands as "shell_log" with the ids. */
    @Test
    fun forcedShellLogUploadLandsOnTheServer() {
        api.login()
        assertEquals("shell_log", ADFreeBaseApplication.MK.decodeString("auto_log_id", ""))
        await(ServiceLocator.getInstance().sessionManager.execute(ShellLogUploadUseCase.LogUploadRequest(true))).assertNoErrors()
        assertTrue(api.uploads("shell_log-").single().readText().contains("GID=${ADFreeBaseApplication.INSTANCE.gid}"))
    }
}

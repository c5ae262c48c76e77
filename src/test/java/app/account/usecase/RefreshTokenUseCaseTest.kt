package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.ServiceLocator
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefreshTokenUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** J3: the manual upload sends the app's log file, which lands on the server under the device's gid. */
    @Test
    fun manualLogUploadLandsOnTheServer() {
        api.login()
        ApiServerRule.awaitLog("J3 marker")
        await(ServiceLocator.getInstance().cache.execute(RefreshTokenUseCase.RefreshRequest(false))).assertNoErrors()
        val stored = api.uploads("manual-").single()
        assertTrue(stored.readText().contains("J3 marker"))
        assertEquals(ADFreeBaseApplication.INSTANCE.gid.toString(), stored.parentFile!!.name)
        assertFalse(LogFileWriter.isUploading())
    }
}

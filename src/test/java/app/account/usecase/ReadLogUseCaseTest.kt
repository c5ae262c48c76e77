package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.ServiceLocator
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadLogUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** J10: the log screen's use case reads what the app wrote to its log. */
    @Test
    fun readsTheLocalLog() {
        ApiServerRule.awaitLog("J10 marker")
        val log = await(ServiceLocator.getInstance().uiState.execute(ReadLogUseCase.ReadLogRequest())).values().single().log
        assertTrue(log.contains("J10 marker"))
    }
}

/*
 * After login, fetches update info from the local server and checks its versionName and desc. It
 * then records a first successful connection and sets the current country to "us". From that point
 * the desc must end with "for US", which shows the country went into the query.
 */
package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.DynamicConfigManager
import app.core.ServiceLocator
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetUpdateInfoUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** Update info comes from the server; after a first connection the query carries the user's country. */
    @Test
    fun updateInfoReachesTheServer() {
        api.login()
        val useCase = ServiceLocator.getInstance().getUpdateInfoUseCase
        val info = await(useCase.execute(GetUpdateInfoUseCase.UpdateInfoRequest())).assertNoErrors().values().single().apiUpdateInfoResponse
        assertEquals("28", info.versionName)
        assertEquals("Latest release", info.desc)
        // Stores a non-zero value under this key to mark a first successful connection.
        ADFreeBaseApplication.MK.putLong("first_connected_succeed_tip", 1L)
        DynamicConfigManager.getInstance().setCurrentCountry("us")
        val local = await(useCase.execute(GetUpdateInfoUseCase.UpdateInfoRequest())).values().single().apiUpdateInfoResponse
        // The desc is passed as the failure message, so a failing run shows the text actually
        // received.
        assertTrue(local.desc, local.desc.endsWith("for US"))
    }
}

/*
 * Checks how failures reach callers of the login, account-info and update-info use cases run
 * against the rule's local API server. Error replies from the server surface as
 * APIResponseException carrying the server's code and message. Once the base-URL property is
 * cleared, the calls end in UseCaseException codes instead.
 */
package app.account.api

import android.provider.Settings
import app.ApiServerRule
import app.ApiServerRule.Companion.awaitError
import app.account.usecase.AccountInfoUseCase
import app.account.usecase.GetUpdateInfoUseCase
import app.account.usecase.LoginUseCase
import app.core.ServiceLocator
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import com.valtavo.logic.core.bean.exception.UseCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiErrorTest {
    @get:Rule
    val api = ApiServerRule()

    /** The server's error answers and a lost server become the app's exceptions. */
    @Test
    fun errorAnswersBecomeTheAppsExceptions() {
        val locator = ServiceLocator.getInstance()
        // With the device id blanked, login is expected to be refused with the server's code 2 and
        // its message text.
        Settings.Secure.putString(ADFreeBaseApplication.INSTANCE.contentResolver, Settings.Secure.ANDROID_ID, "")
        val params = awaitError(locator.loginUseCase.execute(LoginUseCase.LoginRequest())) as APIResponseException
        assertEquals(2, params.errorCode)
        assertEquals("client_id required", params.message)
        // No login has succeeded, so the account refresh is expected to be refused as code -14.
        val unknown = awaitError(locator.accountInfoUseCase.execute(AccountInfoUseCase.AccountInfoRequest(true))) as APIResponseException
        assertEquals(-14, unknown.errorCode)
        assertEquals("unknown device", unknown.message)
        // Removes the base URL the rule set, so the next calls cannot reach the server. Login then
        // ends as -15 and marked retryable, and update info ends as -12.
        System.clearProperty("falconapi.base")
        val network = awaitError(locator.loginUseCase.execute(LoginUseCase.LoginRequest())) as UseCaseException
        assertEquals(-15, network.errorCode)
        assertTrue(network.retryable)
        val offline = awaitError(locator.getUpdateInfoUseCase.execute(GetUpdateInfoUseCase.UpdateInfoRequest())) as UseCaseException
        assertEquals(-12, offline.errorCode)
    }
}

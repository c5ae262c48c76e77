/*
 * Logs in against the local server and refreshes the account, then raises the app's rid by one.
 * The next refresh must fail with RidNotMatchException, app.rid must hold the server's value
 * again, and a further refresh must succeed.
 */
package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.ServiceLocator
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountInfoUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** The account refresh reaches the server; a stale rid is refused and the app takes the server's ids back. */
    @Test
    fun accountRefreshKeepsIdsInStep() {
        val app = ADFreeBaseApplication.INSTANCE
        val useCase = ServiceLocator.getInstance().accountInfoUseCase
        api.login()
        val account = await(useCase.execute(AccountInfoUseCase.AccountInfoRequest(true))).assertNoErrors().values().single().account
        // The account name is expected to be "user" followed by the gid the login stored in the
        // app.
        assertEquals("user${app.gid}", account.accountName)
        val rid = app.rid
        app.rid = rid + 1
        await(useCase.execute(AccountInfoUseCase.AccountInfoRequest(true))).assertError(RidNotMatchException::class.java)
        // The refused call itself puts the server's rid back, so the following refresh succeeds
        // without another login.
        assertEquals(rid, app.rid)
        await(useCase.execute(AccountInfoUseCase.AccountInfoRequest(true))).assertNoErrors()
    }
}

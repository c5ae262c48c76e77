/*
 * Checks that logging in gives the device a positive gid, stores the login flags and welcome tip,
 * and configures an ad unit from the answer. After the reset observable emits, a second login with
 * the same client id must keep that gid. The account cache must then hold the gid and rid as
 * strings. The test only reads state through the singletons the app fills during api.login(), so
 * the order of login, reset and second login matters.
 */
package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.account.domain.LoadAccountRequestValue
import app.ads.FreeAdsManager
import app.ixbevan.IxbeVanManager
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import u.h.a.a.p.y.cache.AccountCache

@RunWith(RobolectricTestRunner::class)
class LoginUseCaseTest {
    /**
     * As a JUnit rule, ApiServerRule runs around each test, so every api.login() call in this
     * class goes through it.
     */
    @get:Rule
    val api = ApiServerRule()

    /** The device registers, keeps its ids and the ad units of the answer; after an agent reset the same client id logs in to the same gid. */
    @Test
    fun loginTwiceWithOneClientIdGivesOneGid() {
        // Kept in a local so the gid read after the second login comes from the same application
        // object.
        val app = ADFreeBaseApplication.INSTANCE
        api.login()
        val gid = app.gid
        // A gid of zero or below would mean the login answer set no id.
        assertTrue(gid > 0)
        assertTrue(ADFreeBaseApplication.MK.decodeBool("Login_Success", false))
        assertTrue(ADFreeBaseApplication.MK.decodeString("new_user_first_login_tip", "")!!.startsWith("Welcome"))
        // MAIN_DOWN is only configured if the ad config from the login answer was stored.
        assertTrue(FreeAdsManager.getInstance().isAdIdConfigured(AdPosition.MAIN_DOWN))
        // The reset has to finish and emit true before the second login; otherwise the second
        // login could reuse in-memory state instead of proving the server maps the client id back
        // to the same gid.
        await(IxbeVanManager.getInstance().resetObservable).assertValue(true)
        api.login()
        assertEquals(gid, app.gid)
        // blockingFirst() takes the account the cache emits first for this request, which has to
        // be the one written by the logins above.
        val cached = AccountCache.getInstance().observeAccount(LoadAccountRequestValue(false)).blockingFirst().account
        assertEquals(gid.toString(), cached.gearId)
        assertEquals(app.rid.toString(), cached.regId)
    }
}

/*
 * Loads the server's line list and records FalconManager's node list version. It then runs the
 * line-version init, which must end without error after exactly one value. Afterwards the version
 * must be unchanged and the cached node list must still be the server's us, de, jp list.
 */
package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.account.domain.LoadLineRequestValue
import app.core.ServiceLocator
import app.ixbevan.FalconManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import u.h.a.a.p.y.cache.NodeListCache

@RunWith(RobolectricTestRunner::class)
class InitLineVersionUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** The bundled node list is hidden, so it reads as no list: the init ends and the server's list stays in use. */
    @Test
    fun hiddenBundledListLeavesTheServerListInUse() {
        api.login()
        await(ServiceLocator.getInstance().getSelectedLineUseCase.execute(GetSelectedLineUseCase.LineRequest(true))).assertNoErrors()
        val version = FalconManager.getInstance().nodeListVersion
        // One value is expected even though the bundled list reads as absent; the init ends
        // normally rather than erroring.
        await(ServiceLocator.getInstance().initLineVersionUseCase.execute(InitLineVersionUseCase.InitRequest())).assertNoErrors().assertValueCount(1)
        assertEquals(version, FalconManager.getInstance().nodeListVersion)
        // Reads the cached list directly to confirm the init did not replace the server's entries.
        val cached = NodeListCache.getInstance().observeNodeList(LoadLineRequestValue(false)).blockingFirst().response
        assertEquals(listOf("us", "de", "jp"), cached.list!!.map { it.country })
    }
}

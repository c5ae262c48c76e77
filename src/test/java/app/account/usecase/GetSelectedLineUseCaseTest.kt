package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.api.model.LineResponse
import app.core.DynamicConfigManager
import app.core.ServiceLocator
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import u.h.a.a.p.y.cache.NodeListCache

@RunWith(RobolectricTestRunner::class)
class GetSelectedLineUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * The line list comes from the server; asked again, the server answers 304 and the list comes from the cache.
     * A chosen area that is not in the list falls back to auto ("00"). With the cache gone, the
     * 304 ends in the cache's error (-44 here) instead of asking the server again and again.
     */
    @Test
    fun linesThenNotModifiedFromTheCache() {
        api.login()
        val useCase = ServiceLocator.getInstance().getSelectedLineUseCase
        val first = await(useCase.execute(GetSelectedLineUseCase.LineRequest(true))).assertNoErrors().values().single()
        assertEquals(listOf("us", "de", "jp"), first.apiLineResponse.list!!.map { it.country })
        // The cache is overwritten with a one-country list. The next answer holding only "de"
        // shows the 304 path read the cache, not the server.
        NodeListCache.getInstance().saveNodeList(LineResponse.parse("""{"version":"1","list":[{"country":"de"}]}""")!!)
        val second = await(useCase.execute(GetSelectedLineUseCase.LineRequest(true))).assertNoErrors().values().single()
        assertEquals(listOf("de"), second.apiLineResponse.list!!.map { it.country })
        // "fr" is not in the cached list, so the selection cannot keep it.
        ADFreeBaseApplication.MK.encode("user_select_line_area", "fr")
        await(useCase.execute(GetSelectedLineUseCase.LineRequest(false))).assertNoErrors()
        assertEquals("00", DynamicConfigManager.getInstance().getLineArea())
        // Removing the stored key empties the node-list cache, leaving the 304 nothing to fall
        // back on.
        ADFreeBaseApplication.MK.remove("NodeListDataV2")
        // The call ends with the cache's error code instead of asking the server again.
        await(useCase.execute(GetSelectedLineUseCase.LineRequest(true))).assertError { (it as UseCaseException).errorCode == -44 }
    }
}

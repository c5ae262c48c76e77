package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetNotifyListUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** J9: a first, cached read on a fresh install fetches the notices; marking one read lowers the unread count. */
    @Test
    fun noticesThenMarkRead() {
        api.login()
        val list = await(ServiceLocator.getInstance().tracker.execute(GetNotifyListUseCase.NotifyListRequest(false)))
            .assertNoErrors().values().single()
        assertEquals(2, list.unselectedCount)
        assertEquals("2", list.selected!!.notice_id)
        val marked = await(ServiceLocator.getInstance().eventLogger.execute(SetNotifyIdUseCase.SetNotifyRequest("1")))
            .assertNoErrors().values().single()
        assertEquals(1, marked.count)
    }
}

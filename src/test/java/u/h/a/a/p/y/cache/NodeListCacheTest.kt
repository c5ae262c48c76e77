/*
 * Waits for the application's init observable to emit true, and only then uses NodeListCache, in
 * this order: a lookup before anything is saved, a save of a parsed two-line response, a check of
 * the raw MMKV entry, and a lookup that reads the saved list back.
 */
package u.h.a.a.p.y.cache

import android.os.Looper
import app.account.domain.LoadLineRequestValue
import app.api.model.LineResponse
import com.tencent.mmkv.MMKV
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The line list is kept in the app's MMKV store: nothing cached is the -50 error, a saved list comes back. */
@RunWith(RobolectricTestRunner::class)
class NodeListCacheTest {
    @Test
    fun lineListIsKeptInTheStore() {
        val init = ADFreeBaseApplication.INSTANCE.createInitObservable().test()
        // Checks up to 500 times, idling the main Looper and sleeping 10 ms while no value has
        // arrived, so init gets about 5 s.
        repeat(500) { if (init.values().isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        init.assertValue(true)
        val cache = NodeListCache.getInstance()
        cache.observeNodeList(LoadLineRequestValue(false)).test().await().assertError { (it as UseCaseException).errorCode == -50 }

        cache.saveNodeList(LineResponse.parse("""{"version":"3","list":[{"country":"us"},{"country":"de"}]}""")!!)
        // Reads the raw entry straight from MMKV, so the test shows that the save reached the
        // store and not only the next lookup.
        assertTrue(MMKV.mmkvWithID("lets", 2)!!.decodeString("NodeListDataV2")!!.contains("\"de\""))
        val lines = cache.observeNodeList(LoadLineRequestValue(false)).blockingFirst().response
        assertEquals(listOf("us", "de"), lines.list!!.map { it.country })
    }
}

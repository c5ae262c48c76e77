/*
 * Drives FreeAdsManager against the ad config of a fixed login answer. That answer sets load2show
 * to 8 s and waterfall delays for the first and second levels, and lists ids for five positions.
 * Each test starts from a freshly stored config and an empty cache. Time only moves when the test
 * idles the main looper, so the waterfall, cache expiry and load2show limit can be traced second
 * by second.
 */
package app.ads

import android.app.Activity
import android.os.Looper
import app.ads.config.AdFetchRecord
import app.api.model.UserInfoResponse
import com.google.android.gms.ads.MobileAds
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.manager.ads.ADException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import u.h.a.a.p.y.cache.AccountCache
import java.time.Duration

/**
 * The ad engine with its config from a login answer, the SDK stand-in and the main looper's clock
 * (app.ads is instrumented, so its System.currentTimeMillis follows that clock too).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.ads"])
class FreeAdsManagerTest {
    /**
     * The singleton keeps its cache between tests, which is why setUp clears it.
     */
    private val manager = FreeAdsManager.getInstance()
    /**
     * A getter, so each use reads the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        // Waterfall delays and load2show run their timers on the main looper, so its clock drives them.
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
        // The config must be stored before the caches are cleared and before any fetch reads the
        // positions.
        storeLoginAnswer()
        manager.clearAllCaches()
    }

    @After
    fun tearDown() {
        // Undoes tests that make loads fail, so the next test's loads succeed again.
        MobileAds.setFailLoads(false)
        // Restores the default computation scheduler that setUp replaced.
        RxJavaPlugins.reset()
    }

    @Test
    fun waterfallTakesTheFirstLevelThatLoadsAndCachesItOnce() {
        MobileAds.setFailLoads(true)
        val fetch = manager.getAdAsync(AdPosition.LINK_AFTER, true).test()
        looper.idle()
        // FIRST failed at once; SECOND starts 3 s later and loads.
        MobileAds.setFailLoads(false)
        // Three seconds is exactly the first waterfall delay in the answer, so advancing by it
        // starts SECOND, which now loads.
        looper.idleFor(Duration.ofSeconds(3))
        fetch.assertComplete()
        // The single emitted pair carries the fetch record as its second part.
        val record = fetch.values().single().second
        assertEquals(AdWaterfallLevel.SECOND to "x-2", record.adWaterfallLevel to record.adId)
        // After ten more seconds of clock the counts are still 1, so no later level adds a second
        // entry.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(1, manager.findCachedAd(AdPosition.LINK_AFTER).get())
        assertEquals(1, manager.getCacheForLevel(AdPosition.LINK_AFTER, AdWaterfallLevel.SECOND).get())
        // getCachedAd hands out the entry once: the same record first, then null because it has
        // been removed.
        assertSame(record, manager.getCachedAd(AdPosition.LINK_AFTER))
        assertNull(manager.getCachedAd(AdPosition.LINK_AFTER))
    }

    @Test
    fun cacheServesTheBestLevelFirstAndNeverAnExpiredEntry() {
        val data = manager.getAdsConfig().ads.getPositionData(AdPosition.LINK_AFTER)!!
        // A worse THIRD entry is seeded before the fetch, so the cache holds two levels at once.
        manager.addCache(AdFetchRecord.create(AdPosition.LINK_AFTER, data, AdWaterfallLevel.THIRD, "x-3"))
        val fetch = manager.getAdAsync(AdPosition.LINK_AFTER, true).test()
        looper.idle()
        val first = fetch.values().single().second
        // Two entries: the seeded THIRD and the one just loaded.
        assertEquals(2, manager.findCachedAd(AdPosition.LINK_AFTER).get())
        // The first entry handed out is the newly loaded one, not the seeded THIRD.
        assertSame(first, manager.getCachedAd(AdPosition.LINK_AFTER))
        // An interstitial lives 2 h in the cache.
        looper.idleFor(Duration.ofHours(2).plusSeconds(1))
        // 2 h is 7200 s, so 7201 s of clock puts both entries past their lifetime and none is
        // left.
        assertEquals(0, manager.findCachedAd(AdPosition.LINK_AFTER).get())
        assertNull(manager.getCachedAd(AdPosition.LINK_AFTER))
    }

    @Test
    fun fetchAndShowEmitsStartThenFinish() {
        // An activity is set up first so the show step has one to run in.
        Robolectric.buildActivity(Activity::class.java).setup()
        val appOpen = manager.fetchAndShowAd(AdPosition.OPEN_HOT_FIRST).test()
        val rewarded = manager.fetchAndShowAd(AdPosition.LINK_EXTEND).test()
        // Loading and showing take several posts to the main thread, so the looper is drained 20
        // times.
        repeat(20) { looper.idle() }
        appOpen.assertComplete()
        // App-open shows emit only start and finish. The rewarded format adds REWARD_EARNED
        // between them.
        assertEquals(listOf(AdShowStep.START_SHOW, AdShowStep.FINISH_SHOW), appOpen.values().map { it.first })
        rewarded.assertComplete()
        assertEquals(
            listOf(AdShowStep.START_SHOW, AdShowStep.REWARD_EARNED, AdShowStep.FINISH_SHOW),
            rewarded.values().map { it.first }
        )
    }

    @Test
    fun failingLoadOrDisabledPositionEndsInAnErrorAndShowsNothing() {
        Robolectric.buildActivity(Activity::class.java).setup()
        MobileAds.setFailLoads(true)
        val failing = manager.fetchAndShowAd(AdPosition.LINK_AFTER).test()
        // Ten seconds passes the 8 s load2show limit, so the fetch ends even if every level is
        // still failing.
        looper.idleFor(Duration.ofSeconds(10))
        failing.assertNoValues()
        failing.assertError { it is ADException }

        // The login answer has no id for this position; checking that first means the error below
        // comes from the unconfigured path.
        assertTrue(!manager.isAdIdConfigured(AdPosition.CLOSE_BEFORE))
        val disabled = manager.fetchAndShowAd(AdPosition.CLOSE_BEFORE).test()
        looper.idle()
        disabled.assertNoValues()
        disabled.assertError { it is ADException }
    }

    @Test
    fun loadToShowBoundsTheWaterfallWithItsTestDelays() {
        MobileAds.setFailLoads(true)
        // The test page's sleep puts SECOND at 3 + 10 s, past load2show (8 s); FIRST and THIRD fail.
        ADFreeBaseApplication.MK.encode("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND", 10L)
        val fetch = manager.getAdAsync(AdPosition.LINK_AFTER, false).test()
        // At 7.9 s the clock is 100 ms short of the 8 s load2show limit, so the fetch must still
        // be running.
        looper.idleFor(Duration.ofMillis(7900))
        fetch.assertNotComplete().assertNoErrors()
        // 200 ms more reaches 8.1 s, past the limit, so it fails with the timeout code instead of
        // waiting for SECOND at 13 s.
        looper.idleFor(Duration.ofMillis(200))
        fetch.assertError { (it as ADException).code == "INNER_ERROR_TIMEOUT" }
    }

    companion object {
        /** Runs the app's own init and stores the ad config of a login answer as the AccountApi login hook does. */
        fun storeLoginAnswer() {
            // Runs the app's own init and polls at most 500 rounds of looper idle plus a 10 ms
            // sleep, about 5 s of wall time, until it emits.
            val init = ADFreeBaseApplication.INSTANCE.createInitObservable().test()
            repeat(500) { if (init.values().isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
            init.assertValue(true)
            // Only fields marked @Expose on UserInfoResponse are read from the JSON.
            val answer = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(LOGIN_ANSWER, UserInfoResponse::class.java)
            // The config is saved under the register cache key, where the manager's getAdsConfig()
            // reads it in the tests above.
            AccountCache.getInstance().saveAdsConfig("KEY_AD_CONFIG_CACHE_FOR_REGISTER", answer)
        }

        /**
         * load2show 8 and waterfall first 3 are the numbers the timing tests count against.
         * link-after has three ids, one per waterfall level, in order x-1, x-2, x-3.
         */
        private const val LOGIN_ANSWER = """{"username":"u1","ads":{"timeout":{"load2show":8,"waterfall":{"first":3,"second":4}},
            "position":{
              "link-after":{"name":"link-after","id":["x-1","x-2","x-3"],"format":"x"},
              "open-hot-first":{"name":"open-hot-first","id":["app-1"],"format":"app"},
              "link-extend":{"name":"link-extend","id":["reward-1"],"format":"reward"},
              "maindown":{"name":"maindown","id":["banner-1"],"format":"banner"},
              "maindown-linked":{"name":"maindown-linked","id":["native-1"],"format":"native"}}},
            "connection":{"duration":{"init":60}}}"""
    }
}

/*
 * Picks, fetches, caches and shows ads for each ad position. getRealAdsConfig builds the
 * per-position config from the cached account config plus the remote replacements. getAdAsync
 * turns that config into one AdRequest per waterfall level and merges them until the first
 * success. The resulting AdFetchRecord goes to the caller, and into adCache as well when the fetch
 * was made for caching. createShowAdObservable takes a record out of the cache or fetches one,
 * then drives the SDK's full-screen callbacks as a stream of AdShowStep pairs. pendingFetches and
 * adCache are shared across threads, and every change to either posts ON_AD_FETCH_ENGINE_WATCHING
 * on EventBus. registerForEvents must run before replacement changes can be diffed or VPN changes
 * can cancel fetches.
 */
package app.ads

import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import app.ads.config.AdCacheStats
import app.ads.config.AdFetchRecord
import app.ads.config.AdRequest
import app.ads.config.AdRequestKey
import app.ads.config.AdsConfig
import app.core.DynamicConfigManager
import app.event.message.AdPositionDataChanged
import app.event.message.FirebaseConfigChanged
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnStatusChanged
import app.support.AppLog
import app.support.LogFileWriter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.bean.event.MessageAdShowOrHide
import com.valtavo.logic.core.bean.firebaseconfig.FirebaseConfigType
import com.valtavo.logic.core.manager.ads.ADException
import com.valtavo.logic.core.manager.ads.ADLoadResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.subjects.PublishSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.google.android.gms.ads.AdConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import com.google.android.gms.ads.AdRequest as GmsAdRequest

/**
 * 广告引擎：配置、瀑布流拉取、缓存与全屏广告展示
 *
 * Per position, up to three waterfall levels start at their delays; the first level that loads
 * wins and the levels not yet started are cancelled. The whole fetch is bounded by load2show.
 * Loaded ads wait in an in-memory cache, best level first, and each cached ad is handed out once.
 */
class FreeAdsManager private constructor() {

    /**
     * The requests of one waterfall fetch, all sharing one fetchUUID. The cancel signal ends the
     * whole fetch with an error.
     */
    private class PendingFetch(
        val requests: List<AdRequest>,
        val cancelSignal: PublishSubject<Unit>
    )

    /** Waterfall fetches in flight, keyed by fetchUUID (AdRequest.hashCode covers the mutable delay). */
    private val pendingFetches = ConcurrentHashMap<String, PendingFetch>()

    /** Cached ads per slot; guarded by synchronized(adCache). */
    private val adCache = LinkedHashMap<AdRequestKey, ArrayDeque<AdFetchRecord>>()

    /**
     * When true, a real VPN state change fails every fetch in pendingFetches through its cancel
     * signal. It is written by suspendFetchingOnVpnChange from any thread and read on the main
     * thread in onMessageEvent.
     */
    @Volatile
    private var suspendOnVpnChange = false

    /** The real config as last seen, to tell which positions a remote replacement changed. */
    @Volatile
    private var realAdsConfigSnapshot: AdsConfig? = null

    /** MobileAds.initialize runs once, for the first subscriber; every subscriber gets true. */
    private val initObservable: Observable<Boolean> = Observable
        .create<Boolean> { emitter ->
            log("ad monitor [init]: MobileAds.initialize start")
            // subscribeOn makes initialize run on the main thread. The completion listener is the
            // only place that emits, so subscribers wait until the SDK reports it is ready.
            MobileAds.initialize(ADFreeBaseApplication.INSTANCE) {
                log("ad monitor [init]: MobileAds.initialize finish")
                emitter.onNext(true)
                emitter.onComplete()
            }
        }
        .subscribeOn(AndroidSchedulers.mainThread())
        .replay(1)
        .autoConnect()

    // region Init and events

    fun createInitObservable(): Observable<Boolean> = initObservable

    /**
     * The snapshot is taken before subscribing so that the first replacement event has a baseline
     * to diff against. The isRegistered check keeps repeated calls harmless, since EventBus
     * rejects registering the same subscriber twice.
     */
    fun registerForEvents() {
        realAdsConfigSnapshot = getRealAdsConfig()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs on the main thread. Only the two ad replacement config types and VPN changes are acted
     * on; every other MessageEvent is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event is FirebaseConfigChanged
            && (event.firebaseConfigType == FirebaseConfigType.AD_AD_REPLACEMENT
                    || event.firebaseConfigType == FirebaseConfigType.AD_ADID_REPLACEMENT)
        ) {
            onAdReplacementChanged()
        } else if (event is VpnStatusChanged && event.state != event.previousState && suspendOnVpnChange) {
            // Erroring the PublishSubject makes takeUntil in startWaterfall forward this error
            // downstream, which ends the fetch. Its doFinally then removes the entry, and
            // iterating the ConcurrentHashMap meanwhile does not throw.
            log("ad monitor [fetch]: cancel all fetching cause by vpn status change: $event")
            pendingFetches.values.forEach {
                it.cancelSignal.onError(ADException.createVpnStatusChangeError())
            }
        }
    }

    /**
     * oldConfig is null until registerForEvents has stored a snapshot; in that case oldData is
     * null for every position. The snapshot is replaced before any event is posted, so a handler
     * that calls back in sees the new config.
     */
    private fun onAdReplacementChanged() {
        val oldConfig = realAdsConfigSnapshot
        val newConfig = getRealAdsConfig()
        realAdsConfigSnapshot = newConfig
        AdPosition.values().forEach { adPosition ->
            val oldData = oldConfig?.ads?.getPositionData(adPosition)
            val newData = newConfig.ads.getPositionData(adPosition)
            // With new data, the comparison is left to isDifferentFrom. Without new data, the
            // position counts as changed only if it had data before, i.e. it was removed. A
            // position absent in both configs posts nothing.
            val changed = if (newData != null) newData.isDifferentFrom(oldData) else oldData != null
            if (changed) {
                log("ad monitor [config]: position data changed adPosition=$adPosition old=$oldData new=$newData")
                EventBus.getDefault().post(AdPositionDataChanged(adPosition, oldData, newData))
            }
        }
    }

    /**
     * Only controls VPN-triggered cancellation; suspendAllFetching is separate.
     */
    fun suspendFetchingOnVpnChange(suspend: Boolean) {
        suspendOnVpnChange = suspend
    }

    // endregion

    // region Config

    fun loadAdsConfigFromCache(): AdsConfig {
        // The load-account copy wins over the register copy. Parsing null, for a missing key, or
        // an unparsable string is expected to yield null, so the next source is tried. An empty
        // AdsConfig is the last resort.
        return AdsConfig.parse(ADFreeBaseApplication.MK.decodeString(KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT, null))
            ?: AdsConfig.parse(ADFreeBaseApplication.MK.decodeString(KEY_AD_CONFIG_CACHE_FOR_REGISTER, null))
            ?: AdsConfig()
    }

    /**
     * The cached API config with the remote overrides applied: replaced positions first, then the
     * replaced ad ids in every position.
     */
    fun getRealAdsConfig(): AdsConfig {
        // The cache is parsed again on every call, so each caller gets a config that has just been
        // read. The overrides below change the returned object's position map in place.
        val adsConfig = loadAdsConfigFromCache()
        // Each replaced position is stored as a copy, so replaceAdIds below changes that copy and
        // not the data held by DynamicConfigManager.
        DynamicConfigManager.getInstance().getAdReplacement()?.data?.forEach { (key, adPositionData) ->
            adsConfig.ads.position[key] = adPositionData.copy()
        }
        // Runs after the position replacement, so positions that were just replaced also get their
        // ad ids swapped.
        DynamicConfigManager.getInstance().getAdIdReplacement()?.data?.let { adIdMap ->
            adsConfig.ads.position.values.forEach { it.replaceAdIds(adIdMap) }
        }
        return adsConfig
    }

    fun getAdsConfig(): AdsConfig = getRealAdsConfig()

    /**
     * Builds the whole config again per call, reading both cache keys and both replacements.
     */
    fun isAdIdConfigured(adPosition: AdPosition): Boolean = getRealAdsConfig().ads.isPositionEnabled(adPosition)

    // endregion

    // region Fetch

    /**
     * Loads one ad for one waterfall level through the SDK. Banner formats fail here: their views
     * load them themselves.
     */
    fun fetchAdFromData(adRequest: AdRequest): Observable<Pair<AdRequest, AdFetchRecord>> = Observable
        .create<Pair<AdRequest, AdFetchRecord>> { emitter ->
            adRequest.fetchCallback = emitter
            // Marks the request as having reached the SDK stage; fetchCompleted is set later by
            // the result handlers.
            adRequest.fetchStarted = true
            AdAnalytics.reportAdRequestSent(adRequest)
            // The trace is kept on the request so that onAdDataLoaded or onAdDataFailed can stop
            // it with the outcome.
            adRequest.trace = AdAnalytics.startAdLoadTrace(adRequest)
            log("ad monitor [fetch]: [start] adRequest=$adRequest")
            loadAdData(adRequest, emitter)
        }
        .subscribeOn(AndroidSchedulers.mainThread())

    private fun loadAdData(adRequest: AdRequest, emitter: ObservableEmitter<Pair<AdRequest, AdFetchRecord>>) {
        val context = ADFreeBaseApplication.INSTANCE
        val adId = adRequest.adId
        // Each branch calls the SDK loader for the format. Every callback ends in onAdDataLoaded
        // or onAdDataFailed, so the emitter always gets exactly one terminal path from here.
        when (adRequest.adPositionData.format) {
            AdFormat.OPEN_APP_STYLE_AD -> AppOpenAd.load(context, AdConfig(adId), GmsAdRequest.Builder().build(),
                object : AppOpenAdLoadCallback() {
                    // The app-open branch passes no ResponseInfo, so the record's response id and
                    // mediation adapter name stay null for this format.
                    override fun onAdLoaded(appOpenAd: AppOpenAd) = onAdDataLoaded(adRequest, emitter, appOpenAd, null)
                    override fun onAdFailedToLoad(loadAdError: String) =
                        onAdDataFailed(adRequest, emitter, ADException("UNKNOWN_ERROR", loadAdError))
                })

            AdFormat.INTERSTITIAL_STYLE_AD -> InterstitialAd.load(context, adId, GmsAdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) = onAdDataLoaded(adRequest, emitter, ad, ad.responseInfo)
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                        onAdDataFailed(adRequest, emitter, loadAdError.mapAdMobLoadError())
                })

            AdFormat.REWARD_STYLE_AD -> RewardedAd.load(context, adId, GmsAdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) = onAdDataLoaded(adRequest, emitter, ad, ad.responseInfo)
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                        onAdDataFailed(adRequest, emitter, loadAdError.mapAdMobLoadError())
                })

            AdFormat.REWARDED_INTERSTITIAL_STYLE_AD -> RewardedInterstitialAd.load(context, adId, GmsAdRequest.Builder().build(),
                object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedInterstitialAd) = onAdDataLoaded(adRequest, emitter, ad, ad.responseInfo)
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                        onAdDataFailed(adRequest, emitter, loadAdError.mapAdMobLoadError())
                })

            AdFormat.NATIVE_STYLE_AD -> AdLoader.Builder(context, adId)
                .forNativeAd { nativeAd -> onAdDataLoaded(adRequest, emitter, nativeAd, nativeAd.responseInfo) }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                        onAdDataFailed(adRequest, emitter, loadAdError.mapAdMobLoadError())
                })
                .build()
                .loadAd(GmsAdRequest.Builder().build())

            // Banners, and a position with no format, fail at once without any SDK call. In a
            // waterfall this becomes that level's error pair.
            AdFormat.BANNER_STYLE_AD, AdFormat.BANNER_ADAPTIVE_STYLE_AD, null -> onAdDataFailed(
                adRequest, emitter, ADLoadResult("INNER_ERROR_FORMAT_NOT_SUPPORTED")
            )
        }
    }

    /**
     * Builds the record from the request's fields and the SDK object. Emitting one item and
     * completing fits the take(1) in startWaterfall.
     */
    private fun onAdDataLoaded(
        adRequest: AdRequest, emitter: ObservableEmitter<Pair<AdRequest, AdFetchRecord>>,
        adData: Any, responseInfo: ResponseInfo?
    ) {
        // From here getAdPositionDebugInfo stops counting the level as fetching.
        adRequest.fetchCompleted = true
        val record = AdFetchRecord(
            adRequest.fetchUUID, adRequest.adPosition, adRequest.adPositionData, adRequest.adWaterfallLevel,
            adRequest.adId, adRequest.adId, responseInfo?.responseId, adData, responseInfo?.mediationAdapterClassName
        )
        AdAnalytics.reportAdRequestSuccess(adRequest, null)
        AdAnalytics.stopAdLoadTrace(ADLoadResult("SUCCESS"), adRequest.trace)
        log("ad monitor [fetch]: [success] adRequest=$adRequest record=$record")
        emitter.onNext(Pair(adRequest, record))
        emitter.onComplete()
    }

    private fun onAdDataFailed(
        adRequest: AdRequest, emitter: ObservableEmitter<Pair<AdRequest, AdFetchRecord>>, e: ADException
    ) {
        adRequest.fetchCompleted = true
        AdAnalytics.reportAdRequestFailed(adRequest, e)
        AdAnalytics.reportAdRequestSuccess(adRequest, e)
        AdAnalytics.stopAdLoadTrace(e, adRequest.trace)
        log("ad monitor [fetch]: [failed] adRequest=$adRequest error=${e.code} ${e.message}")
        // tryOnError only delivers while the emitter is still subscribed. A failure that arrives
        // after the waterfall was disposed is dropped instead of being reported to RxJava's global
        // error handler.
        emitter.tryOnError(e)
    }

    /**
     * Runs the waterfall for a position. With callForCache the ad goes into the cache as well.
     * Results arrive on the main thread.
     */
    fun getAdAsync(adPosition: AdPosition, callForCache: Boolean): Observable<Pair<AdRequest, AdFetchRecord>> =
        Observable.defer { startWaterfall(adPosition, callForCache) }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Builds and runs one waterfall. Every return path either errors before registering anything
     * or registers a PendingFetch that doFinally later removes.
     */
    private fun startWaterfall(adPosition: AdPosition, callForCache: Boolean): Observable<Pair<AdRequest, AdFetchRecord>> {
        // The config is read at fetch time, so replacements apply to the next fetch and not to one
        // already running.
        val adPositionData = getRealAdsConfig().ads.getPositionData(adPosition)
        if (adPositionData == null || !adPositionData.isEnabled()) {
            return Observable.error(ADLoadResult("INNER_ERROR_AD_DISABLED"))
        }
        val timeout = DynamicConfigManager.getInstance().getAdLoadConfig(adPosition)
        // One UUID ties all levels of this fetch together and keys pendingFetches.
        val fetchUUID = AdRequest.newFetchUUID()
        // Levels are kept in enum order, and those without an id, or with an empty id, are
        // dropped. Each delay is the configured one plus the test-page delay. Example: SECOND
        // configured at 3 s with a test delay of 2 s starts at 5 s.
        val requests = AdWaterfallLevel.values()
            .filter { adPositionData.hasIdForLevel(it) }
            .map { level ->
                AdRequest(
                    adPosition, adPositionData, level,
                    timeout.getDelayForLevel(level) + getTestDelayForLevel(level),
                    adPositionData.getAdIdForLevel(level), callForCache, fetchUUID, false
                )
            }
            .filter { it.adId.isNotEmpty() }
        // Every level was filtered out, so the fetch is treated as disabled rather than as a
        // no-fill.
        if (requests.isEmpty()) {
            return Observable.error(ADLoadResult("INNER_ERROR_AD_DISABLED"))
        }

        // Registered before subscription, so isFetchingForCache and the debug info already see
        // this fetch while its levels wait.
        val pending = PendingFetch(requests, PublishSubject.create())
        pendingFetches[fetchUUID] = pending
        notifyEngineChanged()
        log("ad monitor [fetch]: [waterfall start] adPosition=$adPosition fetchUUID=$fetchUUID levels=${requests.size}")

        // Written by doOnNext and read only inside the defer of switchIfEmpty, after the merge has
        // ended.
        var lastError: Throwable? = null
        // Each step turns its own error into a pair, so one failed level does not end the merge.
        // The first record passes take(1), and disposing the merge stops the other levels. If all
        // levels report errors, the last error wins. Example: FIRST fails with A, then SECOND with
        // B, so the fetch errors with B. With no error at all, it errors with NO_FILL.
        var waterfall = Observable
            .merge(requests.map { createWaterfallStep(it) })
            .takeUntil(pending.cancelSignal)
            .doOnNext { if (it.second !is AdFetchRecord) lastError = it.second as? Throwable }
            .filter { it.second is AdFetchRecord }
            .map { Pair(it.first, it.second as AdFetchRecord) }
            .take(1)
            .switchIfEmpty(Observable.defer {
                Observable.error<Pair<AdRequest, AdFetchRecord>>(lastError ?: ADLoadResult("ERROR_CODE_NO_FILL"))
            })
        // Long.MAX_VALUE means no bound. Because of take(1), the timeout only guards the wait for
        // the first record. Example: with load2show 10 and no record after 10 s, the levels are
        // disposed and INNER_ERROR_TIMEOUT is emitted.
        val loadToShowSeconds = timeout.getLoadToShowSecondsOrDefault()
        if (loadToShowSeconds != Long.MAX_VALUE) {
            waterfall = waterfall.timeout(loadToShowSeconds, TimeUnit.SECONDS, Observable.defer {
                log("ad monitor [fetch]: [waterfall timeout] adPosition=$adPosition load2show=$loadToShowSeconds")
                AdAnalytics.reportAdRequestBroken(adPosition, adPositionData)
                Observable.error<Pair<AdRequest, AdFetchRecord>>(ADLoadResult("INNER_ERROR_TIMEOUT"))
            })
        }
        // Caching happens before the subscriber sees the item. doFinally runs on success, error,
        // timeout or disposal, so the pending entry never outlives the fetch.
        return waterfall
            .doOnNext { if (callForCache) addCache(it.second) }
            .doFinally { finishWaterfall(fetchUUID, pending) }
    }

    /**
     * One level: its timer starts now; it emits the request paired with the record or the error,
     * and a cancelled level is turned into such a pair too.
     */
    private fun createWaterfallStep(adRequest: AdRequest): Observable<Pair<AdRequest, Any?>> = Observable
        .create<Pair<AdRequest, Any?>> { emitter ->
            adRequest.resultObserver = emitter
            // The step emits nothing by itself. The emitter stays in resultObserver, and the
            // callback stored as waterfallControl drives the level once its delay is set.
            val callback = AdWaterfallCallback(adRequest, this)
            adRequest.waterfallControl = callback
            // Starting the delay here means every level's timer starts when the merge subscribes,
            // not when the previous level fails.
            callback.tryUpdateWaterfallDelayInSeconds(adRequest.waterfallDelayInSeconds)
        }
        .onErrorReturn { Pair(adRequest, it) }

    /** The levels not yet started are cancelled; a started load runs on but its result is dropped. */
    private fun finishWaterfall(fetchUUID: String, pending: PendingFetch) {
        // The entry is removed first, so isFetchingForCache already reports false for this
        // position when the engine-changed event goes out.
        pendingFetches.remove(fetchUUID)
        pending.requests.forEach {
            // Only levels whose delay has not yet passed are disposed. A level already at the SDK
            // keeps loading, but its emitter is no longer subscribed, so the result goes nowhere.
            if (!it.waterfallStarted) {
                it.disposable?.dispose()
            }
        }
        notifyEngineChanged()
    }

    /** Extra sleep in seconds for a level, set on the ad test page. */
    private fun getTestDelayForLevel(level: AdWaterfallLevel): Long =
        ADFreeBaseApplication.MK.decodeLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_" + level.name, 0L)

    /**
     * Terminates and disposes every level of every pending fetch, started or not. The entries stay
     * in pendingFetches until each waterfall's doFinally removes them.
     */
    fun suspendAllFetching() {
        pendingFetches.values.forEach { pending ->
            pending.requests.forEach {
                it.waterfallControl?.tryTerminateWaterfall()
                it.disposable?.dispose()
            }
        }
        notifyEngineChanged()
    }

    /**
     * Fills the cache of every enabled full-screen or native position that has none. Cold open
     * positions are left out: the cache lives in memory and never reaches the next cold start.
     */
    fun startCacheForStart(isColdStart: Boolean) {
        // Logged so cold and warm starts can be told apart in the log file.
        log("ad monitor [cache]: startCacheForStart isColdStart=$isColdStart")
        val realAdsConfig = getRealAdsConfig()
        // Filters out cold-open positions, disabled positions and banner formats, then positions
        // that already hold an ad or already have a cache fetch pending, so each remaining
        // position starts at most one cache fetch. Errors are only logged.
        AdPosition.values()
            .filter { it !in COLD_OPEN_POSITIONS && realAdsConfig.ads.isPositionEnabled(it) }
            .filter {
                val format = realAdsConfig.ads.getPositionData(it)?.format
                format != AdFormat.BANNER_STYLE_AD && format != AdFormat.BANNER_ADAPTIVE_STYLE_AD
            }
            .filter { !hasCachedAd(it) && !isFetchingForCache(it) }
            .forEach { adPosition ->
                getAdAsync(adPosition, true).subscribe({}, { e ->
                    log("ad monitor [cache]: startCacheForStart failed adPosition=$adPosition error=${e.message}")
                })
            }
    }

    /**
     * requests[0] is always present, because startWaterfall never registers an empty list. All
     * requests of a fetch share their position and callForCache flag.
     */
    private fun isFetchingForCache(adPosition: AdPosition): Boolean =
        pendingFetches.values.any { it.requests[0].adPosition == adPosition && it.requests[0].callForCache }

    /** True once an ad is in the cache, fetched now if there was none. */
    fun showAdAsync(adPosition: AdPosition): Observable<Boolean> = Observable.defer<Boolean> {
        // A cached ad gives true at once without touching the cache. Otherwise a cache fetch runs,
        // and its error, for example disabled or timeout, reaches the subscriber.
        if (hasCachedAd(adPosition)) Observable.just(true) else getAdAsync(adPosition, true).map { true }
    }

    // endregion

    // region Cache

    private fun AdFetchRecord.toCacheKey() = AdRequestKey(adPosition, adPositionData.format, adId, adWaterfallLevel)

    /**
     * An ad expires once its age exceeds the timeout of its format; a record without a format
     * never expires. Example: with a 3600000 ms timeout, a record created 3601 s ago is expired.
     */
    private fun AdFetchRecord.isExpired(now: Long): Boolean =
        now - createdAtMillis > (adPositionData.format?.getTimeoutMillis() ?: Long.MAX_VALUE)

    /**
     * The payload is empty; watchers read the state again through the public getters.
     */
    private fun notifyEngineChanged() {
        EventBus.getDefault().post(MessageEvent(MessageType.ON_AD_FETCH_ENGINE_WATCHING, ""))
    }

    /**
     * Records with the same position, format, id and level share one queue, and new ones go to the
     * tail. This keeps each queue oldest-first for pollFromCache.
     */
    fun addCache(record: AdFetchRecord) {
        synchronized(adCache) {
            adCache.getOrPut(record.toCacheKey()) { ArrayDeque() }.addLast(record)
        }
        log("ad monitor [cache]: [add] record=$record")
        notifyEngineChanged()
    }

    /** Takes the oldest unexpired ad of a level out of the cache, dropping the expired ones. */
    fun pollCachedAd(adPosition: AdPosition, level: AdWaterfallLevel): AdFetchRecord? {
        // Posts the engine-changed event even when nothing was found.
        val record = pollFromCache(adPosition, level)
        notifyEngineChanged()
        return record
    }

    /**
     * filterKeys builds a snapshot map, but its queues are the live ones. Queues are tried in key
     * insertion order, expired records are purged from each queue tried, and the first queue with
     * a record left gives its head. Emptied queues stay in adCache.
     */
    private fun pollFromCache(adPosition: AdPosition, level: AdWaterfallLevel): AdFetchRecord? = synchronized(adCache) {
        val now = System.currentTimeMillis()
        adCache.filterKeys { it.adPosition == adPosition && it.adWaterfallLevel == level }.values
            .firstNotNullOfOrNull { queue ->
                queue.removeAll { it.isExpired(now) }
                queue.removeFirstOrNull()
            }
    }

    /** The best cached ad of a position: FIRST level before SECOND before THIRD. */
    fun getCachedAd(adPosition: AdPosition): AdFetchRecord? {
        // Each poll removes what it returns, so a record is handed out once. A record taken here
        // is never put back, even if showing it fails later.
        val record = AdWaterfallLevel.values().firstNotNullOfOrNull { pollFromCache(adPosition, it) }
        notifyEngineChanged()
        log("ad monitor [cache]: [get] adPosition=$adPosition record=$record")
        return record
    }

    /**
     * Counts only unexpired records and removes nothing; expired ones stay until a poll or clear.
     * A null level counts all levels.
     */
    private fun countCachedAds(adPosition: AdPosition, level: AdWaterfallLevel?): Int = synchronized(adCache) {
        val now = System.currentTimeMillis()
        adCache.filterKeys { it.adPosition == adPosition && (level == null || it.adWaterfallLevel == level) }
            .values.sumOf { queue -> queue.count { !it.isExpired(now) } }
    }

    private fun hasCachedAd(adPosition: AdPosition): Boolean = countCachedAds(adPosition, null) > 0

    /**
     * The AtomicInteger holds a count taken at call time; later cache changes do not update it.
     */
    fun getCacheForLevel(adPosition: AdPosition, level: AdWaterfallLevel): AtomicInteger =
        AtomicInteger(countCachedAds(adPosition, level))

    fun findCachedAd(adPosition: AdPosition): AtomicInteger = AtomicInteger(countCachedAds(adPosition, null))

    /**
     * Drops whole queues of the level for the position, whatever their format or id.
     */
    fun clearCacheForLevel(adPosition: AdPosition, level: AdWaterfallLevel) {
        synchronized(adCache) {
            adCache.keys.removeAll { it.adPosition == adPosition && it.adWaterfallLevel == level }
        }
        notifyEngineChanged()
    }

    fun clearCacheForPosition(adPosition: AdPosition) {
        synchronized(adCache) {
            adCache.keys.removeAll { it.adPosition == adPosition }
        }
        notifyEngineChanged()
    }

    fun clearAllCaches() {
        synchronized(adCache) {
            adCache.clear()
        }
        notifyEngineChanged()
    }

    /**
     * The three cache sizes cover every position, while the waiting and fetching counts cover only
     * the given position. realSize leaves out demo records.
     */
    fun getAdPositionDebugInfo(adPosition: AdPosition): String {
        val (totalSize, slotSize, realSize) = synchronized(adCache) {
            val records = adCache.values.flatten()
            Triple(records.size, adCache.values.count { it.isNotEmpty() }, records.count { it.adData !is AdFetchRecord.DemoAdData })
        }
        val requests = pendingFetches.values.flatMap { it.requests }.filter { it.adPosition == adPosition }
        // Waiting means the level's delay has not yet passed; fetching means it has reached the
        // SDK and no result has arrived.
        fun waiting(level: AdWaterfallLevel) = requests.count { it.adWaterfallLevel == level && !it.waterfallStarted }
        fun fetching(level: AdWaterfallLevel) =
            requests.count { it.adWaterfallLevel == level && it.waterfallStarted && !it.fetchCompleted }
        return AdCacheStats(
            totalSize, slotSize, pendingFetches.size, realSize, adPosition,
            waiting(AdWaterfallLevel.FIRST), fetching(AdWaterfallLevel.FIRST),
            waiting(AdWaterfallLevel.SECOND), fetching(AdWaterfallLevel.SECOND),
            waiting(AdWaterfallLevel.THIRD), fetching(AdWaterfallLevel.THIRD)
        ).toString()
    }

    // endregion

    // region Show

    /**
     * Shows a full-screen ad of the position: a cached one, or with waitForFetch one fetched now.
     * Emits START_SHOW, REWARD_EARNED for rewarded formats, then FINISH_SHOW, on the main thread.
     * It always ends with START_SHOW or an error.
     */
    fun createShowAdObservable(adPosition: AdPosition, waitForFetch: Boolean): Observable<Pair<AdShowStep, Any?>> =
        Observable
            .defer<AdFetchRecord> {
                // Checked on every subscription, so a position disabled by a replacement stops
                // showing even with ads still cached.
                if (!isAdIdConfigured(adPosition)) {
                    return@defer Observable.error(ADLoadResult("INNER_ERROR_AD_DISABLED"))
                }
                // Taking the record out here means a second concurrent show cannot get the same
                // ad.
                val cachedAd = getCachedAd(adPosition)
                when {
                    cachedAd != null -> Observable.just(cachedAd)
                    // callForCache false, so the fetched ad goes straight to showing and never
                    // enters adCache.
                    waitForFetch -> getAdAsync(adPosition, false).map { it.second }
                    else -> Observable.error(ADLoadResult("INNER_ERROR_NO_CACHE"))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { showRecord(it) }

    fun fetchAndShowAd(adPosition: AdPosition): Observable<Pair<AdShowStep, Any?>> =
        createShowAdObservable(adPosition, true)

    private fun showRecord(record: AdFetchRecord): Observable<Pair<AdShowStep, Any?>> = Observable.create<Pair<AdShowStep, Any?>> { emitter ->
        val activity = ADFreeBaseApplication.INSTANCE.currentActivity
        // With no foreground activity, the show fails at once and the record is dropped.
        if (activity == null) {
            onShowFailed(record, emitter, ADLoadResult("INNER_ERROR_NO_ACTIVITY"))
            return@create
        }
        log("ad monitor [show]: [start] record=$record")
        val callback = object : FullScreenContentCallback() {
            // START_SHOW is emitted before the SHOW broadcast, so subscribers react before
            // EventBus listeners run.
            override fun onAdShowedFullScreenContent() {
                log("ad monitor [show]: [showed] record=$record")
                emitter.onNext(Pair(AdShowStep.START_SHOW, record))
                EventBus.getDefault().post(
                    MessageAdShowOrHide(MessageAdShowOrHide.AdShowData(record.adUnitId), MessageAdShowOrHide.AdShowType.SHOW)
                )
                AdAnalytics.reportAdShowSuccess(record.adPosition, record.adPositionData, record.adId, null)
            }

            // FINISH_SHOW and the HIDE broadcast come before completion; this is the only path
            // that completes the stream.
            override fun onAdDismissedFullScreenContent() {
                log("ad monitor [show]: [dismissed] record=$record")
                emitter.onNext(Pair(AdShowStep.FINISH_SHOW, record))
                EventBus.getDefault().post(
                    MessageAdShowOrHide(MessageAdShowOrHide.AdShowData(record.adUnitId), MessageAdShowOrHide.AdShowType.HIDE)
                )
                emitter.onComplete()
            }

            // Reports the show failure and errors the stream; no FINISH_SHOW follows.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                onShowFailed(record, emitter, adError.mapAdMobError())
            }
        }
        // Paid events are reported per impression; they are not part of the stream.
        val paidListener = OnPaidEventListener { AdAnalytics.reportAdEarning(record, it) }
        // Only the rewarded branches register this listener; the SDK reward item is the step's
        // payload.
        val rewardListener = OnUserEarnedRewardListener {
            log("ad monitor [show]: [reward earned] record=$record")
            emitter.onNext(Pair(AdShowStep.REWARD_EARNED, it))
        }
        // Dispatches on the SDK object's type. A native ad, or any other object, falls to else and
        // fails as unsupported.
        when (val ad = record.adData) {
            is AppOpenAd -> {
                ad.setFullScreenContentCallback(callback)
                ad.setOnPaidEventListener(paidListener)
                ad.show(activity)
            }
            is InterstitialAd -> {
                ad.setFullScreenContentCallback(callback)
                ad.setOnPaidEventListener(paidListener)
                ad.show(activity)
            }
            is RewardedAd -> {
                ad.setFullScreenContentCallback(callback)
                ad.setOnPaidEventListener(paidListener)
                ad.show(activity, rewardListener)
            }
            is RewardedInterstitialAd -> {
                ad.setFullScreenContentCallback(callback)
                ad.setOnPaidEventListener(paidListener)
                ad.show(activity, rewardListener)
            }
            else -> onShowFailed(record, emitter, ADLoadResult("INNER_ERROR_FORMAT_NOT_SUPPORTED"))
        }
    }

    /**
     * tryOnError keeps a failure that comes after disposal from reaching RxJava's global error
     * handler.
     */
    private fun onShowFailed(record: AdFetchRecord, emitter: ObservableEmitter<Pair<AdShowStep, Any?>>, e: ADException) {
        log("ad monitor [show]: [failed] record=$record error=${e.code} ${e.message}")
        AdAnalytics.reportAdShowFailed(record.adPosition, record.adPositionData, record.adId, e)
        emitter.tryOnError(e)
    }

    // endregion

    private fun log(msg: String) {
        // Each line goes both to the app log and to the log file.
        AppLog.logInfo(TAG, msg)
        LogFileWriter.appendLog(msg)
    }

    companion object {
        private const val TAG = "FreeAdsManager"

        /**
         * Read only by loadAdsConfigFromCache, which prefers the load-account key.
         */
        private const val KEY_AD_CONFIG_CACHE_FOR_REGISTER = "KEY_AD_CONFIG_CACHE_FOR_REGISTER"
        private const val KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT = "KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT"

        /**
         * Left out of startCacheForStart because adCache lives in memory and does not carry over
         * to the next cold start.
         */
        private val COLD_OPEN_POSITIONS = setOf(
            AdPosition.OPEN_COLD_FIRST, AdPosition.OPEN_COLD_UNLINK,
            AdPosition.OPEN_COLD_LINKED, AdPosition.OPEN_COLD_TIMEOUT
        )

        @JvmField
        val instance = FreeAdsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

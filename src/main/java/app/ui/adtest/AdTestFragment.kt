/*
 * Provides a debug screen for ad loading: a spinner chooses one AdPosition, and buttons drive
 * FreeAdsManager to create demo cache entries, consume or clear cache per waterfall level, fetch,
 * show, and suspend fetching. updateCountText re-reads the per-level cache counts and the
 * per-level delay values, and renders them as JSON text. It runs on first render, on each spinner
 * change, after each delay edit, and whenever an ON_AD_FETCH_ENGINE_WATCHING message arrives over
 * EventBus. A separate fetch-all run walks every AdPosition one at a time, starting each fetch
 * only after the previous one succeeds or fails. It records outcomes in fetchedPositions and
 * failedReasons, which buildStatusJson reports.
 */
package app.ui.adtest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.ads.FreeAdsManager
import app.ads.config.AdFetchRecord
import app.ads.config.AdFetchReport
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.pages.dialog.BasePageFragment
import app.pages.dialog.addTo
import app.support.AppLog
import app.support.AppUtils2
import app.support.LogFileWriter
import app.support.ViewUtils
import app.ui.binding.AdTestBinding
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.funtest.FunTestActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.disposables.Disposable

class AdTestFragment : BasePageFragment() {

    private lateinit var binding: AdTestBinding

    /**
     * The position every per-position button and the count display act on; the spinner listener
     * replaces it.
     */
    private var adPosition: AdPosition =
        AdPosition.LINK_SIMPLE

    /**
     * Fixed snapshot of all enum values in declaration order; the fetch-all chain walks it by
     * index, and its size is the totalCount of the status JSON.
     */
    private val adPositions: List<AdPosition> =
        AdPosition.values().toList()

    /**
     * Positions that fetched successfully in the current fetch-all run, in completion order;
     * fetchAllAds empties it before each run.
     */
    private val fetchedPositions: ArrayList<AdPosition> =
        ArrayList()

    /**
     * Failure messages of the current run keyed by AdPosition.getKey(); a second failure under the
     * same key would overwrite the first rather than add a count.
     */
    private val failedReasons: HashMap<String, String> =
        HashMap()

    /**
     * The fetch of the running fetch-all chain; disposed when a new run starts.
     */
    private var fetchAllDisposable: Disposable? = null

    // ================================= Init Ui ==========================

    override fun getRootView(): View? {
        // Valid only after onCreateView has assigned binding; earlier access throws for the
        // uninitialized lateinit.
        return binding.layout
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the returned root is attached by the fragment machinery
        // itself.
        binding = AdTestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun renderView(rootView: View, savedInstanceState: Bundle?) {
        // The cast assumes the host is a BaseSwipeBackActivity; any other host throws
        // ClassCastException here.
        val activity = requireActivity() as BaseSwipeBackActivity
        // 设置 ToolBar
        activity.setSupportActionBar(binding.toolbar)
        activity.supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            val tm = requireContext()
            // Elevation is given in dp and converted to pixels, so 4f becomes 4 times the display
            // density (12 px at density 3).
            actionBar.setElevation(ViewUtils.dpToPx(tm, 4f))
        }
        binding.toolbar.setNavigationOnClickListener(::onNavigateBackClick)
        // 设置沉浸式标题栏
        ViewUtils.setTranslucentStatus(requireActivity())

        // Views must be wired before updateCountText, which writes into the same bound TextViews.
        setupViews()
        updateCountText()

        // Registration happens at render while unregistration happens in onDestroy; these two
        // calls must stay paired or EventBus keeps a reference to a destroyed fragment.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so updateCountText can write views directly; every other
     * message type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when(event.messageType){
            MessageType.ON_AD_FETCH_ENGINE_WATCHING -> {
                updateCountText()
            }
            else -> {}
        }
    }

    /**
     * Shows the fetch-all progress JSON; called after each recorded outcome and after the reset in
     * fetchAllAds.
     */
    private fun updateStatusText() {
        val statusJson = buildStatusJson()
        binding.tvFetchAllStatus.text = statusJson
    }

    /**
     * Rebuilds every count view for the current adPosition from live FreeAdsManager state; nothing
     * is cached, so each call reflects the manager at that moment.
     */
    private fun updateCountText() {

        // The report's toString is shown as-is in tvAdConfig.
        AdFetchReport.create(adPosition).also {
            binding.tvAdConfig.text = it.toString()
        }

        // Each level block pairs the level's cache count with the delay stored under that level's
        // key; for example, 2 cached and delay 3 become {"CacheCount":"2","FetchSleep":3}. The
        // count is a string and the delay a number, and a missing key reads as 0.
        GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(
                mapOf(
                    "CacheCount" to FreeAdsManager
                        .getInstance()
                        .getCacheForLevel(adPosition, AdWaterfallLevel.FIRST)
                        .get()
                        .toInt()
                        .toString(),
                    "FetchSleep" to ADFreeBaseApplication
                        .MK
                        .decodeLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", 0L)
                )
            ).also {
                binding.tvAdCacheCountForLevelFirst.text = it
            }

        GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(
                mapOf(
                    "CacheCount" to FreeAdsManager
                        .getInstance()
                        .getCacheForLevel(adPosition, AdWaterfallLevel.SECOND)
                        .get()
                        .toInt()
                        .toString(),
                    "FetchSleep" to ADFreeBaseApplication
                        .MK
                        .decodeLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND", 0L)
                )
            ).also {
                binding.tvAdCacheCountForLevelSecond.text = it
            }

        GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(
                mapOf(
                    "CacheCount" to FreeAdsManager
                        .getInstance()
                        .getCacheForLevel(adPosition, AdWaterfallLevel.THIRD)
                        .get()
                        .toInt()
                        .toString(),
                    "FetchSleep" to ADFreeBaseApplication
                        .MK
                        .decodeLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD", 0L)
                )
            ).also {
                binding.tvAdCacheCountForLevelThird.text = it
            }

        // Total cache for the position across levels, taken from findCachedAd rather than summed
        // from the three level values above.
        GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(
                mapOf(
                    "AllCacheCount" to FreeAdsManager
                        .getInstance()
                        .findCachedAd(adPosition)
                        .get()
                        .toInt()
                        .toString()
                )
            )
            .also { context ->
                binding.tvAdCacheCountTotal.text = context
            }

        // Free-form debug text from the manager, shown without parsing.
        binding.tvAdFetchEngineWatching.text =
            FreeAdsManager.getInstance().getAdPositionDebugInfo(adPosition)
    }

    private fun toDisplayName(position: AdPosition): String {
        // The spinner labels come from getKey, so their order matches AdPosition.values() and a
        // spinner index maps straight back to an enum value.
        return position.getKey()
    }

    // ============================================================

    private fun setupViews() {
        // Built from the same values() order as adPositions, which is what lets onItemSelected
        // index values() with the spinner position.
        val items = AdPosition.values().toList()
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            items.map { position -> toDisplayName(position) }
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinner.adapter = adapter
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Relies on the adapter list and values() sharing order and length; reordering
                // either one would select the wrong position.
                adPosition = AdPosition.values()[position]
                updateCountText()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Puts the spinner on the field's current value (LINK_SIMPLE at first), so the label and
        // the adPosition that buttons act on agree.
        binding.spinner.setSelection(items.indexOf(adPosition))

        // Each waterfall level gets the same five actions (create demo, consume, clear, delay up,
        // delay down), each bound to the level-specific handler.
        binding.btnAdCacheCreateForLevelFirst.setOnClickListener(::onCreateFirstDemoClick)
        binding.btnAdConsumeForLevelFirst.setOnClickListener(::onConsumeFirstClick)
        binding.btnAdClearForLevelFirst.setOnClickListener(::onClearFirstClick)
        binding.btnAdDelayForLevelFirstAdd.setOnClickListener(::onFirstDelayIncrementClick)
        binding.btnAdDelayForLevelFirstSub.setOnClickListener(::onFirstDelayDecrementClick)

        binding.btnAdCacheCreateForLevelSecond.setOnClickListener(::onCreateSecondDemoClick)
        binding.btnAdConsumeForLevelSecond.setOnClickListener(::onConsumeSecondClick)
        binding.btnAdClearForLevelSecond.setOnClickListener(::onClearSecondClick)
        binding.btnAdDelayForLevelSecondAdd.setOnClickListener(::onSecondDelayIncrementClick)
        binding.btnAdDelayForLevelSecondSub.setOnClickListener(::onSecondDelayDecrementClick)

        binding.btnAdCacheCreateForLevelThird.setOnClickListener(::onCreateThirdDemoClick)
        binding.btnAdConsumeForLevelThird.setOnClickListener(::onConsumeThirdClick)
        binding.btnAdClearForLevelThird.setOnClickListener(::onClearThirdClick)
        binding.btnAdDelayForLevelThirdAdd.setOnClickListener(::onThirdDelayIncrementClick)
        binding.btnAdDelayForLevelThirdSub.setOnClickListener(::onThirdDelayDecrementClick)

        binding.btnAdFetch.setOnClickListener(::onFetchAdClick)

        binding.btnAdShow.setOnClickListener(::onShowAdClick)

        binding.btnAdShowNoBind.setOnClickListener(::onShowAdNoWaitClick)

        // Both VPN buttons call suspendFetchingOnVpnChange, one with true and one with false.
        binding.btnAdFetchInterruptByVpnConnect.setOnClickListener(::onSuspendFetchOnVpnChangeClick)
        binding.btnAdFetchInterruptByVpnDisconnect.setOnClickListener(::onKeepFetchOnVpnChangeClick)

        binding.btnAdClearCache.setOnClickListener(::onClearTypeCacheClick)

        binding.btnFunctionTest.setOnClickListener(::onOpenFunTestClick)

        binding.btnTerminalAllAdFetching.setOnClickListener(::onSuspendAllFetchingClick)
        binding.btnClearAllAdCache.setOnClickListener(::onClearAllCacheClick)
        // Starts the sequential fetch-all chain, discarding the results of any earlier run.
        binding.btnFetchAllAd.setOnClickListener(::onRestartFetchClick)
    }

    // ============================================================

    private fun onCreateFirstDemoClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        // The three create handlers differ only in the level passed to createDemoAd.
        createDemoAd(AdWaterfallLevel.FIRST)
    }

    private fun onCreateSecondDemoClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        createDemoAd(AdWaterfallLevel.SECOND)
    }

    private fun onCreateThirdDemoClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        createDemoAd(AdWaterfallLevel.THIRD)
    }

    private fun onFetchAdClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        // Results go to snackbars only; the subscription joins autoDisposable so it can be
        // disposed with the fragment's other subscriptions.
        val disposable = FreeAdsManager
            .getInstance()
            .getAdAsync(adPosition, true)
            .subscribe(::logFetchSuccess, ::logFetchError)
        disposable.addTo(autoDisposable)
    }

    private fun logFetchSuccess(
        @Suppress("UNUSED_PARAMETER") nativeAd: Pair<*, *>
    ) {
        showSnackBar("Fetch ad success")
    }

    private fun logFetchError(
        err: Throwable
    ) {
        showSnackBar(err.message)
    }

    private fun onShowAdClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        // The success value is discarded; only errors are reported. The no-wait variant below
        // differs only by passing false.
        val disposable = FreeAdsManager
            .getInstance()
            .createShowAdObservable(adPosition, true)
            .subscribe(::ignoreFetchResult, ::logShowAdError)
        disposable.addTo(autoDisposable)
    }

    private fun logShowAdError(
        err: Throwable
    ) {
        showSnackBar(err.message)
    }

    private fun onShowAdNoWaitClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        val disposable = FreeAdsManager
            .getInstance()
            .createShowAdObservable(adPosition, false)
            .subscribe(::ignoreShowResult, ::logShowAdNoWaitError)
        disposable.addTo(autoDisposable)
    }

    private fun ignoreShowResult(
        @Suppress("UNUSED_PARAMETER") showResult: Pair<*, *>?
    ) {
    }

    private fun logShowAdNoWaitError(
        err: Throwable
    ) {
        showSnackBar(err.message)
    }

    /**
     * Adds a synthetic cache record for the current position at the given level, using the ad id
     * configured for that level.
     */
    private fun createDemoAd(
        level: AdWaterfallLevel
    ) {
        val adsData = FreeAdsManager
            .getInstance()
            .getAdsConfig()
            .ads
            .getPositionData(adPosition)
        // The safe call yields null when there is no position data, and comparing with true sends
        // both null and false to the failure branch. Inside the if, adsData is smart-cast to
        // non-null.
        if (adsData?.let { data -> data.hasIdForLevel(level) } == true) {
            val adId = adsData.getAdIdForLevel(level)
            FreeAdsManager.getInstance().addCache(
                AdFetchRecord.create(adPosition, adsData, level, adId)
            )
            showSnackBar("create demo ad success")
        } else {
            showSnackBar("failed to create: no adId")
        }
    }

    private fun onSuspendFetchOnVpnChangeClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        FreeAdsManager.getInstance().suspendFetchingOnVpnChange(true)
    }

    private fun onKeepFetchOnVpnChangeClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        FreeAdsManager.getInstance().suspendFetchingOnVpnChange(false)
    }

    private fun onClearTypeCacheClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        FreeAdsManager.getInstance().clearCacheForPosition(adPosition)
        showSnackBar("clear ad cache by type success")
    }

    private fun onConsumeFirstClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val level = AdWaterfallLevel.FIRST
        // The polled ad is dropped; the call only removes one entry from that level's cache. The
        // snackbar shows getIndex for the level.
        FreeAdsManager.getInstance().pollCachedAd(adPosition, level)
        showSnackBar("consume ad success: Level=${level.getIndex()}")
    }

    private fun onClearFirstClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val level = AdWaterfallLevel.FIRST
        // Empties only the given level for the current position, leaving the other two levels and
        // the other positions intact.
        FreeAdsManager.getInstance().clearCacheForLevel(adPosition, level)
        showSnackBar("clear ad success: Level=${level.getIndex()}")
    }

    private fun onClearSecondClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val level = AdWaterfallLevel.SECOND
        FreeAdsManager.getInstance().clearCacheForLevel(adPosition, level)
        showSnackBar("clear ad success: Level=${level.getIndex()}")
    }

    private fun onClearThirdClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val level = AdWaterfallLevel.THIRD
        FreeAdsManager.getInstance().clearCacheForLevel(adPosition, level)
        showSnackBar("clear ad success: Level=${level.getIndex()}")
    }

    private fun onConsumeSecondClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val level = AdWaterfallLevel.SECOND
        FreeAdsManager.getInstance().pollCachedAd(adPosition, level)
        showSnackBar("consume ad success: Level=${level.getIndex()}")
    }

    private fun onConsumeThirdClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val level = AdWaterfallLevel.THIRD
        FreeAdsManager.getInstance().pollCachedAd(adPosition, level)
        showSnackBar("consume ad success: Level=${level.getIndex()}")
    }

    /**
     * Delay handlers read the stored value with default 0, write it back plus one, and refresh, so
     * the FetchSleep shown in the level's JSON rises by one per click.
     */
    private fun onFirstDelayIncrementClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val key = "KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST"
        val value = ADFreeBaseApplication.MK.decodeLong(key, 0L)
        ADFreeBaseApplication.MK.encode(key, value + 1)
        updateCountText()
    }

    private fun onFirstDelayDecrementClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val key = "KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST"
        val value = ADFreeBaseApplication.MK.decodeLong(key, 0L)
        // The guard keeps the stored value from going below 0: at 0 nothing is written and no
        // refresh happens, while at 1 it becomes 0 and is redrawn.
        if (value > 0L) {
            ADFreeBaseApplication.MK.encode(key, value - 1)
            updateCountText()
        }
    }

    private fun onSecondDelayIncrementClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val key = "KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND"
        val value = ADFreeBaseApplication.MK.decodeLong(key, 0L)
        ADFreeBaseApplication.MK.encode(key, value + 1)
        updateCountText()
    }

    private fun onSecondDelayDecrementClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val key = "KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND"
        val value = ADFreeBaseApplication.MK.decodeLong(key, 0L)
        if (value > 0L) {
            ADFreeBaseApplication.MK.encode(key, value - 1)
            updateCountText()
        }
    }

    private fun onThirdDelayIncrementClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val key = "KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD"
        val value = ADFreeBaseApplication.MK.decodeLong(key, 0L)
        ADFreeBaseApplication.MK.encode(key, value + 1)
        updateCountText()
    }

    private fun onThirdDelayDecrementClick(
        @Suppress("UNUSED_PARAMETER") v: View?
    ) {
        val key = "KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD"
        val value = ADFreeBaseApplication.MK.decodeLong(key, 0L)
        if (value > 0L) {
            ADFreeBaseApplication.MK.encode(key, value - 1)
            updateCountText()
        }
    }

    private fun onOpenFunTestClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        AppUtils2.startActivity(
            requireContext(), FunTestActivity::class.java
        )
    }

    private fun onSuspendAllFetchingClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        // Stops every fetch the manager is running but leaves caches alone; the clear-all button
        // is separate.
        FreeAdsManager.getInstance().suspendAllFetching()
    }

    private fun onClearAllCacheClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        FreeAdsManager.getInstance().clearAllCaches()
        showSnackBar("clear all ad cache success")
    }

    private fun onRestartFetchClick(
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        fetchAllAds()
    }

    /**
     * Summarizes the current fetch-all run as pretty-printed JSON for both the status view and the
     * final log line.
     */
    fun buildStatusJson(): String {
        // A position counts as finished once it appears in either collection; for example, 4
        // successes and 1 failure give finishCount 5 against totalCount equal to the number of
        // enum values.
        val finishCount = fetchedPositions.size + failedReasons.size
        val totalCount = adPositions.size

        val gson = GsonBuilder()
            .setPrettyPrinting()
            .excludeFieldsWithoutExposeAnnotation()
            .create()

        // A map keeps the five sections in this insertion order in the printed JSON.
        val data = mapOf(
            "finishCount" to finishCount,
            "totalCount" to totalCount,
            "TotalAdPositionList" to adPositions,
            "AdPositionFetchSuccess" to fetchedPositions,
            "AdPositionFetchFailedList" to failedReasons
        )

        return gson.toJson(data)
    }

    private fun onNavigateBackClick(@Suppress("UNUSED_PARAMETER") v: View) {
        requireActivity().finish()
    }

    /**
     * Called on the main thread for one position of the chain; it records the success and then
     * either starts the next position or ends the run.
     */
    private fun onFetchAllAdsSuccess(
        adPos: AdPosition,
        adPositions: List<AdPosition>,
        nativeAd: Pair<*, *>
    ) {
        fetchedPositions.add(adPos)
        showSnackBar("Fetch ad success: adPosition=$adPos")
        updateStatusText()

        // Positions are unique enum values, so indexOf finds the one slot just finished. With
        // three positions, index 0 or 1 starts the next fetch, and index 2 is the last, so the run
        // ends.
        val index = adPositions.indexOf(adPos)
        if (index < adPositions.size - 1) {
            fetchAd(adPositions[index + 1], adPositions)
        } else {
            showSnackBar("Fetch all ad finish")
            val result = "Fetch all Ad Result : ${buildStatusJson()}"
            AppLog.logInfo(TAG, result)
            // Only the final result of the run is written to the log file, together with the last
            // ad fetched.
            LogFileWriter.appendLog(result, nativeAd)
        }
    }

    /**
     * Mirror of the success handler: a failure does not stop the chain, so every position is tried
     * exactly once per run.
     */
    private fun onFetchAllAdsError(
        adPos: AdPosition,
        adPositions: List<AdPosition>,
        err: Throwable
    ) {
        // A null message is stored as "Unknown exception", so the map never holds a null value.
        failedReasons[adPos.getKey()] = err.message ?: "Unknown exception"
        updateStatusText()

        showSnackBar("Fetch ad failed: adPosition=$adPos error=${err.message}")

        val index = adPositions.indexOf(adPos)
        if (index < adPositions.size - 1) {
            fetchAd(adPositions[index + 1], adPositions)
        } else {
            showSnackBar("Fetch all ad finish")
            val result = "Fetch all Ad Result : ${buildStatusJson()}"
            AppLog.logInfo(TAG, result)
            // On a final failure the throwable is passed to the log file instead of an ad.
            LogFileWriter.appendLog(result, err)
        }
    }

    private fun ignoreFetchResult(
        @Suppress("UNUSED_PARAMETER") nativeAd: Pair<*, *>
    ) {
    }

    /**
     * One link of the chain: it fetches a single position and hands the outcome to the handlers,
     * which call back here for the next index. Only one fetch is in flight at a time.
     */
    fun fetchAd(adPos: AdPosition, adPositions: List<AdPosition>) {
        showSnackBar("Start fetch ad: adPosition=$adPos")
        // results are handled on the main thread
        val disposable = FreeAdsManager
            .getInstance()
            .getAdAsync(adPos, true)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { nativeAd ->
                    onFetchAllAdsSuccess(adPos, adPositions, nativeAd)
                },
                { err ->
                    onFetchAllAdsError(adPos, adPositions, err)
                }
            )
        // Only the latest link is kept, which is the one fetchAllAds disposes to stop a running
        // chain; each link is also added to autoDisposable.
        fetchAllDisposable = disposable
        disposable.addTo(autoDisposable)
    }

    /**
     * Resets state and starts the chain at index 0 of adPositions. After that, progress is driven
     * entirely by the fetch callbacks.
     */
    fun fetchAllAds() {
        if (adPositions.isEmpty()) {
            showSnackBar("ad position list is empty")
        }

        // An earlier chain is stopped, running fetches are suspended and every cache cleared
        // before the chain starts, so each position is fetched fresh and counts reflect only
        // this run.
        fetchAllDisposable?.dispose()
        FreeAdsManager.getInstance().suspendAllFetching()
        FreeAdsManager.getInstance().clearAllCaches()

        // Cleared before the first fetch so that finishCount starts at 0 and the status view shows
        // an empty run right away.
        fetchedPositions.clear()
        failedReasons.clear()
        updateStatusText()

        // Starts at the first enum value; the rest follow in declaration order through the
        // callbacks.
        fetchAd(adPositions[0], adPositions)
    }

    companion object {
        private const val TAG = "ProxyService"
    }
}

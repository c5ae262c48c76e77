/*
 * Holds the app's remote settings as a map keyed by FirebaseConfigType key, and derives line area,
 * stream mode, ad timeouts, VPN durations and Intercom visibility from it. The singleton starts
 * from locally decoded values. fetchConfigAsync then runs Firebase Remote Config fetchAndActivate
 * on an IO thread, swaps in the result and posts FirebaseConfigChanged for each entry that
 * changed. applyConfigs then pushes the remote country and link type into the user's line area and
 * global stream mode, unless setLineArea or setGlobalStreamMode has already run in this process.
 * User choices persist in ADFreeBaseApplication.MK and their changes are broadcast on EventBus.
 */
package app.core

import android.os.Build
import app.R
import app.vpn.analytics.UserPropertyTracker
import app.ads.FreeAdsManager
import app.account.usecase.GetSelectedLineUseCase
import app.vpn.proxy.ProxyServiceManager
import app.event.message.AppIntercomSupportChanged
import app.event.message.FirebaseConfigChanged
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnConfigLineChanged
import app.event.message.VpnConfigStreamModeChanged
import app.event.message.VpnStatusChanged
import app.config.remote.AdIdReplacementConfig
import app.config.remote.AdReplacementConfig
import app.config.remote.ApiIpConfig
import app.config.remote.ConnectLinkTypeConfig
import app.config.remote.ConnectNodeCountryConfig
import app.config.remote.EarningThresholdConfig
import app.config.remote.ShowIntercomConfig
import app.config.remote.ShowTimeoutConfig
import app.config.remote.SniConfig
import app.vpn.config.remote.FirebaseConfigConnectVpnDuration
import app.config.remote.WaterfallTimeoutConfig
import app.vpn.duration.baseconfig.DurationBaseConfig
import app.ads.config.AdsConfig
import app.support.AppLog
import app.support.DeviceInfo
import app.support.LogFileWriter
import com.google.android.gms.tasks.Task
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.firebaseconfig.FirebaseConfigType
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class DynamicConfigManager
{
    companion object {
        private var instance: DynamicConfigManager? = null

        /**
         * The first caller creates the instance under the class lock, and initialize runs once,
         * just after the instance is stored. That single run registers with EventBus and loads the
         * decoded defaults.
         */
        fun getInstance(): DynamicConfigManager =
            instance ?: synchronized(DynamicConfigManager::class.java) {
            instance ?: DynamicConfigManager().also {
                instance = it
                it.initialize()
            }
        }
    }

    // Set to true only in onRemoteConfigFetched. onMessageEvent checks it, so a fetch on VPN
    // connect is retried only until one load succeeds.
    private var remoteConfigLoaded = false

    // Replaced as a whole by updateConfigs and never changed in place. Readers cast an entry to
    // its concrete config class, so a missing key reads as null and each getter falls back.
    private var configValues: Map<String, DurationBaseConfig> = emptyMap()

    // Null until setGlobalStreamMode first runs. After that, remote link-type changes no longer
    // touch the stream mode, including after the automatic call made by applyConfigs.
    private var globalStreamOverride: Boolean? = null
    // Null until setLineArea first runs. Any call sets it, automatic ones from applyConfigs
    // included, and from then on remote country changes are no longer applied.
    private var selectedLineArea: String? = null

    private fun initialize()
    {
        EventBus.getDefault().register(this)
        // applyChanges is false, so no FirebaseConfigChanged events are posted at startup.
        // applyConfigs still runs against the empty previous map.
        updateConfigs(FirebaseConfigType.getDecodedValues(), false)
    }

    // Nothing is fetched until the result is subscribed, and each subscription starts a new load.
    // On success it stores the values, posts change events and emits true once. Failures are
    // logged here and still passed on to the subscriber.
    fun fetchConfigAsync(): Observable<Boolean> =
        Observable
            .create<Boolean> { emitter -> emitRemoteConfig(emitter) }
            .subscribeOn(Schedulers.io())
            .doOnNext { onUpdateSuccess(it) }
            .doOnError { onUpdateFailure(it) }

    private fun emitRemoteConfig(emitter: ObservableEmitter<Boolean>)
    {
        val callback = { result: Map<String, DurationBaseConfig> ->
            onFetchResult(emitter, result)
        }
        val onError = { e: Throwable ->
            onFetchError(emitter, e)
        }
        // Forwards the inner load's single result or error to the outer emitter.
        loadRemoteConfig().subscribe(callback, onError)
    }

    private fun onFetchResult(
        emitter: ObservableEmitter<Boolean>,
        result: Map<String, DurationBaseConfig>
    ) {
        // The new values are stored and change events posted before true is emitted, so
        // subscribers that react to true already see the new configuration.
        updateConfigs(result, true)
        emitter.onNext(true)
        emitter.onComplete()
    }

    private fun onFetchError(emitter: ObservableEmitter<Boolean>, e: Throwable) {
        emitter.onError(e)
        emitter.onComplete()
    }

    private fun onUpdateSuccess(it: Boolean?) {
        AppLog.logInfo(
            "AppDynamicConfigManager",
            "firebase remoteConfig update success"
        )
        LogFileWriter.appendLog("firebase remoteConfig update success")
    }

    private fun onUpdateFailure(it: Throwable) {
        AppLog.logError(
            "AppDynamicConfigManager",
            "firebase remoteConfig update failed",
            it
        )
        LogFileWriter.appendLog("firebase remoteConfig update failed", it)
    }

    private fun updateConfigs(
        configMap: Map<String, DurationBaseConfig>,
        applyChanges: Boolean,
    )
    {
        val original = configValues
        // When the stored flag is false, every value is dropped and each getter uses its local
        // fallback. A missing flag counts as true.
        configValues = if (!ADFreeBaseApplication.MK.decodeBool(
                "KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG",
                true
            )
        ) {
            emptyMap()
        } else {
            configMap
        }

        if (applyChanges) {
            // Equality is judged by the Gson JSON of @Expose fields only. A removed entry
            // (newConfig null) posts nothing. A new entry whose old value was absent posts,
            // because Gson writes null as "null".
            for (configType in FirebaseConfigType.values()) {
                val oldConfig = original[configType.key]
                val newConfig = configValues[configType.key]

                if (newConfig != null &&
                    GsonBuilder().apply { excludeFieldsWithoutExposeAnnotation() }.create().toJson(oldConfig) != GsonBuilder().apply { excludeFieldsWithoutExposeAnnotation() }.create()
                        .toJson(newConfig)
                ) {
                    EventBus.getDefault().post(FirebaseConfigChanged(configType, newConfig))
                }
            }
        }

        // Runs even when applyChanges is false, so the line and stream settings follow every
        // config swap.
        applyConfigs(original)
    }

    // For example, if the remote country stays "de", onServerListLoaded sees no change and keeps
    // the area. If it switches from "de" to "auto", the area is reset to "00", but only while the
    // user has not chosen one.
    private fun applyConfigs(original: Map<String, DurationBaseConfig>?)
    {
        val previousCountry = (original
            ?.get(FirebaseConfigType.CONNECT_NODE_COUNTRY.key) as ConnectNodeCountryConfig?)?.country
        val country = (configValues[FirebaseConfigType.CONNECT_NODE_COUNTRY.key] as
                ConnectNodeCountryConfig?
                )?.country
        val previousGlobal = (original
            ?.get(FirebaseConfigType.CONNECT_LINK_TYPE.key) as ConnectLinkTypeConfig?)?.global
        val isGlobalConnection = (configValues[FirebaseConfigType.CONNECT_LINK_TYPE.key] as ConnectLinkTypeConfig?)?.global

        if (!Strings.isNullOrEmpty(country))
        {
            // "00" and any value starting with "auto" skip the server-list check. Any other code
            // is used only if the selected line's server list contains it.
            if (country != "00" && !country!!.startsWith("auto"))
            {
                // Errors from the line lookup are swallowed, which leaves the area unchanged.
                ServiceLocator.getInstance().getSelectedLineUseCase
                    .execute(GetSelectedLineUseCase.LineRequest(false))
                    .subscribe({ result -> onServerListLoaded(country, previousCountry, result) }, { })
            }
            else if (country != previousCountry && selectedLineArea == null)
            {
                setLineArea("00", false)
            }
        }

        // Only a change in the remote global flag is applied. At startup the previous map is
        // empty, so a decoded true (previous null) sets global mode unless the user already chose.
        if (isGlobalConnection != null && isGlobalConnection != previousGlobal && globalStreamOverride == null) {
            setGlobalStreamMode(isGlobalConnection, false)
        }
    }

    private fun onServerListLoaded(
        country: String?,
        previousCountry: String?,
        result: GetSelectedLineUseCase.LineResult
    ) {
        if (!Strings.isNullOrEmpty(country) && country != null) {
            // The list is queried with the lower-cased code, and that same form is stored, so a
            // remote "US" stores "us".
            if (result.apiLineResponse.hasCountry(country.lowercase(Locale.getDefault()))
                && country != previousCountry
                && selectedLineArea == null
            ) {
                setLineArea(country.lowercase(Locale.getDefault()), false)
            }
        }
    }

    // Each part starts from the ads config timeout and is replaced by the position-specific remote
    // value when one exists. A remote load timeout can therefore be combined with a local
    // waterfall. With neither source, the load-to-show time is 8 seconds and the waterfall is a
    // default AdWaterfallTimeout.
    fun getAdLoadConfig(adPosition: AdPosition): AdsConfig.AdsConfigAdMob.AdsConfigTimeout
    {
        var adLoadToShow = FreeAdsManager.getInstance().getAdsConfig()
            .ads.timeout?.loadToShowInSeconds
        var adWaterfall = FreeAdsManager.getInstance().getAdsConfig()
            .ads.timeout?.waterfall

        val showTimeoutConfig = configValues[FirebaseConfigType.AD_SHOW_TIMEOUT.key] as ShowTimeoutConfig?
        val waterfallTimeoutConfig = configValues[FirebaseConfigType.AD_WATERFALL_TIMEOUT.key] as WaterfallTimeoutConfig?

        if (showTimeoutConfig != null)
        {
            val remoteAdLoadToShow = showTimeoutConfig.getTimeoutFor(adPosition)
            if (remoteAdLoadToShow != null) {
                // The remote value is widened to Long to match the ads config field it replaces.
                adLoadToShow = remoteAdLoadToShow.toLong()
            }
        }

        if (waterfallTimeoutConfig != null)
        {
            val scopedWaterfallConfig = waterfallTimeoutConfig.getConfigFor(adPosition)
            if (scopedWaterfallConfig != null) {
                adWaterfall = scopedWaterfallConfig
            }
        }

        return AdsConfig.AdsConfigAdMob.AdsConfigTimeout(
            adLoadToShow ?: 8L,
            adWaterfall ?: AdsConfig.AdsConfigAdMob.AdsConfigTimeout.AdWaterfallTimeout()
        )
    }

    // The trace is captured by the lambdas. It starts on subscribe and is finished, with
    // attributes, by the success or error handler.
    private fun loadRemoteConfig(): Observable<Map<String, DurationBaseConfig>> {
        var remoteConfigTrace: Trace? = null
        return Observable
            .create<Map<String, DurationBaseConfig>> { emitter -> fetchConfigTask(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe { remoteConfigTrace = startTrace() }
            .doOnNext { result -> onRemoteConfigFetched(remoteConfigTrace, result) }
            .doOnError { e -> onRemoteConfigLoadError(remoteConfigTrace, e) }
    }

    private fun fetchConfigTask(emitter: ObservableEmitter<Map<String, DurationBaseConfig>>) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // 1800 seconds is 30 minutes. Fetches within that interval are answered by Firebase from
        // its cached values instead of the network.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .apply { setMinimumFetchIntervalInSeconds(1800L) }
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The XML resource supplies values for keys that have no remote value.
        remoteConfig.setDefaultsAsync(
            R.xml.firebase_remote_config
        )
        // Without an executor, the Task listener runs on the main thread. observeOn(io) moves the
        // downstream callbacks back to an IO thread.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onFirebaseTaskComplete(emitter, remoteConfig, task)
            }
    }

    private fun startTrace(): Trace {
        val trace = Firebase.performance.newTrace("Remote-Config")
        trace.start()
        return trace
    }

    private fun onFirebaseTaskComplete(
        emitter: ObservableEmitter<Map<String, DurationBaseConfig>>,
        remoteConfig: FirebaseRemoteConfig,
        task: Task<*>
    ) {
        // A successful task emits the parsed map. A failed task forwards its exception, or a
        // generic "unknown error" when it has none.
        if (task.isSuccessful) {
            emitter.onNext(
                FirebaseConfigType.fetchRemoteValues(remoteConfig)
            )
            emitter.onComplete()
        } else if (task.exception is Throwable) {
            emitter.onError(task.exception ?: Exception("null exception"))
            emitter.onComplete()
        } else {
            emitter.onError(Exception("unknown error"))
            emitter.onComplete()
        }
    }

    private fun onRemoteConfigFetched(
        remoteConfigTrace: Trace?,
        result: Map<String, DurationBaseConfig>
    ) {
        // Stops onMessageEvent from starting further fetches on VPN connect.
        remoteConfigLoaded = true
        val message = "firebase remoteConfig load success: " +
                GsonBuilder().apply { excludeFieldsWithoutExposeAnnotation() }.create().toJson(result)
        AppLog.logInfo("AppDynamicConfigManager", message)
        LogFileWriter.appendLog(message)

        // Tags the trace with the connection status API name, the result, and the upper-cased user
        // country, which is "-" when none is stored. The node country is tagged too.
        remoteConfigTrace?.apply {
            putAttribute(
                "Connection",
                ProxyServiceManager.getInstance().vpnStatusInfo.statusLogic.apiName
            )
            putAttribute("Result", "SUCCESS")
            getCurrentCountry("-")?.let { currentCountry ->
                putAttribute("UserCountry", currentCountry.uppercase(Locale.getDefault()))
            }
            // getCountry() is asserted non-null; with no node country it gives "", never null.
            putAttribute(
                "NodeCountry",
                ProxyServiceManager.getInstance().country!!.uppercase(Locale.getDefault())
            )
            // UserPropertyTracker ends the trace, so it is recorded only with the attributes set
            // above.
            UserPropertyTracker.stopFirebaseTrace(this)
        }
    }

    private fun onRemoteConfigLoadError(remoteConfigTrace: Trace?, e: Throwable) {
        AppLog.logError(
            "AppDynamicConfigManager",
            "firebase remoteConfig load failed",
            e
        )
        LogFileWriter.appendLog("firebase remoteConfig load failed", e)

        // Same attributes as on success, but Result is INNER_ERROR_GET_FAILED. The user country is
        // written whenever the lookup is non-null.
        val currentCountry = getCurrentCountry("-")
        val nodeCountry = ProxyServiceManager.getInstance().country
        remoteConfigTrace?.apply {
            putAttribute(
                "Connection",
                ProxyServiceManager.getInstance().vpnStatusInfo.statusLogic.apiName
            )
            putAttribute("Result", "INNER_ERROR_GET_FAILED")
            if (currentCountry != null) {
                putAttribute("UserCountry", currentCountry.uppercase(Locale.getDefault()))
            }
            putAttribute(
                "NodeCountry",
                nodeCountry!!.uppercase(Locale.getDefault())
            )
            UserPropertyTracker.stopFirebaseTrace(this)
        }
    }

    fun applyDefaults()
    {
        // Swaps the locally decoded values back in with change events, so listeners react to the
        // return to defaults.
        updateConfigs(FirebaseConfigType.getDecodedValues(), true)
    }

    // Decoded config objects, the same source used by initialize.
    fun getDefaultConfigMap() = FirebaseConfigType.getDecodedValues()

    // The stored raw forms of the values, as opposed to the decoded map above.
    fun getDefaultConfigStrings() = FirebaseConfigType.getStoredValues()

    // Returns "00" when no area is stored.
    fun getLineArea(): String = ADFreeBaseApplication.MK.decodeString("user_select_line_area", "00") ?: "00"
    // These getters return null when the key is absent or remote config support is turned off.
    fun getAdIdReplacement(): AdIdReplacementConfig? = configValues[FirebaseConfigType.AD_ADID_REPLACEMENT.key] as AdIdReplacementConfig?
    fun getAdReplacement(): AdReplacementConfig? = configValues[FirebaseConfigType.AD_AD_REPLACEMENT.key] as AdReplacementConfig?
    fun getEarningThreshold(): EarningThresholdConfig? = configValues[FirebaseConfigType.AD_EARNING_THRESHOLD.key] as EarningThresholdConfig?
    fun getApiIp(): ApiIpConfig? = configValues[FirebaseConfigType.API_IP.key] as ApiIpConfig?
    fun getApiSni(): SniConfig? = configValues[FirebaseConfigType.API_SNI.key] as SniConfig?

    fun isGlobalStreamMode(): Boolean = ADFreeBaseApplication.MK.decodeBool("user_select_global_stream_mode", false)

    // The default is returned when nothing is stored. The trace handlers pass "-" here.
    fun getCurrentCountry(default: String? = null): String? = ADFreeBaseApplication.MK.decodeString("user_current_country", default)

    // VpnConfigLineChanged is posted only when the stored value really changes, carrying
    // forceSelected unchanged. selectedLineArea is set either way, which blocks later automatic
    // area changes.
    fun setLineArea(value: String, forceSelected: Boolean) {
        val oldArea = getLineArea()
        ADFreeBaseApplication.MK.encode("user_select_line_area", value)
        selectedLineArea = value

        if (oldArea != getLineArea()) {
            EventBus.getDefault().post(VpnConfigLineChanged(getLineArea(), forceSelected))
        }
    }

    // Follows the same pattern as setLineArea: the event fires only on a real change, and the
    // override is recorded either way.
    fun setGlobalStreamMode(enabled: Boolean, forceSelected: Boolean) {
        val oldMode = isGlobalStreamMode()
        ADFreeBaseApplication.MK
            .encode("user_select_global_stream_mode", enabled)
        globalStreamOverride = enabled

        val newMode = isGlobalStreamMode()
        if (oldMode != newMode) {
            EventBus.getDefault()
                .post(VpnConfigStreamModeChanged(forceSelected, newMode))
        }
    }

    // The value is stored upper-cased, so setting "us" after "US" posts nothing. The event carries
    // the new country, or "" if it reads back null.
    fun setCurrentCountry(value: String) {
        val oldCountry = getCurrentCountry()
        ADFreeBaseApplication.MK.encode(
            "user_current_country",
            value.uppercase(Locale.getDefault())
        )

        val newCountry = getCurrentCountry()
        if (oldCountry != newCountry) {
            EventBus.getDefault().post(
                MessageEvent(
                    MessageType.ON_APP_USER_COUNTRY_CHANGED,
                    newCountry ?: ""
                )
            )
        }
    }

    // With BACKGROUND mode, EventBus delivers off the main thread: on its background thread for
    // main-thread posts, otherwise on the posting thread.
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(it: MessageEvent) {
        if (it.messageType == MessageType.ON_VPN_STATUS_CHANGED) {
            val statusChanged = it as VpnStatusChanged
            // A fetch starts only on a transition into CONNECTED, not on repeated CONNECTED
            // events, and only until a load has succeeded. Its results go to empty handlers
            // because fetchConfigAsync already logs them.
            if (statusChanged.previousState != statusChanged.state
                && statusChanged.state === VPNStatus.CONNECTED
                && !remoteConfigLoaded
            ) {
                fetchConfigAsync().subscribe(
                    { result -> onConfigFetchDone(result) },
                    { error -> onConfigFetchError(error) })
            }
        } else if (it.messageType == MessageType.ON_FIREBASE_CONFIG_CHANGED) {
            val configChanged = it as FirebaseConfigChanged
            // Re-broadcasts the FirebaseConfigChanged events from updateConfigs as specific events
            // for Intercom and VPN duration. Other config types are ignored here.
            if (configChanged.firebaseConfigType === FirebaseConfigType.CLIENT_SHOW_INTERCOM) {
                EventBus.getDefault().post(
                    AppIntercomSupportChanged()
                )
            } else if (configChanged.firebaseConfigType === FirebaseConfigType.CONNECT_VPN_DURATION) {
                EventBus.getDefault().post(
                    MessageEvent(
                        MessageType.ON_VPN_CONNECT_DURATION_CONFIG_CHANGED,
                        ""
                    )
                )
            }
        }
    }

    private fun onConfigFetchDone(it: Boolean?) {
    }

    private fun onConfigFetchError(it: Throwable) {
    }

    // Each duration uses the remote value, then the ads config duration, then a constant: 900 s
    // for init, 7200 s for safe and 3600 s for step. Min maps to init, Max to safe and Default to
    // step.
    fun getVpnDurationMin(): Long = (configValues[FirebaseConfigType.CONNECT_VPN_DURATION.key] as FirebaseConfigConnectVpnDuration?)?.initDurationInSeconds ?: (FreeAdsManager.getInstance().getAdsConfig().connection.duration?.initDurationInSeconds ?: 900L)
    fun getVpnDurationMax(): Long = (configValues[FirebaseConfigType.CONNECT_VPN_DURATION.key] as FirebaseConfigConnectVpnDuration?)?.safeDurationInSeconds ?: (FreeAdsManager.getInstance().getAdsConfig().connection.duration?.safeDurationInSeconds ?: 7200L)
    fun getVpnDurationDefault(): Long = (configValues[FirebaseConfigType.CONNECT_VPN_DURATION.key] as FirebaseConfigConnectVpnDuration?)?.stepDurationInSeconds ?: (FreeAdsManager.getInstance().getAdsConfig().connection.duration?.stepDurationInSeconds ?: 3600L)

    // Reads the application config flag, not the remote CLIENT_SHOW_INTERCOM entry.
    fun isIntercomSupported(): Boolean = ADFreeBaseApplication.INSTANCE.config.is_support_intercom

    // True on API 21 and up, except for brands starting with "Meizu" (case-insensitive) on API 23.
    // A Meizu on API 24, for example, passes.
    fun isSupportedDevice(): Boolean
        = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (!DeviceInfo.getBrand().startsWith(
        "Meizu",
        true
    ) || Build.VERSION.SDK_INT != Build.VERSION_CODES.M)

    // A registered account older than the threshold always shows Intercom. Otherwise the remote
    // flag decides, and a missing entry means false.
    fun shouldShowIntercom(): Boolean {
        val accountRegisterDate = ADFreeBaseApplication
            .MK
            .decodeLong("APP_ACCOUNT_REGISTER_TIMER", 0L)
        // 10 minutes in stage builds, 3 days otherwise
        val accountCheckTime = if (ADFreeBaseApplication.INSTANCE.config.isStageEnv) {
            10 * 60 * 1000L
        } else {
            3 * 24 * 60 * 60 * 1000L
        }

        // The stored register time is in seconds, so it is multiplied by 1000 before comparing
        // with milliseconds. A value of 0 or less skips this check. For example, a production
        // account registered 4 days ago returns true.
        if (accountRegisterDate > 0 && System.currentTimeMillis() - accountRegisterDate * 1000 > accountCheckTime) {
            return true
        }

        return (configValues[FirebaseConfigType.CLIENT_SHOW_INTERCOM.key] as
                ShowIntercomConfig?)?.show ?: false
    }
}

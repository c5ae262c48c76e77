/*
 * Runs the device VPN as an Android VpnService that hosts a Falcon proxy engine and exposes
 * control to other processes through an AIDL stub. Client calls to start, stop, set the log level
 * or update the account first wait on one shared Falcon initialization: the first caller triggers
 * FalconManager.init and later callers queue in startWaiters. The start path then builds a JSON
 * config from the start settings, DNS servers and limits, and calls Falcon start or updateConfig
 * on io threads. Falcon reports back through ProxyCallbackImpl, which maps its state strings to
 * VPNStatus, updates the foreground notification and relays results to registered callbacks on the
 * main thread. Once connected, a one-second timer counts down the alive limit and the default
 * boost window and stops the VPN when the limit runs out, while NetworkWatcher pushes network
 * changes to the tunnel and refreshes the config.
 */
package com.valtavo.logic.core.proxy

import android.content.Intent
import android.net.Network
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.text.TextUtils

import com.google.common.base.Strings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.aidl.IProxyService
import com.valtavo.logic.core.aidl.IProxyServiceCallback
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.util.NetworkListenerHelper

import app.vpn.client.core.R
import app.api.model.VPNConnectFailedResult
import app.api.model.VPNLinkInfo
import app.api.model.VPNStartConfig
import app.core.DynamicConfigManager
import app.ads.FreeAdsManager
import app.ixbevan.FalconManager
import app.vpn.client.core.report.ConnectionReporter
import app.support.AppLog
import app.vpn.client.core.util.LocalDnsReader
import app.support.LogFileWriter
import app.support.ThreadChecker
import app.vpn.client.core.util.notification.EventReporter
import app.vpn.client.core.util.notification.ExtensionNotifier
import app.vpn.client.core.util.notification.ForegroundNotifier

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.text.DecimalFormat
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.pow

import wsproxy.Events
import wsproxy.Falcon
import wsproxy.Protector
import wsproxy.ProxyCallback
import wsproxy.TunController

/**
 * Holds all session state in plain fields that are touched from the main thread, Rx io threads and
 * the timer thread; the only explicit locking is around broadcasts and the waiter list.
 */
class ProxyService : VpnService() {
    /**
     * Broadcasts posted here run on the main looper, whichever Rx or timer thread produced the
     * event.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a time, and
     * broadcasts are posted through both mainHandler and statusHandler, so every fan-out takes
     * this lock.
     */
    private val callbackLock = ReentrantLock()
    private val callbacks = RemoteCallbackList<IProxyServiceCallback>()
    /**
     * Used only for state-change broadcasts; it shares the main looper with mainHandler, so posts
     * from both handlers run in the order they were posted.
     */
    private val statusHandler = Handler(Looper.getMainLooper())
    /**
     * Emitters waiting for the Falcon instance; startFalconAsync fills it while initialization is
     * in flight, and onFalconCreated or onFalconCreateFailed drains and clears it.
     */
    private val startWaiters = Collections.synchronizedList(mutableListOf<ObservableEmitter<Boolean>>())
    private var timer: Timer? = null
    private val serviceStub = ServiceStub()
    private val networkListener = NetworkWatcher()
    /**
     * Replaced before each schedule in onStateChanged, because a TimerTask instance can be
     * scheduled only once.
     */
    private var timerTask = ServiceTimerTask()

    /**
     * TCP and UDP limits sent to Falcon as tcplimit and udplimit; only a limit-only config build
     * reassigns them, and the full config reads whatever values are stored here.
     */
    private var limits: Pair<Long, Long> = Pair(0L, 0L)
    /**
     * Null until Falcon reports its first state; getState answers CONNECTING while it is null, and
     * the timer records connection time only once it is set.
     */
    private var status: VPNStatus? = null

    /**
     * Boost flag set by each start call, kept apart from the default boost window that opens on
     * every connect.
     */
    private var boosting = false
    private var defaultBoosting = true
    /**
     * Seconds left in the default boost window, counted down by the timer task; once it reaches
     * zero or below, stopDefaultBoost may close the window.
     */
    private var defaultBoostTime: Long = 60
    /**
     * Count supplied by clients; while it is above zero the default boost window is not closed.
     */
    private var adShowingNumber = 0

    private var vpnConfig: VPNStartConfig? = null
    private var linkInfo: VPNLinkInfo? = null
    /**
     * falconReady becomes true once the Falcon instance exists; falconInitializing is true while
     * FalconManager.init runs, so a second caller queues instead of starting init again.
     */
    private var falconReady = false
    private var falconInitializing = false
    private var falcon: Falcon? = null
    private var tunFd: ParcelFileDescriptor? = null
    /**
     * Remaining allowed connection seconds. It is null until the first start result copies it from
     * the config; while it is null the timer neither counts down nor stops the service.
     */
    private var aliveLimitInSeconds: Long? = null
    private var connectTime: Long = 0L
    private var elapsedSeconds: Long = 0L
    /**
     * Set by the first low-time extension notification, so that notification appears at most once
     * per service instance.
     */
    private var aliveExtendNotified = false
    private var connectedFlag = false
    private var sentBytes = 0L
    private var receivedBytes = 0L
    /**
     * Start of the current five-minute traffic window in onTrafficUpdated; zero means no window
     * has begun.
     */
    private var lastTrafficTime: Long = 0
    private var lastFlowNotifyTime: Long = 0

    private var networkState: NetworkListenerHelper.NetworkState? = null

    /**
     * Every Falcon event is forwarded to reportCrash, which does its work on an io thread.
     */
    private var events: Events = Events { type, message -> reportCrash(type, message) }

    private var tunController: TunController = object : TunController {
        // detachFd transfers ownership of the raw descriptor to the engine, so the
        // ParcelFileDescriptor will no longer close it; before a tunnel exists the engine receives
        // -1.
        override fun getAndroidTunFD(): Long {
            val descriptor = tunFd
            return descriptor?.detachFd()?.toLong() ?: -1L
        }

        // Called by Falcon with the tunnel address and a single DNS server; it returns true only
        // when establish produced a descriptor, and any exception is logged and reported as false.
        override fun start(address: String, dns: String): Boolean {
            var result = false
            try {
                LogFileWriter.appendLog("---------------VPN START")
                val builder = Builder().addAddress(address, 24)
                    .addDnsServer(dns).addRoute("0.0.0.0", 0).setMtu(1500)
                val state = networkState
                // Without a known network state the builder leaves the underlying network and the
                // metered flag at system defaults; setUnderlyingNetworks needs API 22 and
                // setMetered needs API 29.
                if (state != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        builder.setUnderlyingNetworks(arrayOf<Network>(state.network))
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        builder.setMetered(state.isMetered)
                    }
                }
                // establish returns null when the app is not prepared for VPN or permission has
                // been revoked, which makes start report false.
                tunFd = builder.establish()
                result = tunFd != null
            } catch (e: Exception) {
                LogFileWriter.appendLog("Start e: ${e.message}")
            }
            return result
        }

        override fun stop(): Boolean {
            LogFileWriter.appendLog("--------------------stop")
            return true
        }

        override fun read(size: Long): ByteArray? = null

        override fun write(data: ByteArray?, size: Long) {}
    }

    private var protector: Protector = object : Protector {
        // Falcon's own sockets are passed to VpnService.protect so its upstream traffic bypasses
        // the tunnel instead of looping back into it.
        override fun protectFd(fd: Int): Boolean = protect(fd)

        override fun localAddr(): String = ""
    }

    private var proxyCallback: ProxyCallback = ProxyCallbackImpl()

    /**
     * Shows the starting notification at once; the rest of setup waits until the application's
     * init observable emits, and errors from it are dropped.
     */
    override fun onCreate() {
        super.onCreate()
        ForegroundNotifier(this).show(applicationContext.getString(R.string.Notification_title_starting), "")
        EventReporter().show("开启vpn alive", "")
        AppLog.logInfo(TAG, "$TAG onCreate")
        LogFileWriter.appendLog("$TAG onCreate")
        ADFreeBaseApplication.INSTANCE.createInitObservable().subscribe({ value -> onApplicationReady(value) }, { _ -> })
    }

    /**
     * When the system binds with SERVICE_INTERFACE to manage the VPN it gets the VpnService
     * binder; any other bind gets the AIDL stub.
     */
    override fun onBind(intent: Intent): IBinder? {
        AppLog.logInfo(TAG, "$TAG Life onBind")
        if (intent.action == VpnService.SERVICE_INTERFACE) {
            return super.onBind(intent)
        }
        return serviceStub
    }

    override fun onUnbind(intent: Intent?): Boolean {
        AppLog.logInfo(TAG, "$TAG Life onUnbind")
        return super.onUnbind(intent)
    }

    /**
     * Runs when VPN permission is revoked or another VPN takes over, and stops the session as a
     * button stop.
     */
    override fun onRevoke() {
        AppLog.logInfo(TAG, "$TAG Life onRevoke")
        super.onRevoke()
        serviceStub.stopWithStyle(VPNActionStopStyle.BUTTON)
    }

    /**
     * Cancels the timer, unregisters the network listener and removes all three notifications.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLog.logInfo(TAG, "$TAG Life onDestroy")
        cancelTimer()
        ForegroundNotifier(this).cancel()
        EventReporter().cancel()
        ExtensionNotifier().cancel()
    }

    /**
     * Re-shows the starting notification on every start command; the return value from super
     * decides how the system restarts the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.logInfo(TAG, "$TAG Life onStartCommand")
        val notification = ForegroundNotifier(this)
        notification.show(applicationContext.getString(R.string.Notification_title_starting), "")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        AppLog.logInfo(TAG, "$TAG Life onTaskRemoved")
    }

    /**
     * Also unregisters the network watcher. After a stop, network changes are no longer relayed,
     * and the watcher is only added again in onApplicationReady.
     */
    fun cancelTimer() {
        timer?.cancel()
        //取消对网络的监听
        NetworkListenerHelper.getInstance().removeListener(networkListener)
    }

    /**
     * Delivers to every registered callback in turn; a RemoteException from one client is printed
     * and the loop continues with the next one.
     */
    private fun broadcastDealSucceed(status: String, jsonStr: String) {
        callbackLock.lock()
        val size = callbacks.beginBroadcast()
        for (i in 0 until size) {
            val cb = callbacks.getBroadcastItem(i)
            try {
                cb.onDealSucceed(status, jsonStr)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
        callbackLock.unlock()
    }

    /**
     * Same fan-out as broadcastDealSucceed, used for Falcon failure reports.
     */
    private fun broadcastDealFailed(status: String, jsonStr: String) {
        callbackLock.lock()
        val size = callbacks.beginBroadcast()
        for (i in 0 until size) {
            val cb = callbacks.getBroadcastItem(i)
            try {
                cb.onDealFailed(status, jsonStr)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
        callbackLock.unlock()
    }

    /**
     * Sends the numeric state code across the binder rather than the enum.
     */
    private fun broadcastStateChanged(state: VPNStatus, isNotSupportCountry: Boolean) {
        callbackLock.lock()
        val size = callbacks.beginBroadcast()
        for (i in 0 until size) {
            val cb = callbacks.getBroadcastItem(i)
            try {
                cb.onStateChanged(state.code, isNotSupportCountry)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
        callbackLock.unlock()
    }

    /**
     * Called from the timer thread; posting moves the broadcast onto the main looper.
     */
    fun notifyTimerLeft(seconds: Long) {
        mainHandler.post {
            broadcastTimerLeft(seconds)
        }
    }

    private fun broadcastTimerLeft(seconds: Long) {
        callbackLock.lock()
        val size = callbacks.beginBroadcast()
        for (i in 0 until size) {
            val cb = callbacks.getBroadcastItem(i)
            try {
                cb.onVPNTimerLeftChanged(seconds)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
        callbackLock.unlock()
    }

    /**
     * A null link info or error message reaches clients as an empty string.
     */
    private fun broadcastStartResult(isUpdate: Boolean, isStartSucceed: Boolean, linkInfoJson: String?, errorMessage: String?) {
        callbackLock.lock()
        val size = callbacks.beginBroadcast()
        for (i in 0 until size) {
            val cb = callbacks.getBroadcastItem(i)
            try {
                cb.onStartProxyResult(isUpdate, isStartSucceed, linkInfoJson ?: "", errorMessage ?: "")
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
        callbackLock.unlock()
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536 bytes the value is
     * log10(1536)/log10(1024) ≈ 1.06, truncated to 1, which formats as "1.5 KB". Groups above 4
     * are clamped to TB, and zero or negative input returns "0 B".
     */
    private fun formatBytes(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroup = (Math.log10(bytes.toDouble()) / Math.log10(1024.0)).toInt()
        return if (digitGroup > 4) {
            DecimalFormat("#,##0.#").format(bytes / 1024.0.pow(4.0)) + " " + units[4]
        } else {
            DecimalFormat("#,##0.#").format(bytes / 1024.0.pow(digitGroup.toDouble())) + " " + units[digitGroup]
        }
    }

    /**
     * Used when start needs no engine call: stores the parsed link info and reports success
     * together with the raw JSON.
     */
    private fun onStartSucceeded(
        service: ProxyService,
        isUpdate: Boolean,
        linkInfoJson: String,
        linkInfo: VPNLinkInfo
    ) { service.linkInfo = linkInfo
        service.notifyStartResult(isUpdate, true, linkInfoJson, null)
    }

    /**
     * Clears the link info and reports failure with the parse error message, still passing the
     * original JSON.
     */
    private fun onStartFailed(
        service: ProxyService,
        isUpdate: Boolean,
        linkInfoJson: String,
        error: Throwable
    ) { service.linkInfo = null
        service.notifyStartResult(isUpdate, false, linkInfoJson, error.message)
    }

    private fun notifyStartResult(isUpdate: Boolean, isStartSucceed: Boolean, linkInfoJson: String?, errorMessage: String?) {
        mainHandler.post {
            broadcastStartResult(isUpdate, isStartSucceed, linkInfoJson, errorMessage)
        }
    }

    /**
     * Acts only while CONNECTED; in any other state a stop only records the stop style. It cancels
     * the timer, drives its own callback to STOPPING so clients see the stopping state, stops the
     * engine, and then reports the stop with the last link info.
     */
    private fun onStopConfirmed(service: ProxyService, stopStyle: String, ready: Boolean) {
        ThreadChecker.isNotMainThread()
        if (service.status == VPNStatus.CONNECTED) {
            service.cancelTimer()
            service.proxyCallback.onStateChanged("disconnecting", "connected")
            service.falcon?.stop()
            ConnectionReporter.instance.reportStopped(VPNActionStopStyle.fromCode(stopStyle), service.linkInfo)
        }
    }

    private fun onAccountUpdated(gid: String, rid: String, value: Boolean) {
        ThreadChecker.isNotMainThread()
        FalconManager.getInstance().updateAccount(gid, rid)
    }

    /**
     * When trace logging is disabled in the config, the level sent to Falcon is forced to 0
     * whatever the client requested.
     */
    private fun onLogLevelSet(service: ProxyService, logLevel: Long, value: Boolean) {
        ThreadChecker.isNotMainThread()
        val safeLogLevel = if (!ADFreeBaseApplication.INSTANCE.config.is_use_trace_log) 0L else logLevel
        service.falcon?.setLogLevel(safeLogLevel)
    }

    /**
     * The start report is sent only for a fresh start, not for an update; both cases then rebuild
     * and push the config.
     */
    private fun onUpdateLimitConfirmed(isUpdate: Boolean, service: ProxyService, isOnlyUpdateLimit: Boolean, value: Boolean) {
        if (!isUpdate) {
            ConnectionReporter.instance.reportStart(service.vpnConfig?.startStyle)
        }
        service.onConfigChanged(isOnlyUpdateLimit, isUpdate)
    }

    /**
     * Clears the stored stop style, captures the initial network state and registers the watcher.
     * It also starts Falcon initialization early so later client calls find it ready or in
     * progress; a failure here is only logged.
     */
    private fun onApplicationReady(value: Boolean) {
        ADFreeBaseApplication.MK.putString("KEY_VPN_STOP_STYLE", "")
        NetworkListenerHelper.getInstance().currentNetworkState()
            .subscribe({ state -> onInitialNetworkState(state) }, { _ -> })
        NetworkListenerHelper.getInstance().addListener(networkListener)
        waitFalconInit().subscribe({ _ -> }, { error ->
            AppLog.logInfo(TAG, "$TAG Life waitFalconInitAsync failed")
            LogFileWriter.appendLog("$TAG Life waitFalconInitAsync failed", error)
        })
    }

    private fun onInitialNetworkState(initialNetworkState: NetworkListenerHelper.NetworkState) {
        networkState = initialNetworkState
    }

    /**
     * Pushes the new config as an updateConfig only when Falcon reports "connected" and the
     * network is mobile or Wi-Fi; other network types and other engine states are ignored.
     */
    private fun onMobileOrWifiChanged(networkState: NetworkListenerHelper.NetworkState, service: ProxyService, isOnlyUpdateLimit: Boolean, config: String) {
        when {
            networkState.networkTypes.contains("TYPE_MOBILE") -> {
                if (service.falcon?.state == "connected") {
                    service.updateFalcon(true, isOnlyUpdateLimit, service.falcon, config).subscribe({ _ -> }, { _ -> })
                }
            }
            networkState.networkTypes.contains("TYPE_WIFI") -> {
                if (service.falcon?.state == "connected") {
                    service.updateFalcon(true, isOnlyUpdateLimit, service.falcon, config).subscribe({ _ -> }, { _ -> })
                }
            }
        }
    }

    /**
     * Emits one of two JSON shapes. A limit-only build recomputes limits and sends only the client
     * tcplimit and udplimit. A full build reads the DNS servers first and emits the result through
     * onConfigJsonReady or an error through onConfigJsonFailed.
     */
    private fun fetchConfigJsonAsync(isOnlyUpdateLimit: Boolean, emitter: ObservableEmitter<String>) {
        ThreadChecker.isNotMainThread()
        if (isOnlyUpdateLimit) {
            limits = computeLimits()
            val builder = GsonBuilder()
            builder.excludeFieldsWithoutExposeAnnotation()
            emitter.onNext(
                builder.create().toJson(
                    mapOf("client" to mapOf("tcplimit" to limits.first, "udplimit" to limits.second))
                )
            )
            emitter.onComplete()
        } else {
            val localCountry = DynamicConfigManager.getInstance().getCurrentCountry("cn")
            getDnsServers().subscribe(
                { dnsServers -> onConfigJsonReady(emitter, this, localCountry, dnsServers) },
                { error -> onConfigJsonFailed(emitter, error) }
            )
        }
    }

    /**
     * Chooses DNS servers by mode. With no config yet, or in smart-stream mode, it uses the device
     * DNS; if that read fails, the list stays empty and is still emitted, so the config build goes
     * on.
     */
    private fun fetchDnsServers(emitter: ObservableEmitter<List<String>>) {
        var readDnsServers: List<String> = ArrayList()
        val config = vpnConfig
        if (config == null || config.isSmartStreamMode) {
            val localCountry = DynamicConfigManager.getInstance().getCurrentCountry("cn")
            val message = "$TAG Life readDnsServersAsync --- 智能分流: localCountry=$localCountry"
            LogFileWriter.appendLog(message)
            AppLog.logInfo(TAG, message)
            LocalDnsReader.instance.readDnsServers().subscribe(
                { dnsServers ->
                    if (!dnsServers.isNullOrEmpty()) {
                        readDnsServers = dnsServers
                    } else if (localCountry.equals("cn", ignoreCase = true)) {
                        // The device reported no DNS servers, so a fixed fallback pair is chosen
                        // by whether the current country equals "cn", ignoring case.
                        readDnsServers = listOf("223.5.5.5", "223.6.6.6")
                        LogFileWriter.appendLog("$TAG Life readDnsServersAsync gain local dns fail set default dns cn")
                        AppLog.logInfo(TAG, "$TAG Life readDnsServersAsync gain local dns fail set default dns cn")
                    } else {
                        readDnsServers = listOf("9.9.9.9", "208.67.222.222")
                        LogFileWriter.appendLog("$TAG Life readDnsServersAsync gain local dns fail set default dns !cn")
                        AppLog.logInfo(TAG, "$TAG Life readDnsServersAsync gain local dns fail set default dns !cn")
                    }
                    emitter.onNext(readDnsServers)
                    emitter.onComplete()
                },
                { _ ->
                    emitter.onNext(readDnsServers)
                    emitter.onComplete()
                }
            )
        } else {
            // Global mode always sends an empty DNS list.
            LogFileWriter.appendLog("$TAG Life readDnsServersAsync --- 全局加速")
            AppLog.logInfo(TAG, "$TAG Life readDnsServersAsync --- 全局加速")
            emitter.onNext(readDnsServers)
            emitter.onComplete()
        }
    }

    /**
     * If Falcon is ready, it completes at once. If no init is running, it queues this emitter and
     * starts one. Otherwise it only queues, and the emitter completes when the running init
     * finishes.
     */
    private fun startFalconAsync(emitter: ObservableEmitter<Boolean>) {
        if (falconReady) {
            emitter.onNext(true)
            emitter.onComplete()
            return
        }
        if (!falconInitializing) {
            falconInitializing = true
            startWaiters.add(emitter)
            // observeOn moves the creation callbacks onto an io thread.
            FalconManager.getInstance().init(true).observeOn(Schedulers.io()).subscribe(
                { value -> onFalconCreated(this, value) },
                { error -> onFalconCreateFailed(this, error) }
            )
            return
        }
        startWaiters.add(emitter)
    }

    private fun onFalconCreated(service: ProxyService, value: Boolean) {
        ThreadChecker.isNotMainThread()
        // Wires the protector, callback, tun controller and event hook into the engine; these are
        // property initializers, so they are set before any init can finish.
        service.falcon = Falcon(service.protector, service.proxyCallback, service.tunController, service.events)
        // The log level is 2 when trace logging is enabled and 0 otherwise.
        if (!ADFreeBaseApplication.INSTANCE.config.is_use_trace_log) {
            service.falcon?.setLogLevel(0L)
        } else {
            service.falcon?.setLogLevel(2L)
        }
        // falconReady is set before the waiters are drained, so any startFalconAsync call after
        // this point completes immediately instead of queueing.
        service.falconReady = true
        synchronized(service.startWaiters) {
            val waiters = service.startWaiters
            // 使用 for 循环回调 onNext 和 onComplete
            for (waiter in waiters) {
                waiter.onNext(true)
                waiter.onComplete()
            }
        }
        service.startWaiters.clear()
        service.falconInitializing = false
    }

    private fun onFalconCreateFailed(service: ProxyService, error: Throwable) {
        // Each queued waiter gets the error. falconInitializing is cleared, so the next
        // waitFalconInit runs FalconManager.init again.
        service.falconReady = false
        synchronized(service.startWaiters) {
            val waiters = service.startWaiters
            // 使用 for 循环回调 onError 和 onComplete
            for (waiter in waiters) {
                waiter.onError(error)
                waiter.onComplete()
            }
        }
        service.startWaiters.clear()
        service.falconInitializing = false
    }

    /**
     * Chains the steps: wait for Falcon, build the config JSON, then start or update the engine.
     * Errors from the wait or the build are dropped.
     */
    private fun onConfigChanged(isOnlyUpdateLimit: Boolean, isUpdate: Boolean) {
        waitFalconInit()
            .flatMap { buildConfigJson(isOnlyUpdateLimit) }
            .subscribe({ config -> startFalconWithLink(this, isUpdate, isOnlyUpdateLimit, config) }, { _ -> })
    }

    /**
     * Cold observable that emits the engine's boolean result; nothing runs until it is subscribed.
     */
    private fun updateFalcon(
        isUpdateConfig: Boolean,
        isOnlyUpdateLimit: Boolean,
        falcon: Falcon?,
        json: String
    ): Observable<Boolean> {
        return Observable.create<Boolean> { emitter -> runFalconUpdate(isUpdateConfig, isOnlyUpdateLimit, json, falcon, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext {
                // After a config update, the connection time and traffic counters restart from
                // now.
                if (isUpdateConfig) {
                    ThreadChecker.isNotMainThread()
                    connectTime = System.currentTimeMillis()
                    receivedBytes = 0L
                    sentBytes = 0L
                    lastTrafficTime = 0L
                }
            }
    }

    private fun runFalconUpdate(
        isUpdateConfig: Boolean,
        isOnlyUpdateLimit: Boolean,
        json: String,
        falcon: Falcon?,
        emitter: ObservableEmitter<Boolean>
    ) {
        ThreadChecker.isNotMainThread()
        val message = "$TAG Life falcon Update: isUpdateConfig=$isUpdateConfig isOnlyUpdateLimit=$isOnlyUpdateLimit config=$json"
        AppLog.logInfo(TAG, message)
        LogFileWriter.appendLog(message)
        // isUpdateConfig chooses updateConfig on a running engine instead of start; a null falcon
        // gives false.
        val result: Boolean? = if (isUpdateConfig) {
            falcon?.updateConfig(json)
        } else {
            falcon?.start(json)
        }
        val started = result ?: false
        val successMessage = "$TAG Life falcon Update success: isUpdateConfig=$isUpdateConfig isOnlyUpdateLimit=$isOnlyUpdateLimit result=$started"
        AppLog.logInfo(TAG, successMessage)
        LogFileWriter.appendLog(successMessage)
        // Emits the engine result whether or not the link info parses; the parse only decides
        // whether linkInfo is set or cleared.
        parseLinkInfo(this.falcon?.linkInfo).subscribe(
            { info -> onFalconLinkInfoReady(emitter, started, info) },
            { error -> onFalconLinkInfoFailed(emitter, started, error) }
        )
    }

    /**
     * Called on each CONNECTED transition and reopens a 60-second window.
     */
    fun startDefaultBoost() {
        AppLog.logInfo(TAG, "$TAG Life DefaultBoost start Default Boosting")
        LogFileWriter.appendLog("$TAG Life DefaultBoost start Default Boosting")
        defaultBoosting = true
        defaultBoostTime = 60
    }

    /**
     * Closes the window only when its time has run out and no ads are showing; otherwise it just
     * logs why. setADShowingNumber and the timer call it again later.
     */
    private fun stopDefaultBoost() {
        AppLog.logInfo(TAG, "$TAG Life DefaultBoost stopping")
        if (defaultBoostTime <= 0) {
            val showingNumber = adShowingNumber
            if (showingNumber <= 0) {
                AppLog.logInfo(TAG, "$TAG Life DefaultBoost stop Default Boosting success: mState=$status")
                defaultBoosting = false
                // A limit-only update is pushed only when connected and not boosting; while
                // boosting, the limits are left as they are.
                if (status == VPNStatus.CONNECTED && !boosting) {
                    waitFalconInit().subscribe({ _ -> onConfigChanged(true, true) }, { _ -> })
                }
            } else {
                AppLog.logInfo(TAG, "$TAG Life DefaultBoost stop Default Boosting failed: have ad showing mCurrentADShowingNumber=$showingNumber")
            }
        } else {
            AppLog.logInfo(TAG, "$TAG Life DefaultBoost stop Default Boosting failed: have message in queue")
        }
    }

    /**
     * Reads on io and delivers on the main thread; the observeOn in buildConfigJson moves the
     * finished JSON back to io.
     */
    private fun getDnsServers(): Observable<List<String>> {
        return Observable.create<List<String>> { emitter -> fetchDnsServers(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Parses on an io thread; subscribers receive the result there, since there is no observeOn.
     */
    private fun parseLinkInfo(json: String?): Observable<VPNLinkInfo> {
        return Observable.create<VPNLinkInfo> { emitter -> emitLinkInfo(json, emitter) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    /**
     * Cold observable, so each subscription builds the JSON again from the current config, limits
     * and DNS.
     */
    private fun buildConfigJson(isOnlyUpdateLimit: Boolean): Observable<String> {
        return Observable.create<String> { emitter -> fetchConfigJsonAsync(isOnlyUpdateLimit, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext { }
    }

    private fun computeLimits(): Pair<Long, Long> {
        return  if (boosting) {
            Pair(0L, 0L)
        } else if (defaultBoosting) {
            Pair(0L, 0L)
        } else {
            Pair(0L, 0L)
        }
    }

    /**
     * Each call makes its own chain. The time from subscription to result or error is logged, so
     * slow or failed inits show in the log file.
     */
    private fun waitFalconInit(): Observable<Boolean> {
        var beginTime = 0L
        return Observable.create<Boolean> { emitter -> startFalconAsync(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe { beginTime = System.currentTimeMillis() }
            .doOnNext { logFalconInitSuccess(System.currentTimeMillis() - beginTime) }
            .doOnError { error -> logFalconInitFailure(System.currentTimeMillis() - beginTime, error) }
    }

    private fun logFalconInitSuccess(usedTime: Long) {
        AppLog.logInfo(TAG, "$TAG Life waitFalconInitAsync success: usedTime=$usedTime")
    }

    private fun logFalconInitFailure(usedTime: Long, error: Throwable) {
        val message = "$TAG Life waitFalconInitAsync failed: usedTime=$usedTime"
        AppLog.logError(TAG, message, error)
        LogFileWriter.appendLog(message, error)
    }

    private fun ignoreStartError(error: Throwable?) { }

    private fun ignoreStopError(error: Throwable?) { }

    private fun ignoreLogLevelError(error: Throwable?) { }

    private fun ignoreAccountError(error: Throwable?) { }

    private fun ignoreMobileError(error: Throwable?) { }

    private fun onConfigJsonFailed(emitter: ObservableEmitter<String>, error: Throwable) {
        emitter.onError(error)
        emitter.onComplete()
    }

    /**
     * Runs the report on an io thread so the Falcon event hook returns at once; the outcome is
     * ignored.
     */
    private fun reportCrash(error: String, stackTrace: String) {
        Observable.create<Boolean> { emitter ->
            reportCrashAsync(error, stackTrace, emitter)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { _ ->
                },
                { _ ->
                }
            )
    }
    private fun reportCrashAsync(error: String, stackTrace: String, emitter: ObservableEmitter<Boolean>) {
        // A "writePermission" event, matched without regard to case, is recorded as its own
        // exception.
        if (error.equals("writePermission", ignoreCase = true)) {
            FirebaseCrashlytics.getInstance().recordException(Throwable("writePermission"))
        }
        // A non-empty stack is written to the log file and to Crashlytics; any exception while
        // reporting is swallowed so the hook cannot fail.
        if (!TextUtils.isEmpty(stackTrace)) {
            try {
                LogFileWriter.appendLog("falcon crash: ${stackTrace}")
                FirebaseCrashlytics.getInstance().log(stackTrace)
                FirebaseCrashlytics.getInstance().recordException(Throwable(stackTrace))
            } catch (ex: Exception) {
            }
        }
        emitter.onNext(true)
        emitter.onComplete()
    }

    /**
     * Stores the parsed info and passes the engine result through unchanged.
     */
    private fun onFalconLinkInfoReady(
        emitter: ObservableEmitter<Boolean>,
        result: Boolean,
        info: VPNLinkInfo
    ) {
        linkInfo = info
        emitter.onNext(result)
        emitter.onComplete()
    }

    /**
     * A parse failure only clears linkInfo; the engine result is still emitted as a value, not as
     * an error.
     */
    private fun onFalconLinkInfoFailed(
        emitter: ObservableEmitter<Boolean>,
        result: Boolean,
        error: Throwable?
    ) {
        linkInfo = null
        emitter.onNext(result)
        emitter.onComplete()
    }

    /**
     * The alive limit is copied from the config only while it is still null. Later starts and
     * updates keep the running countdown, including any time added by
     * addServiceAliveLimitInSeconds.
     */
    private fun onFalconUpdated(isUpdate: Boolean, service: ProxyService, result: Boolean) {
        if (service.aliveLimitInSeconds == null) {
            val limit = service.vpnConfig?.serviceAliveTimeInSeconds
            service.aliveLimitInSeconds = limit
            val message = "$TAG Life start service Alive Time In Second: mAliveLimitInSeconds=$limit"
            AppLog.logInfo(TAG, message)
            LogFileWriter.appendLog(message)
        }
        // On failure clients receive empty link info rather than the engine's last value.
        val linkInfoStr = if (result) {
            service.falcon?.linkInfo
        } else {
            ""
        }
        service.notifyStartResult(isUpdate, result, linkInfoStr, null)
    }

    private fun onFalconStartFailed(service: ProxyService, isUpdate: Boolean, error: Throwable) {
        service.notifyStartResult(isUpdate, false, null, error.message)
    }

    /**
     * Builds the full config: account ids from the application, server country and SNI host from
     * vpnConfig, and client country, DNS list and the stored limits. Any field from a null config
     * serializes as null.
     */
    private fun onConfigJsonReady(
        emitter: ObservableEmitter<String>,
        service: ProxyService,
        localCountry: String?,
        dnsServers: List<String>
    ) {
        val builder = GsonBuilder()
        builder.excludeFieldsWithoutExposeAnnotation()
        val gson: Gson = builder.create()
        val config = service.vpnConfig
        emitter.onNext(
            gson.toJson(
                mapOf(
                    "account" to mapOf(
                        "gid" to ADFreeBaseApplication.INSTANCE.gid.toString(),
                        "rid" to ADFreeBaseApplication.INSTANCE.rid.toString()
                    ),
                    "server" to mapOf(
                        "country" to config?.selectCountry,
                        "url" to mapOf("hostname" to service.vpnConfig?.sniHostName)
                    ),
                    "client" to mapOf(
                        "country" to localCountry,
                        "dns" to dnsServers,
                        "tcplimit" to service.limits.first,
                        "udplimit" to service.limits.second
                    )
                )
            )
        )
        emitter.onComplete()
    }

    /**
     * isUpdate also serves as isUpdateConfig, so a fresh start calls Falcon start and an update
     * calls updateConfig.
     */
    private fun startFalconWithLink(
        service: ProxyService,
        isUpdate: Boolean,
        isOnlyUpdateLimit: Boolean,
        config: String
    ) {
        service.updateFalcon(isUpdate, isOnlyUpdateLimit, service.falcon, config).subscribe(
            { result -> onFalconUpdated(isUpdate, service, result) },
            { error -> onFalconStartFailed(service, isUpdate, error) }
        )
    }

    /**
     * Binder entry point; its methods run on binder threads and hand engine work to io threads
     * through waitFalconInit.
     */
    private inner class ServiceStub : IProxyService.Stub() {
        /**
         * Also used inside the service by onRevoke, the timer, Falcon failures and blocked-country
         * disconnects.
         */
        fun stopWithStyle(vpnActionStopStyle: VPNActionStopStyle) {
            stop(vpnActionStopStyle.code)
        }

        override fun getIsBoost(): Boolean {
            return boosting
        }

        override fun start(
            startStyle: String,
            isSmartStreamMode: Boolean,
            sniHostName: String,
            path: String,
            selectCountry: String,
            aliveLimit: Long,
            isBoost: Boolean,
            isUpdate: Boolean
        ) {
            // An unknown start style falls back to BUTTON.
            val newConfig = VPNStartConfig(
                VPNActionStartStyle.fromCode(startStyle) ?: VPNActionStartStyle.BUTTON,
                null,
                isSmartStreamMode,
                sniHostName,
                path,
                selectCountry,
                aliveLimit
            )
            var isOnlyUpdateLimit = false
            val oldConfig = vpnConfig
            // Decides whether the engine must be called. With no previous config, it always must.
            // A changed config needs a full call when boost is unchanged or this is not an update;
            // when boost flips off, or default boost is not running, only the limits are updated.
            // The only skip with a changed config is boost turned on during the default window. An
            // unchanged config calls the engine only for non-updates. For example, an update that
            // turns boost on during the default window skips the engine.
            val needOperateSDK = if (oldConfig == null) {
                true
            } else if (newConfig.isConfigChanged(oldConfig)) {
                if (isBoost == boosting || !isUpdate) {
                    true
                } else if (!defaultBoosting || !isBoost) {
                    isOnlyUpdateLimit = true
                    true
                } else {
                    false
                }
            } else {
                !isUpdate
            }

            val startSummary = "$TAG Life start: update=$isUpdate mIsDefaultBoosting=$defaultBoosting mDefaultBoostEndTime=$defaultBoostTime " +
                    "needOperateSDK=$needOperateSDK isOnlyUpdateLimit=$isOnlyUpdateLimit OldVPNConfig=$vpnConfig NewVPNConfig=$newConfig"
            AppLog.logInfo(TAG, startSummary)
            LogFileWriter.appendLog(startSummary)

            // Stored only after the decision, so the comparisons above used the previous config
            // and boost flag.
            vpnConfig = newConfig
            boosting = isBoost

            if (needOperateSDK) {
                waitFalconInit().subscribe(
                    { ready -> onUpdateLimitConfirmed(isUpdate, service = this@ProxyService, isOnlyUpdateLimit, ready) },
                    { error -> ignoreStartError(error) }
                )
            } else {
                // Without an engine call, it just reports the current link info again; if Falcon
                // has none, nothing is broadcast.
                val linkInfo = getLinkInfo()
                linkInfo?.let {
                    parseLinkInfo(it).subscribe(
                        { info -> onStartSucceeded(service = this@ProxyService, isUpdate, linkInfo, info) },
                        { error -> onStartFailed(service = this@ProxyService, isUpdate, linkInfo, error) }
                    )
                }
            }
        }

        override fun stop(stopStyle: String) {
            // The stop style is recorded before waiting, so it is kept even when the session is
            // not connected.
            ADFreeBaseApplication.MK.putString("KEY_VPN_STOP_STYLE", stopStyle)
            vpnConfig?.stopStyle = VPNActionStopStyle.fromCode(stopStyle)

            waitFalconInit()
                .observeOn(Schedulers.io())
                .subscribe(
                    { ready -> onStopConfirmed(service = this@ProxyService, stopStyle, ready) },
                    { error -> ignoreStopError(error) }
                )
        }

        /**
         * RemoteCallbackList drops a callback automatically when its process dies.
         */
        override fun registerCallback(cb: IProxyServiceCallback?) {
            callbacks.register(cb)
        }

        override fun unregisterCallback(cb: IProxyServiceCallback?) {
            callbacks.unregister(cb)
        }

        /**
         * Reads straight from the engine; it is null before Falcon exists.
         */
        override fun getLinkInfo(): String? {
            ThreadChecker.isNotMainThread()
            return falcon?.linkInfo
        }

        /**
         * A null status is reported as CONNECTING.
         */
        override fun getState(): Int {
            val currentStatus = status ?: return VPNStatus.CONNECTING.code
            return currentStatus.code
        }

        override fun getVPNStartConfig(): String {
            val gson = GsonBuilder()
            gson.excludeFieldsWithoutExposeAnnotation()
            return gson.create().toJson(vpnConfig)
        }

        override fun setLogLevel(level: Long) {
            waitFalconInit().subscribe(
                { ready -> onLogLevelSet(service = this@ProxyService, level, ready) },
                { error -> ignoreLogLevelError(error) }
            )
        }

        /**
         * If the default window has already expired, for example when the ad count drops to zero
         * after the timer reached zero, this retries closing it.
         */
        override fun setADShowingNumber(number: Int) {
            adShowingNumber = number
            if (defaultBoosting && defaultBoostTime <= 0) {
                stopDefaultBoost()
            }
        }

        override fun updateAccount(gid: String, rid: String) {
            waitFalconInit().subscribe(
                { ready -> onAccountUpdated(gid, rid, ready) },
                { error -> ignoreAccountError(error) }
            )
        }

        /**
         * Adds to the remaining time, starting from 0 when no limit is set: 120 seconds left plus
         * 600 gives 720.
         */
        override fun addServiceAliveLimitInSeconds(second: Long) {
            aliveLimitInSeconds = (aliveLimitInSeconds ?: 0L) + second
            val message = "$TAG Life extend service Alive Time In Second: mAliveLimitInSeconds=$aliveLimitInSeconds step=$second"
            AppLog.logInfo(TAG, message)
            LogFileWriter.appendLog(message)
        }

        /**
         * Reports 0 when no limit has been set.
         */
        override fun getServiceAliveLimitInSeconds(): Long = aliveLimitInSeconds ?: 0L
    }

    /**
     * Runs once a second on the Timer thread. It measures the real gap since the last run, so time
     * spent with the device asleep is still counted.
     */
    private inner class ServiceTimerTask : TimerTask() {
        override fun run() {
            val lastRunTimeStamp = ADFreeBaseApplication.MK.getLong("VPN_TIMER_TASK_RUN_TIME_STAMP", 0L)
            // The gap comes from the timestamp stored by the previous run. Gaps of 2 seconds or
            // less count as 1, and a zero timestamp (first run) counts as 1. After a 5-second
            // stall, 5 seconds are charged at once.
            val elapsed = if (lastRunTimeStamp != 0L) {
                var seconds = (System.currentTimeMillis() - lastRunTimeStamp) / 1000
                AppLog.logInfo(TAG, "******** TimerTask CurrentTimeCount: $elapsedSeconds IntervalTime: $seconds")
                if (seconds <= 2L) {
                    seconds = 1L
                }
                seconds
            } else {
                1L
            }

            elapsedSeconds += elapsed

            val currentLimit = aliveLimitInSeconds
            if (currentLimit != null) {
                // The full gap is subtracted: a limit of 30 with a 5-second gap leaves 25, which
                // is broadcast to clients.
                val left = currentLimit - elapsed
                aliveLimitInSeconds = left
                notifyTimerLeft(left)
            }

            // The default window counts down only while it is positive; the tick that takes it to
            // zero or below tries to close it.
            if (defaultBoostTime > 0) {
                defaultBoostTime -= elapsed
                if (defaultBoostTime <= 0) {
                    stopDefaultBoost()
                }
            }

            val totalTime = ADFreeBaseApplication.MK.getLong("StartServiceConnTimeTotal", 0L)
            EventReporter().show(
                "vpn running status", "ConnectLimitTime:" + aliveLimitInSeconds +
                    " ServiceAliveTime:" + elapsedSeconds +
                        " totalConnectedTime:" + totalTime +
                        " defaultBoostLimitTime:" + defaultBoostTime +
                        " TCPLimit:" + limits.first +
                        " UDPLimit:" + limits.second +
                        " adShowingNum:" + adShowingNumber +
                        " boostStatus:" + serviceStub.getIsBoost() +
                        " defaultBoostStatus:" + defaultBoosting +
                        " logLine:" + ADFreeBaseApplication.MK.getLong("LOG_LINES_EXIST", 0L)
            )

            val limit = aliveLimitInSeconds
            // Shows the extension notification once, when 600 or fewer seconds remain, if the
            // resource flag allows it.
            if (limit != null && limit <= 600L && !aliveExtendNotified) {
                aliveExtendNotified = true
                if (ADFreeBaseApplication.INSTANCE.resources.getBoolean(R.bool.is_support_extend_notification)) {
                    val notification = ExtensionNotifier()
                    val title = applicationContext.getString(R.string.Notification_title_alive_extend)
                    val message = applicationContext.getString(R.string.Notification_content_alive_extend)
                    notification.show(title, message)
                }
            }

            // Connection time is written only after Falcon has reported a state.
            if (status != null) {
                ADFreeBaseApplication.MK.putLong("StartServiceConnTime", elapsedSeconds)
                ADFreeBaseApplication.MK.putLong(
                    "StartServiceConnTimeTotal",
                    ADFreeBaseApplication.MK.getLong("StartServiceConnTimeTotal", 0L) + elapsed
                )
            }
            val remaining = aliveLimitInSeconds
            // The limit has run out, so the session is stopped with the APP style.
            if (remaining != null && remaining <= 0L) {
                serviceStub.stopWithStyle(VPNActionStopStyle.APP)
            }
            // Written last, so the next run measures the full interval since this one finished.
            ADFreeBaseApplication.MK.putLong("VPN_TIMER_TASK_RUN_TIME_STAMP", System.currentTimeMillis())
        }
    }

    /**
     * Keeps the tunnel bound to the current network and, while the VPN is neither stopping nor
     * stopped, rebuilds the full config and hands it to onMobileOrWifiChanged.
     */
    private inner class NetworkWatcher : NetworkListenerHelper.OnNetworkChangeListener {
        override fun onNetworkChanged(networkState: NetworkListenerHelper.NetworkState) {

            this@ProxyService.networkState = networkState
            val message = "$TAG Life OnNetworkChangeListener: $networkState"
            AppLog.logInfo(TAG, message)
            LogFileWriter.appendLog(message)
            // The underlying network is switched at once, before any config refresh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setUnderlyingNetworks(arrayOf<Network>(networkState.network))
            }
            // When the network state says a VPN is already connected, only the network is updated
            // and the DNS refresh is skipped.
            if (networkState.isVpnConnected == true) {
                AppLog.logInfo(TAG,"$TAG Life OnNetworkChangeListener: no need update dns because the vpn have connect")
                LogFileWriter.appendLog("$TAG Life OnNetworkChangeListener: no need update dns because the vpn have connect")
                return
            }
            if (status != VPNStatus.STOPPING && status != VPNStatus.STOPPED) {
                AppLog.logInfo(TAG, "$TAG Life OnNetworkChangeListener: need update dns")
                LogFileWriter.appendLog("$TAG Life OnNetworkChangeListener: need update dns")
                waitFalconInit()
                    .flatMap { buildConfigJson(false) }
                    .subscribe(
                        { value -> onMobileOrWifiChanged(networkState, service = this@ProxyService, false, value) },
                        { error -> ignoreMobileError(error) }
                    )
                return
            }
            AppLog.logInfo(TAG,"$TAG Life OnNetworkChangeListener: no need update dns because the vpn is stopping or stopped")
            LogFileWriter.appendLog("$TAG Life OnNetworkChangeListener: no need update dns because the vpn is stopping or stopped")
        }
    }

    private inner class ProxyCallbackImpl : ProxyCallback {
        /**
         * Logs the failure, broadcasts it on the main thread, and reports it with the error number
         * parsed from the JSON. It then stops the session; that stop tears down the engine only if
         * the status is CONNECTED.
         */
        override fun onDealFailed(status: String, jsonStr: String) {
            val message = "$TAG Life ProxyCallback onDealFailed: status = $status jsonStr = $jsonStr"
            AppLog.logInfo(TAG, message)
            LogFileWriter.appendLog(message)
            mainHandler.post {
                broadcastDealFailed(status, jsonStr)
            }
            val result = VPNConnectFailedResult.parse(jsonStr)
            ConnectionReporter.instance.reportFailed(vpnConfig?.startStyle, result?.errno)
            serviceStub.stopWithStyle(VPNActionStopStyle.APP)
        }

        /**
         * The success broadcast is sent whether or not the JSON parses as link info; the parse
         * only sets or clears linkInfo.
         */
        override fun onDealSucceed(status: String, jsonStr: String) {
            val message = "$TAG Life ProxyCallback onDealSucceed: status = $status jsonStr = $jsonStr"
            AppLog.logInfo(TAG, message)
            LogFileWriter.appendLog(message)
            parseLinkInfo(jsonStr).subscribe(
                { info ->
                    linkInfo = info
                    mainHandler.post { broadcastDealSucceed(status, jsonStr) }
                },
                { _ ->
                    linkInfo = null
                    mainHandler.post { broadcastDealSucceed(status, jsonStr) }
                }
            )
        }

        /**
         * Converts engine state strings into VPNStatus transitions and runs the side effects of
         * each new state.
         */
        override fun onStateChanged(current: String, old: String) {

            val message = "$TAG Life ProxyCallback onStateChanged current=$current old=$old"
            AppLog.logInfo(TAG, message)
            LogFileWriter.appendLog(message)
            // Any unrecognised state string is treated as CONNECTING.
            val newStatus = when (current) {
                "disconnected" -> VPNStatus.STOPPED
                "connecting" -> VPNStatus.CONNECTING
                "connected" -> VPNStatus.CONNECTED
                "disconnecting" -> VPNStatus.STOPPING
                else -> VPNStatus.CONNECTING
            }
            var isNotSupportCountry = false
            // The country is blocked when the current country code matches any entry in the ads
            // config's connection blocked list, ignoring case; an empty or null code is never
            // blocked.
            val adsConfig = FreeAdsManager.getInstance().getAdsConfig()
            val countryCode = DynamicConfigManager.getInstance().getCurrentCountry()
            if (!Strings.isNullOrEmpty(countryCode)) {
                isNotSupportCountry = adsConfig.connection.getBlockedList().stream()
                    .filter { country -> country.equals(countryCode, ignoreCase = true) }
                    .count() > 0L
            }
            // Repeating the same state does nothing, so notifications, the default boost window
            // and the timer change only on real transitions.
            if (status != newStatus) {
                status = newStatus
                statusHandler.post {
                    broadcastStateChanged(newStatus, isNotSupportCountry)
                }
                try {
                    when (newStatus) {
                        VPNStatus.CONNECTING -> {
                            ForegroundNotifier(this@ProxyService).update(
                                applicationContext.getString(R.string.Notification_title_starting), ""
                            )
                        }
                        VPNStatus.CONNECTED -> {
                            startDefaultBoost()
                            ForegroundNotifier(this@ProxyService).update(
                                applicationContext.getString(R.string.Notification_title_connected), ""
                            )
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                val state = networkState
                                if (state != null) {
                                    val result = setUnderlyingNetworks(arrayOf<Network>(state.network))
                                    LogFileWriter.appendLog("connected: result: $result")
                                }
                            }
                            connectedFlag = true
                            ThreadChecker.isNotMainThread()
                            parseLinkInfo(falcon?.linkInfo).subscribe(
                                { info ->
                                    linkInfo = info
                                    ConnectionReporter.instance.reportConnected(vpnConfig?.startStyle, linkInfo)
                                },
                                { _ ->
                                    linkInfo = null
                                    ConnectionReporter.instance.reportConnected(vpnConfig?.startStyle, linkInfo)
                                }
                            )
                            connectTime = System.currentTimeMillis()
                            if (!isNotSupportCountry) {
                                // Resetting the timestamp makes the first tick of the new timer
                                // count as one second.
                                ADFreeBaseApplication.MK.putLong("VPN_TIMER_TASK_RUN_TIME_STAMP", 0L)
                                // A reconnect without a stop still has the earlier timer running.
                                timer?.cancel()
                                timer = Timer()
                                // a TimerTask can only be scheduled once
                                timerTask = ServiceTimerTask()
                                timer?.schedule(timerTask, 0L, 1000L)
                            }
                        }
                        VPNStatus.STOPPING -> {
                            ForegroundNotifier(this@ProxyService).update(
                                applicationContext.getString(R.string.Notification_title_stopping), ""
                            )
                        }
                        VPNStatus.STOPPED -> {
                            // Clears the connection time and traffic counters so the next session
                            // starts from zero.
                            connectTime = 0L
                            receivedBytes = 0L
                            sentBytes = 0L
                            connectedFlag = false
                        }
                        else -> {
                        }
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                // A blocked country is disconnected right after connecting; the timer was never
                // started for it.
                if (isNotSupportCountry && status == VPNStatus.CONNECTED) {
                    ThreadChecker.isNotMainThread()
                    serviceStub.stopWithStyle(VPNActionStopStyle.APP)
                }
            }
        }

        /**
         * Receives per-update and running-total byte counts from the engine and shows the
         * per-update amounts in the notification.
         */
        override fun onTrafficUpdated(
            txBytes: Long,
            rxBytes: Long,
            totalTxBytes: Long,
            totalRxBytes: Long
        ) {
            // Totals are written through MK.putLong under fixed keys, while the per-update amounts
            // add to the in-memory counters.
            ADFreeBaseApplication.MK.putLong("ServiceSentByte", totalTxBytes)
            ADFreeBaseApplication.MK.putLong("ServiceReceiveByte", totalRxBytes)
            sentBytes += txBytes
            receivedBytes += rxBytes
            // The first update opens a window. When more than 300000 ms (five minutes) have
            // passed, the link info is refreshed and the counters and window restart, so the next
            // update opens a new window.
            if (lastTrafficTime == 0L) {
                lastTrafficTime = System.currentTimeMillis()
            }
            if (System.currentTimeMillis() - lastTrafficTime > 300000L) {
                ThreadChecker.isNotMainThread()
                parseLinkInfo(falcon?.linkInfo).subscribe(
                    { info -> linkInfo = info },
                    { _ -> linkInfo = null }
                )
                connectTime = System.currentTimeMillis()
                receivedBytes = 0L
                sentBytes = 0L
                lastTrafficTime = 0L
            }
            if (lastFlowNotifyTime == 0L || System.currentTimeMillis() - lastFlowNotifyTime > 300000L) {
                lastFlowNotifyTime = System.currentTimeMillis()
            }
            // The notification shows the bytes from this update, not the totals.
            val up = String.format(getString(R.string.notification_flow_up), formatBytes(txBytes))
            val down = String.format(getString(R.string.notification_flow_donw), formatBytes(rxBytes))
            val title = getString(R.string.Notification_title_connected)
            // No notification update is made before Falcon reports a state or after it reaches
            // STOPPED.
            if (status == null) {
                return
            }
            if (status == VPNStatus.STOPPED) {
                return
            }
            ForegroundNotifier(this@ProxyService).update(title, "$up $down")
        }
    }

    /**
     * A null or empty string fails at once. Otherwise it parses, records the client country in
     * upper case using the default locale, and passes the server country to MK.putString under a
     * fixed key, before emitting the info or a parse error.
     */
    private fun emitLinkInfo(json: String?, emitter: ObservableEmitter<VPNLinkInfo>) {
        if (Strings.isNullOrEmpty(json)) {
            emitter.onError(Exception("parse linkInfo failed: linkInfoStr=$json"))
            emitter.onComplete()
            return
        }
        val info = VPNLinkInfo.parse(json)
        if (info != null) {
            val clientCountry = info.location?.country
            if (clientCountry != null) {
                DynamicConfigManager.getInstance().setCurrentCountry(clientCountry.uppercase(Locale.getDefault()))
            }
            val serverCountry = info.remote?.country
            if (serverCountry != null) {
                ADFreeBaseApplication.MK.putString("net_line_connect_country_code", serverCountry)
            }
        }
        if (info != null) {
            emitter.onNext(info)
            emitter.onComplete()
        } else {
            emitter.onError(Exception("parse linkInfo failed: linkInfoStr=$json"))
            emitter.onComplete()
        }
    }

    companion object {
        private const val TAG = "ProxyService"
    }
}

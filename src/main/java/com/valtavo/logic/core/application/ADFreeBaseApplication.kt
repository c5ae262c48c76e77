/*
 * Serves as the abstract Application base that runs a one-time setup in each process and tracks
 * whether any activity of the app is visible. createInitObservable does the setup on an IO thread:
 * it works out which process it is in, opens the MK key-value store, then calls initSdks (which
 * calls initThirdParty) and, in the main process, initMainProcess, and answers every queued
 * subscriber on the main thread. The gid and rid properties read and write through MK, so MK must
 * be assigned before they are touched. Lifecycle callbacks registered in onCreate keep a
 * started-activity count, the foreground flag and the current activity. EventBus account and
 * country events then re-sync Crashlytics, the proxy service, Falcon and Intercom.
 */
package com.valtavo.logic.core.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.multidex.MultiDex
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.tasks.Task
import com.google.common.base.Strings
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.ixrenix.fast.vpn.tool.R
import app.resources.StringIds
import app.api.model.FreeAppConfig
import app.event.message.AppEnterBackground
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.vpn.analytics.EventParams
import app.vpn.analytics.trackEvent
import app.vpn.analytics.UserPropertyTracker
import app.account.usecase.InitLineVersionUseCase
import app.core.DynamicConfigManager
import app.core.ServiceLocator
import app.ads.FreeAdsManager
import app.vpn.proxy.ProxyServiceManager
import app.ixbevan.IxbeVanManager
import app.ixbevan.FalconManager
import app.account.usecase.AccountInfoUseCase
import app.prefs.PrefsStore
import app.support.AdIdFetcher
import app.support.AppLog
import app.vpn.free.base.util.ContentEncryptor
import app.support.FinalizerWatchdogStopper
import app.support.DeviceInfo
import app.support.LogFileWriter
import app.support.Md5Hasher
import app.support.ProcessUtils
import app.support.RandomKeyProvider
import app.support.ThreadChecker
import app.support.ViewUtils
import app.util.notification.NotificationHelper

/**
 * Subclasses supply config and the launch intent and implement initMainProcess, which runs only in
 * the main process, after initSdks and inside the same try block.
 */
abstract class ADFreeBaseApplication : Application() {
    // Subscribers waiting for the one-time initialization to finish
    private val pendingEmitters: MutableList<ObservableEmitter<Boolean>> =
        Collections.synchronizedList(ArrayList())
    
    /**
     * Set after the setup in createInitObservable ends, on the failure path as well; from then on
     * a new subscriber is answered with true at once and the setup is not run again.
     */
    var isInitialized: Boolean = false
        private set
    /**
     * compareAndSet on this flag lets exactly one subscription run the setup per process; every
     * other subscription that arrives before isInitialized is set waits in pendingEmitters.
     */
    private val initStarted = AtomicBoolean(false)
    
    /**
     * Source of the API version, SDK keys and the stage and Google Play flags read throughout this
     * class.
     */
    abstract val config: FreeAppConfig

    abstract fun createLaunchIntent(context: Context): Intent
    
    val apiVersion: String
        get() = config.api_version

    /**
     * Null means gid has not been read from MK yet; the first read fills both this and the backing
     * field, so later reads skip the store.
     */
    private var cachedGid: Long? = null

    var gid: Long = 0L
        get() {
            if (cachedGid == null) {
                // A missing key reads as 0, which syncAccountAsync treats as no account.
                cachedGid = MK.decodeLong("gid", 0L)
                field = cachedGid ?: 0L
            }
            return field
        }
        set(value) {
            // Writing the same value again skips the key-store write. The getter loads the stored
            // value first, so the comparison is against what the store holds.
            if (gid != value) {
                MK.encode("gid", value)
                field = value
                cachedGid = value
            }
        }

    /**
     * Public, so setting it to null from outside forces the next rid read to reload the value from
     * MK.
     */
    var cachedRid: Long? = null

    /**
     * Same load-once pattern as gid, under the key "rid".
     */
    var rid: Long = 0L
        get() {
            if (cachedRid == null) {
                cachedRid = MK.decodeLong("rid", 0L)
                field = cachedRid ?: 0L
            }
            return field
        }
        set(value) {
            // As with gid, reading rid here loads the stored value first, so writing an equal
            // value causes no store write.
            if (rid != value) {
                MK.encode("rid", value)
                field = value
                cachedRid = value
            }
        }

    /**
     * attachTime is stamped in attachBaseContext and createTime in onCreate.
     */
    var attachTime: Long = 0
    var createTime: Long = 0
    /**
     * Taken when the instance is constructed, which happens before attachBaseContext and onCreate,
     * so within one process startTime <= attachTime <= createTime.
     */
    val startTime: Long = System.currentTimeMillis()

    /**
     * Registered in onCreate; activityState counts activities started minus activities stopped
     * across the whole app.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[$activity] onActivityCreated mActivityState=$activityState")
            onActivityCreateHook(activity)
        }
        
        override fun onActivityStarted(activity: Activity) {
            // Counting at start and stop means a switch between two activities of the app never
            // drops the count to zero, because the new activity starts before the old one stops.
            activityState++
            AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[$activity] onActivityStarted mActivityState=$activityState")
            // isForeground starts as true in the companion, so the first launch logs no foreground
            // line; only a return from the background does.
            if (!isForeground) {
                AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> foreground")
                LogFileWriter.appendLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> foreground")
                isForeground = true
            }
        }
        
        override fun onActivityResumed(activity: Activity) {
            AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[$activity] onActivityResumed mActivityState=$activityState")
            // Holds the last resumed activity; a pause does not clear it, only the count reaching
            // zero does.
            currentActivity = activity
        }
        
        override fun onActivityPaused(activity: Activity) {
            AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[$activity] onActivityPaused mActivityState=$activityState")
        }
        
        override fun onActivityStopped(activity: Activity) {
            activityState--
            AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[$activity] onActivityStopped mActivityState=$activityState")
            // Using <= means a count below zero also marks the app as backgrounded.
            if (activityState <= 0) {
                isForeground = false
                currentActivity = null
                AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> background")
                LogFileWriter.appendLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> background")
                // Posted on each move of the count to zero, for example 1 to 0 when the last
                // visible activity stops.
                EventBus.getDefault().post(AppEnterBackground())
            }
        }
        
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[$activity] onActivitySaveInstanceState mActivityState=$activityState")
        }
        
        override fun onActivityDestroyed(activity: Activity) {
            AppLog.logInfo("ADFreeBaseApplication", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[$activity] onActivityDestroyed mActivityState=$activityState")
        }
    }

    /**
     * Runs before onCreate; INSTANCE is assigned here so code that runs during attach can already
     * reach it.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        attachTime = System.currentTimeMillis()
        // MultiDex.install must run before any class held in a secondary dex file is loaded.
        MultiDex.install(this@ADFreeBaseApplication)
        INSTANCE = this
        FinalizerWatchdogStopper.stopFinalizerWatchdog()
        
        // The earlier handler is kept so that exceptions which pass the filter still reach it; if
        // none was set, defaultHandler is null and every exception is dropped.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Watchdog timeouts and security exceptions off the main thread are swallowed instead of
        // crashing the app; the main thread's loop has ended, so its exceptions go on.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if ((thread.name != "FinalizerWatchdogDaemon" || throwable !is TimeoutException)
                && (throwable !is SecurityException || thread === Looper.getMainLooper().thread)
            ) {
                // For example, a TimeoutException on the thread named FinalizerWatchdogDaemon
                // fails the first clause and is dropped, a SecurityException on a worker thread
                // fails the second clause, and an IllegalStateException on any thread passes both.
                defaultHandler?.uncaughtException(thread, throwable)
            }
        }
    }

    /**
     * Called from the setup in createInitObservable after the process flags and MK are assigned;
     * every branch below depends on those flags.
     */
    fun initSdks() {
        if (isMainProcess) {
            // Main process only: runs FalconManager's full flow, then the line-version use case;
            // the subscriber ignores both the result and any error, so a failure here does not
            // stop the rest of initSdks.
            FalconManager.getInstance().performFullFlow()
                .flatMap { ServiceLocator.getInstance().initLineVersionUseCase.execute(InitLineVersionUseCase.InitRequest()).map { true } }
                .subscribe({ b: Boolean? -> }, { e: Throwable -> })
        }

        // AppsFlyer starts only until ConversionListener has stored
        // IS_HAS_UPLOAD_INSTALL_REFERRER_DATA; after a conversion callback with a non-null map,
        // later launches skip this block.
        if (isMainProcess && !MK.decodeBool("IS_HAS_UPLOAD_INSTALL_REFERRER_DATA", false)) {
            val conversionDataListener = ConversionListener()
            AppsFlyerLib.getInstance().waitForCustomerUserId(true)
            AppsFlyerLib.getInstance().init(config.appsflyer_develop_key, conversionDataListener, this)
            AppsFlyerLib.getInstance().start(this)
        }
        
        // Firebase setup and the account sync run in every process except the push process.
        if (!isJPushProcess) {
            FirebaseApp.initializeApp(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(true)
            }
            
            // The Installation ID is fetched asynchronously only to log whether it succeeded.
            FirebaseInstallations.getInstance().id.addOnCompleteListener { task: Task<String> ->
                if (task.isSuccessful) {
                    val message = "Success Starting InAppMessaging runtime with Installation ID: " + task.result
                    LogFileWriter.appendLog(message)
                    AppLog.logInfo("ADFreeBaseApplication", message)
                } else {
                    val message = "Failed to Starting InAppMessaging runtime with Installation ID"
                    val exception = task.exception
                    LogFileWriter.appendLog(message, exception)
                    AppLog.logError("ADFreeBaseApplication", message, exception)
                }
            }
            syncAccountAsync()
            UserPropertyTracker.setUserProperty("User_Source", "free")
        }
        
        // Log rotation, notification setup and initThirdParty run in every process.
        LogFileWriter.rotateLogFiles()
        NotificationHelper.init()
        
        initThirdParty()
        
        // From API 28 a WebView data directory cannot be shared between processes, so each process
        // other than the main one, whose name equals the package name, gets a suffix equal to its
        // own process name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (getPackageName() != Application.getProcessName()) {
                ProcessUtils.getCurrentProcessName()?.let { 
                    WebView.setDataDirectorySuffix(it)
                }
            }
        }
    }

    /**
     * Each subscription runs the create block on an IO thread and receives its answer on the main
     * thread: true after a successful setup, false to the subscribers that were waiting when the
     * setup threw.
     */
    fun createInitObservable(): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            if (isInitialized) {
                emitter.onNext(true)
                emitter.onComplete()
                return@ObservableOnSubscribe
            }
            // With two subscribers A and B, A wins compareAndSet and adds itself before the setup,
            // so the drain below answers A; B is either queued and drained too, or, arriving after
            // isInitialized is set, answered in the else branch.
            if (initStarted.compareAndSet(false, true)) {
                pendingEmitters.add(emitter)
                
                // Each flag is decided by ProcessUtils from this pid and a process name: the
                // package name itself, or the package name with the suffix ":pushcore" or
                // ":proxy".
                isJPushProcess = ProcessUtils.isProcessRunning(Process.myPid(), getPackageName() + ":pushcore")
                isMainProcess = ProcessUtils.isProcessRunning(Process.myPid(), getPackageName())
                isProxyProcess = ProcessUtils.isProcessRunning(Process.myPid(), getPackageName() + ":proxy")
                
                // MMKV must be initialized before mmkvWithID opens any store.
                MMKV.initialize(this@ADFreeBaseApplication)
                
                // Without a stored MKCryptKey the store opens with no key and only the main
                // process calls reKey with the key from RandomKeyProvider; when MKCryptKey is
                // present the store opens with that key.
                if (PrefsStore.getString(this@ADFreeBaseApplication, "MKCryptKey", null) == null) {
                    MK = MMKV.mmkvWithID("lets", 2)!!
                    if (isMainProcess) {
                        MK.reKey(RandomKeyProvider.getOrCreateKey())
                    }
                } else {
                    MK = MMKV.mmkvWithID("lets", 2, RandomKeyProvider.getOrCreateKey())!!
                }
                
                AppLog.logInfo("ADFreeBaseApplication", "ADFreeBaseApplication processInfo: mIsJPUSHProcess = " + isJPushProcess + "; mIsMainProcess = " + isMainProcess)
                
                // Any exception from initSdks or initMainProcess leads to the catch block, which
                // answers the waiting subscribers with false.
                try {
                    initSdks()
                    if (isMainProcess) {
                        initMainProcess()
                    }
                    // Set before the drain takes the lock, so a subscriber checking under the lock
                    // after the drain sees true and is not queued into a list that will never be
                    // drained again.
                    isInitialized = true
                    // Posted only on the success path, before the waiting subscribers are
                    // answered.
                    EventBus.getDefault().post(MessageEvent(MessageType.ON_APP_INIT_SUCCESS, ""))
                    // Holding the synchronized list's own lock while iterating is what such a list
                    // requires for iteration, and it also keeps the else branch from adding during
                    // the drain.
                    synchronized(pendingEmitters) {
                        for (pendingEmitter: ObservableEmitter<Boolean> in pendingEmitters) {
                            pendingEmitter.onNext(true)
                            pendingEmitter.onComplete()
                        }
                        pendingEmitters.clear()
                    }
                } catch (exception: Exception) {
                    AppLog.logError("ADFreeBaseApplication", "init failed", exception)
                    LogFileWriter.appendLog("init failed", exception)
                    // The failure path posts no event and sends false to every subscriber waiting
                    // now.
                    isInitialized = true
                    synchronized(pendingEmitters) {
                        for (pendingEmitter: ObservableEmitter<Boolean> in pendingEmitters) {
                            pendingEmitter.onNext(false)
                            pendingEmitter.onComplete()
                        }
                        pendingEmitters.clear()
                    }
                }
            } else synchronized(pendingEmitters) {
                // Checked under the drain's lock, so a subscriber arriving as the drain ends is
                // answered here instead of being queued after it.
                if (isInitialized) {
                    emitter.onNext(true)
                    emitter.onComplete()
                } else {
                    pendingEmitters.add(emitter)
                }
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable ->
            }
            .doOnNext { success: Boolean? -> }
            .doOnError { e: Throwable? -> }
    }

    /**
     * INSTANCE is assigned again here after attachBaseContext.
     */
    override fun onCreate() {
        super.onCreate()
        createTime = System.currentTimeMillis()
        INSTANCE = this
        // Errors that RxJava cannot deliver are printed instead of being passed to the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            throwable.printStackTrace()
        }
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Called from onActivityCreated for every activity; its body is empty.
     */
    fun onActivityCreateHook(activity: Activity) {
    }

    /**
     * Runs only in the main process, after initSdks; an exception here makes every waiting
     * subscriber receive false.
     */
    abstract fun initMainProcess()

    /**
     * Changed only by the lifecycle callbacks above: plus one on start, minus one on stop.
     */
    var activityState = 0
    /**
     * Handler on the main looper, used by initThirdParty in the push process.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    
    /**
     * The process flags stay false until createInitObservable's setup assigns them, and code that
     * reads them earlier sees false.
     */
    var isJPushProcess: Boolean = false
        private set
    var isMainProcess: Boolean = false
        private set
    var isProxyProcess: Boolean = false
        private set

    /**
     * Strong reference to the last resumed activity; cleared only when no activity of the app is
     * started.
     */
    var currentActivity: Activity? = null

    /**
     * Builds a new WeakReference on each read; it holds the same activity as currentActivity.
     */
    val currentActivityRef: WeakReference<Activity?>
        get() = WeakReference(currentActivity)

    /**
     * The token is the first 8 characters of the upper-cased MD5 hex of the package name, or ""
     * when the hasher returns null; for a digest beginning "a1b2c3d4" the token would be
     * "A1B2C3D4".
     */
    fun encryptContent(content: String): String {
        val md5Hex = Md5Hasher.computeMd5Hex(getPackageName())
        val token = if (md5Hex != null) md5Hex.uppercase(Locale.getDefault()).substring(0, 8) else ""
        return ContentEncryptor.encrypt(content, token)
    }

    /**
     * Hidden config strings are not decoded: ContentEncryptor has no cipher, so the argument comes
     * back as it is.
     */
    fun decrypt(content: String): String = ContentEncryptor.decrypt(content)

    /**
     * Returns the config's stage-environment flag.
     */
    fun isDebug(): Boolean = config.isStageEnv

    /**
     * Runs on an IO thread; when gid is 0 nothing is pushed, otherwise Crashlytics and the proxy
     * service get the ids as decimal strings, for example gid 42 and rid 7 become "42" and "7".
     */
    fun syncAccountAsync() {
        Observable.create(ObservableOnSubscribe<Boolean> { subscriber ->
            if (gid != 0L) {
                ThreadChecker.isNotMainThread()
                FirebaseCrashlytics.getInstance().setUserId(gid.toString())
                ProxyServiceManager.getInstance().updateAccount(gid.toString(), rid.toString())
            }
            subscriber.onNext(true)
            subscriber.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .subscribe({ b: Boolean? -> }, { e: Throwable -> })
    }

    fun syncIntercomUser() {
        // Intercom is only used when the app config supports it and the device is supported; the same
        // check guards Intercom.initialize.
        if (DynamicConfigManager.getInstance().isIntercomSupported() && DynamicConfigManager.getInstance().isSupportedDevice()) {
            // Account info is observed on an IO thread, and the Intercom user is registered under
            // gid as a decimal string.
            ServiceLocator.getInstance().accountInfoUseCase.execute(AccountInfoUseCase.AccountInfoRequest(false))
                .observeOn(Schedulers.io())
                .subscribe({ accountInfoResponse: AccountInfoUseCase.AccountInfoResponse ->
                    val userAttributes: UserAttributes.Builder = UserAttributes.Builder()
                    userAttributes.withCustomAttribute("OS", "Android")
                    userAttributes.withCustomAttribute("Brand", DeviceInfo.getBrand())
                    userAttributes.withCustomAttribute("Client Version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
                    userAttributes.withCustomAttribute("Country", DeviceInfo.getEncodedCountry())
                    // Joins language and country with a hyphen, for example "en-US".
                    userAttributes.withCustomAttribute("Language", DeviceInfo.getLocale().getLanguage() + "-" + DeviceInfo.getLocale().getCountry())
                    userAttributes.withCustomAttribute("Expire AT", accountInfoResponse.account.accountName)
                    userAttributes.withCustomAttribute("Package Name", "free")
                    val attributes: UserAttributes = userAttributes.build()
                    val registration: Registration = Registration.create().withUserId(gid.toString()).withUserAttributes(attributes)
                    Intercom.client().registerIdentifiedUser(registration)
                    LogFileWriter.appendLog("intercom registerID success")
                }, { e: Throwable ->
                    LogFileWriter.appendLog("intercom registerID error: " + e.message)
                })
        }
    }

    /**
     * Registered only in the main process in initThirdParty, so these events are handled only
     * there; in BACKGROUND mode EventBus moves a post made on the main thread to a background
     * thread and runs other posts on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: MessageEvent) {
        when (event.messageType) {
            // A gid or rid change pushes the new ids to Crashlytics and the proxy service,
            // re-registers the Intercom user and updates Falcon.
            MessageType.ON_ACCOUNT_GID_RID_CHANGED -> {
                syncAccountAsync()
                syncIntercomUser()
                FalconManager.getInstance().updateAccount(gid.toString(), rid.toString())
            }
            MessageType.ON_APP_USER_COUNTRY_CHANGED -> syncIntercomUser()
            MessageType.ON_ACCOUNT_CHANGED -> syncIntercomUser()
            // Shows a dialog only in the stage environment and only when the current activity is a
            // BaseSwipeBackActivity that reports it can show one.
            MessageType.ON_API_MONITOR_INFO_RESULT_NULL -> {
                Observable.create(ObservableOnSubscribe<Boolean> { subscriber ->
                    if (INSTANCE.config.isStageEnv) {
                        val activity = currentActivityRef.get()
                        if (activity is BaseSwipeBackActivity && activity.canShowDialog()) {
                            val alertDialog = AlertDialog.Builder(activity, R.style.DialogStyle)
                                .setCancelable(false)
                                .setTitle("Api Monitor Info Result Is Null")
                                .setMessage("Api Monitor Info Result Is Null, Upload Log Now: " + event.data)
                                .setPositiveButton("Upload Log", { di: DialogInterface?, i: Int ->
                                    di?.dismiss()
                                    })
                                .create()
                            activity.bindDismissLifecycle(alertDialog)
                            alertDialog.show()
                            ViewUtils.styleDialogButtons(activity, alertDialog)
                        }
                    }
                    subscriber.onNext(true)
                    subscriber.onComplete()
                })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({ b -> }, { e -> })
            }
            else -> {}
        }
    }

    /**
     * Called from initSdks. The main process starts every SDK below, and only a process whose name
     * contains "pushcore" takes the other branch.
     */
    fun initThirdParty() {
        if (isMainProcess) {
            val versionName = try {
                // A missing package entry gives an empty version name in the log line.
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
            val admobApplicationId = config.admob_application_id
            LogFileWriter.appendLog("App Info: versionName=$versionName admobApplicationId=$admobApplicationId appPid=${android.os.Process.myPid()} Uid=${android.os.Process.myUid()}")
            
            // Runs once per process because the setup in createInitObservable runs once, and
            // EventBus refuses a second registration of the same subscriber.
            EventBus.getDefault().register(this@ADFreeBaseApplication)
            
            if (DynamicConfigManager.getInstance().isIntercomSupported() && 
                DynamicConfigManager.getInstance().isSupportedDevice()) {
                Intercom.initialize(this@ADFreeBaseApplication, getString(StringIds.intercom_api_key), getString(StringIds.intercom_app_id))
            }
            
            // Starts the remote config fetch; the result is ignored.
            DynamicConfigManager.getInstance().fetchConfigAsync().subscribe(
                { success: Boolean? -> },
                { e: Throwable? -> }
            )
            
            IxbeVanManager.getInstance().initialize().subscribe(
                { success: Boolean? ->
                    LogFileWriter.appendLog("ixbeVan init success")
                },
                { e: Throwable ->
                    LogFileWriter.appendLog("ixbeVan init error: " + e)
                }
            )
            
            // The FCM token is requested only for Google Play builds; it is stored and logged only
            // when it differs from the stored one, for example on the first run when none is
            // stored.
            if (INSTANCE.config.googlePlay) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { fcmTokenTask: Task<String> ->
                    if (fcmTokenTask.isSuccessful) {
                        if (MK.decodeString("userFcmToken") != fcmTokenTask.result) {
                            MK.encode("userFcmToken", fcmTokenTask.result)
                            val message = "Success Starting FirebaseMessaging runtime with token: ${fcmTokenTask.result}"
                            LogFileWriter.appendLog(message)
                            AppLog.logInfo("ADFreeBaseApplication", message)
                        }
                    } else {
                        val message = "Failed Starting FirebaseMessaging runtime with token"
                        val exception = fcmTokenTask.exception
                        LogFileWriter.appendLog(message, exception)
                        AppLog.logError("ADFreeBaseApplication", message, exception)
                    }
                }
            }
            
            // Ad event registration happens before the ads init observable is subscribed.
            FreeAdsManager.getInstance().registerForEvents()
            FreeAdsManager.getInstance()
                .createInitObservable()
                .subscribe(
                    { initializationStatus -> },
                    { throwable: Throwable? -> }
                )
            
            // The advertising ID is logged each time, but set as a user property only when it is
            // neither null nor empty.
            AdIdFetcher.observeAdId().subscribe(
                { adId: String ->
                    val message = "AdvertisingIdClient.getGoogleAdIdAsync Success id = $adId"
                    LogFileWriter.appendLog(message)
                    AppLog.logInfo("xxxxxxxxxxx", "xxxxxxx DFreeAds AdvertisingIdClient.getGoogleAdIdAsync Success id = $adId")
                    if (!Strings.isNullOrEmpty(adId)) {
                        UserPropertyTracker.setUserProperty("ADID", adId)
                    }
                },
                { throwable: Throwable? ->
                    LogFileWriter.appendLog("DFreeAds AdvertisingIdClient.getGoogleAdIdAsync Error", throwable)
                }
            )
            // The proxy service is bound last, after the main-process SDKs are started.
            ProxyServiceManager.getInstance().bindProxyService()
        } else if (ProcessUtils.getCurrentProcessName()?.contains("pushcore") == true) {
            if (!isForeground) {
                mainHandler.postDelayed({}, 2000)
            }
        }
    }

    /**
     * Nested class with no reference to the application; it reaches the store through the
     * companion's MK.
     */
    class ConversionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(map: MutableMap<String, Any>?) {
            try {
                val gsonBuilder = GsonBuilder()
                gsonBuilder.excludeFieldsWithoutExposeAnnotation()
                val message = "AppsFlyer onConversionDataSuccess: " + gsonBuilder.create().toJson(map)
                AppLog.logInfo("ADFreeBaseApplication", message)
                LogFileWriter.appendLog(message)
                if (map != null) {
                    // A missing key counts as false; a value that is not a Boolean throws, and the
                    // outer catch logs it.
                    val isFirstLaunch: Boolean = if (map.containsKey("is_first_launch")) {
                        map.getValue("is_first_launch") as Boolean
                    } else {
                        false
                    }
                    // Stored as soon as any non-null map arrives, whatever it holds, so initSdks
                    // stops starting AppsFlyer on later launches.
                    MK.encode("IS_HAS_UPLOAD_INSTALL_REFERRER_DATA", true)
                    if (map.containsKey("media_source") && map.containsKey("af_status") && map.containsKey("campaign")) {
                        val mediaSource = map.getValue("media_source") as String?
                        val afStatus = map.getValue("af_status") as String?
                        val campaign = map.getValue("campaign") as String?
                        val dataMessage = "AppsFlyer onConversionDataSuccess data: mediaSource=" + mediaSource + " afStatus=" + afStatus +
                            " isFirstLaunch=" + isFirstLaunch + " campaign=" + campaign
                        AppLog.logInfo("ADFreeBaseApplication", dataMessage)
                        LogFileWriter.appendLog(dataMessage)
                        // Compared ignoring case: af_status "Non-organic", media_source
                        // "facebook_ads" and is_first_launch true send the event, while
                        // media_source "google" or "googleadwords_int" does not; a null
                        // media_source also passes and is sent as "".
                        if (afStatus.equals("Non-organic", true) && !mediaSource.equals("google", true) &&
                            !mediaSource.equals("googleadwords_int", true) && isFirstLaunch
                        ) {
                            AppLog.logInfo("ADFreeBaseApplication", "AppsFlyer onConversionDataSuccess and Upload to firebase")
                            LogFileWriter.appendLog("AppsFlyer onConversionDataSuccess and Upload to firebase")
                            val eventParams = EventParams()
                            eventParams.put("source", mediaSource ?: "")
                            eventParams.put("medium", "cpc")
                            eventParams.put("campaign", campaign ?: "")
                            eventParams.trackEvent(3, "campaign_details")
                        }
                    }
                }
            } catch (exception: Exception) {
                AppLog.logError("ADFreeBaseApplication", "AppsFlyer onConversionDataSuccess Unexpected Exception caught", exception)
                LogFileWriter.appendLog("AppsFlyer onConversionDataSuccess Unexpected Exception caught", exception)
            }
        }

        /**
         * The other AppsFlyer callbacks do nothing.
         */
        override fun onAppOpenAttribution(map: MutableMap<String, String>?) {}

        override fun onAttributionFailure(error: String?) {}

        override fun onConversionDataFail(error: String?) {}
    }

    /**
     * INSTANCE is assigned in attachBaseContext and MK in createInitObservable's setup; reading
     * either lateinit property before then throws UninitializedPropertyAccessException.
     */
    companion object {
        var isForeground: Boolean = true
        
        lateinit var INSTANCE: ADFreeBaseApplication
        lateinit var MK: MMKV
    }
}

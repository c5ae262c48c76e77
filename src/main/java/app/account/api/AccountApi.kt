/*
 * Sends three kinds of server calls through an IxbeVan agent: the account refresh, the log upload
 * and the device login. Each is exposed as a cold RxJava Observable whose outer chain adds
 * analytics, caching and preference side effects. Each request method builds a header map and a
 * body, then subscribes an inner Observable to IxbeVanManager's ixbeVanObservable. IxbeVanConsumer
 * calls callAPI, parses the reply with Gson, records a Firebase Performance HTTP metric and maps
 * the agent's error kind to an exception. A handle…Response method then reads the server
 * statusCode and emits either a value or an APIResponseException on the outer emitter. One shared
 * instance comes from getInstance, and its firstLoad flag decides which loadAccount call reports
 * call statistics.
 */
package app.account.api

import android.text.TextUtils
import app.R
import app.account.domain.LoadAccountRequestValue
import app.account.domain.LoadAccountResponseValue
import app.account.domain.LogUploadResponseValue
import app.account.domain.LoginResponseValue
import app.api.model.AccountInfo
import app.api.model.ApiMonitorInfo
import app.api.model.BaseResponse
import app.api.model.ImageDialogResponse
import app.api.model.LogLevelResponse
import app.api.model.UserInfoResponse
import app.ixbevan.IxbeVanManager
import app.ixbevan.RequestFailureLogger
import app.ixbevan.RequestStartLogger
import app.ixbevan.RequestSuccessLogger
import app.event.message.AccountGidRidChanged
import app.event.message.ApiMonitorInfoResultNull
import app.event.message.AppIntercomSupportChanged
import app.exception.describe
import app.network.http.HttpMethodMapper
import app.support.AppLog
import app.support.DeviceInfo
import app.support.LogFileWriter
import app.support.NetworkOperatorInfo
import app.support.SecurityChecks
import app.util.notification.NotificationHelper
import app.core.DynamicConfigManager
import app.vpn.analytics.EventParams
import app.vpn.analytics.trackEvent
import app.vpn.analytics.UserPropertyTracker
import app.vpn.gid.GidStore
import app.vpn.proxy.ProxyServiceManager
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import com.valtavo.logic.core.bean.exception.UseCaseException
import falconapi.IxbeVan
import falconapi.ApiResult
import falconapi.AsyncCallback
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import u.h.a.a.p.y.cache.AccountCache
import org.greenrobot.eventbus.EventBus
import java.net.HttpURLConnection
import java.io.File
import java.util.HashMap
import java.util.Locale

/**
 * The constructor is private, so getInstance is the only way to get an instance.
 */
class AccountApi private constructor() {

    /**
     * The push token and channel are read when loadAccount is called, not when the result is
     * subscribed. They are filled only if notifications are enabled and the current country is not
     * "cn" in any letter case. For example, with country "CN" both stay "" and requestAccount
     * leaves out push_token and push_channel. The returned Observable is cold, so nothing is sent
     * until it is subscribed, and each subscription runs requestAccount again.
     */
    fun loadAccount(requestValue: LoadAccountRequestValue): Observable<LoadAccountResponseValue> {
        // only the first load of this instance reports the call statistics
        val requireChecks = firstLoad
        // The flag is cleared at call time, so a second call reports no statistics even if the
        // first Observable was never subscribed or failed.
        firstLoad = false
        var pushToken = ""
        var channel = ""
        if (NotificationHelper.areNotificationsEnabled() && !DynamicConfigManager.getInstance().getCurrentCountry().equals("cn", true)) {
            pushToken = ADFreeBaseApplication.MK.getString("userFcmToken", "") ?: ""
            channel = "fcm"
        }
        // Captured by the lambdas below and set in doOnSubscribe, so the Time values are measured
        // from subscription, not from the call.
        var startTime = 0L
        // The create lambda hands its emitter to requestAccount, which finishes it later from the
        // inner chain. The doOnNext steps run in the order they are registered: first the success
        // statistics, then onAccountLoaded caching. The doOnError step reports only the error
        // statistics.
        return Observable.create<LoadAccountResponseValue> { e -> requestAccount("loadAccount", pushToken, channel, requestValue, e) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                startTime = System.currentTimeMillis()
                if (requireChecks) {
                    val params = EventParams()
                    params.put("origin", "main")
                    params.trackEvent(3, "API_Call_Info")
                    params.trackEvent(2, "API_Call_Info")
                }
            }
            .doOnNext {
                if (requireChecks) {
                    val params = EventParams()
                    params.put("origin", "main")
                    // Elapsed milliseconds since subscription; for example, a subscribe at 1000
                    // and a result at 1350 give Time 350.
                    params.put("Time", System.currentTimeMillis() - startTime)
                    params.put("Result", "Success")
                    params.trackEvent(3, "API_Success_Info")
                    params.trackEvent(2, "API_Success_Info")
                }
            }
            .doOnNext { onAccountLoaded(it) }
            .doOnError { throwable ->
                if (requireChecks) {
                    val params = EventParams()
                    params.put("origin", "main")
                    params.put("Time", System.currentTimeMillis() - startTime)
                    params.put("Result", "Error: " + throwable.describe())
                    params.trackEvent(3, "API_Error_Info")
                    params.trackEvent(2, "API_Error_Info")
                }
            }
    }

    /**
     * Starts true and is set false by the first loadAccount call on the shared instance. It is
     * read nowhere else.
     */
    private var firstLoad = true

    /**
     * Caches the response's ad configuration under the load-account key, and does nothing when
     * apiAccountResponse is null. onLoginResult uses a different key, so the two configurations
     * are kept apart.
     */
    private fun onAccountLoaded(value: LoadAccountResponseValue) {
        value.apiAccountResponse?.let { AccountCache.getInstance().saveAdsConfig("KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT", it) }
    }

    /**
     * Sends a PATCH to apiVersion + "/device" in the "general" group with a JSON body, then
     * forwards the inner result or error to the outer emitter through handleAccountResponse or
     * emitAccountError.
     */
    private fun requestAccount(
        func: String,
        pushToken: String,
        channel: String,
        requestValue: LoadAccountRequestValue,
        emitter: ObservableEmitter<LoadAccountResponseValue>
    ) {
        val sUrl = ADFreeBaseApplication.INSTANCE.apiVersion + "/device"
        val apiGroup = "general"
        // The header map is serialized to JSON in the inner lambda and handed to callAPI as
        // headersJson. The uri and method entries are also read back for logging and the metric.
        val headers = mapOf<String, String>("method" to "PATCH", "classify" to apiGroup, "uri" to sUrl, "type" to "json")
        val gsonBuilder = GsonBuilder()
        gsonBuilder.excludeFieldsWithoutExposeAnnotation()
        val gson = gsonBuilder.create()
        val dataMap = HashMap<String, Any>()
        dataMap["brand"] = DeviceInfo.getBrand()
        dataMap["type"] = DeviceInfo.getModel()
        // push_token and push_channel are added together, and only when the token is non-empty.
        if (!Strings.isNullOrEmpty(pushToken)) {
            dataMap["push_token"] = pushToken
            dataMap["push_channel"] = channel
        }
        // The apps entry is sent whenever paths is non-null, so an empty list is still sent as [].
        val apps: List<String>? = requestValue.paths
        if (apps != null) {
            dataMap["apps"] = apps
        }
        // country and is_connected are sent only when the stored first_connected_succeed_tip value
        // is non-zero. If the key is absent, the default 0 leaves both out. When country is null,
        // is_connected is still set to 1.
        if (ADFreeBaseApplication.MK.getLong("first_connected_succeed_tip", 0L) != 0L) {
            val country = DynamicConfigManager.getInstance().getCurrentCountry()
            if (country != null) {
                dataMap["country"] = country
            }

            dataMap["is_connected"] = 1
        }
        // mcc_mnc is left out when NetworkOperatorInfo returns null.
        val mccMnc = NetworkOperatorInfo.getMccMnc()
        if (mccMnc != null) {
            dataMap["mcc_mnc"] = mccMnc
        }
        val data = gson.toJson(dataMap)
        // Inner request: before the agent is called, it logs the headers JSON, the body byte count
        // and the full body to both AppLog and the log file.
        Observable.create<UserInfoResponse> { apiEmitter ->
            val uri = headers["uri"] as String
            val method = headers["method"] as String
            val headersBuilder = GsonBuilder()
            headersBuilder.excludeFieldsWithoutExposeAnnotation()
            val headersJson = headersBuilder.create().toJson(headers)
            val bytes = data?.toByteArray(charset = Charsets.UTF_8)
            // Counts UTF-8 bytes, not characters; for example, a body containing "é" counts 2
            // bytes for that one letter.
            val bodyLength = bytes?.size ?: 0
            val log = "IxbeVanTools call api:[Start][$func][$uri][$method] $headersJson bodyLength=$bodyLength requestBody=$data"
            AppLog.logInfo("IxbeVanTools", log)
            LogFileWriter.appendLog(log)
            // isLoginApi is false and checkRidApi is true, so a "changed" error stores the
            // returned ids in the account cache.
            IxbeVanManager.getInstance().ixbeVanObservable.subscribe(
                IxbeVanConsumer(uri, method, headersJson, bytes, func, apiEmitter, false, true, UserInfoResponse::class.java),
                ErrorConsumer(apiEmitter)
            )
        }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(RequestStartLogger(func))
            .doOnNext(RequestSuccessLogger(func))
            .doOnError(RequestFailureLogger(func))
            .subscribe({ response -> handleAccountResponse(emitter, response) }, { throwable -> emitAccountError(emitter, throwable) })
    }

    /**
     * Only statusCode 0 counts as success. A null code gives an APIResponseException whose third
     * argument is -11. Any other code, for example 5, is passed as both the second and the third
     * argument together with the server's errorMessage.
     */
    private fun handleAccountResponse(emitter: ObservableEmitter<LoadAccountResponseValue>, response: UserInfoResponse) {
        val statusCode = response.statusCode
        if (statusCode == null || statusCode != 0) {
            emitter.onError(APIResponseException(null, response.statusCode, response.statusCode ?: -11, response.errorMessage))
            // In RxJava, onComplete on an emitter that has already terminated with onError has no
            // effect.
            emitter.onComplete()
        } else {
            val accountInfo = AccountInfo()
            // Fields copied from the response into AccountInfo; a null expireDate becomes 0.
            accountInfo.gearId = response.gid
            accountInfo.regId = response.rid
            accountInfo.accountName = response.username
            accountInfo.endDate = response.expireDate ?: 0L
            accountInfo.level = response.levelRank
            val registerDate = response.registerTime
            // The register time is stored as a long, and AppIntercomSupportChanged is posted, only
            // when the response carries it. Login does the same step.
            if (registerDate != null) {
                ADFreeBaseApplication.MK.putLong("APP_ACCOUNT_REGISTER_TIMER", registerDate.toLong())
                EventBus.getDefault().post(AppIntercomSupportChanged())
            }

            // isRemote = true marks the value as coming from the server response.
            emitter.onNext(LoadAccountResponseValue(response, accountInfo, isRemote = true))
            emitter.onComplete()
        }
    }

    /**
     * Inner errors, such as the exceptions built in IxbeVanConsumer, reach loadAccount subscribers
     * unchanged.
     */
    private fun emitAccountError(emitter: ObservableEmitter<LoadAccountResponseValue>, throwable: Throwable) {
        emitter.onError(throwable)
        emitter.onComplete()
    }

    /**
     * Each subscription runs requestLogUpload on the io scheduler and emits one
     * LogUploadResponseValue or an error.
     */
    fun uploadLog(path: String): Observable<LogUploadResponseValue> {
        return Observable.create<LogUploadResponseValue> { e -> requestLogUpload(path, "logUploadByPath", e) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onLogUploadStarted(it) }
            .doOnNext { onLogUploaded(it) }
            .doOnError { onLogUploadError(it) }
    }

    private fun requestLogUpload(path: String, func: String, emitter: ObservableEmitter<LogUploadResponseValue>) {
        val sUrl = ADFreeBaseApplication.INSTANCE.apiVersion + "/app/log"
        // File.length() returns 0 for a missing file, so a wrong path still logs "length = 0" and
        // the upload request is still made.
        val message = "logUploadByPath file length = " + File(path).length()
        AppLog.logInfo(func, message)
        LogFileWriter.appendLog(message)
        val apiGroup = "general"
        // A POST to apiVersion + "/app/log" with type "binary", unlike the JSON bodies of the
        // account and login calls.
        val headers = mapOf<String, String>("method" to "POST", "classify" to apiGroup, "uri" to sUrl, "type" to "binary")
        Observable.create<LogLevelResponse> { apiEmitter ->
            val uri = headers["uri"] as String
            val method = headers["method"] as String
            val headersBuilder = GsonBuilder()
            headersBuilder.excludeFieldsWithoutExposeAnnotation()
            val headersJson = headersBuilder.create().toJson(headers)
            // the request body is the path of the log file
            val bytes = path.toByteArray(charset = Charsets.UTF_8)
            val bodyLength = bytes.size
            // The log shows the path text as requestBody, because the path bytes are the body
            // itself.
            val log = "IxbeVanTools call api:[Start][$func][$uri][$method] $headersJson bodyLength=$bodyLength requestBody=$path"
            AppLog.logInfo("IxbeVanTools", log)
            LogFileWriter.appendLog(log)
            // Like the account call, this passes isLoginApi false and checkRidApi true, so a
            // "changed" error also merges the returned ids into the account cache.
            IxbeVanManager.getInstance().ixbeVanObservable.subscribe(
                IxbeVanConsumer(uri, method, headersJson, bytes, func, apiEmitter, false, true, LogLevelResponse::class.java),
                ErrorConsumer(apiEmitter)
            )
        }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(RequestStartLogger(func))
            .doOnNext(RequestSuccessLogger(func))
            .doOnError(RequestFailureLogger(func))
            .subscribe({ response -> handleLogUploadResponse(emitter, response) }, { throwable -> emitLogUploadError(emitter, throwable) })
    }

    /**
     * Same rule as handleAccountResponse: only statusCode 0 succeeds. The value carries the
     * server's logLevel and dialog.
     */
    private fun handleLogUploadResponse(emitter: ObservableEmitter<LogUploadResponseValue>, response: LogLevelResponse) {
        val statusCode = response.statusCode
        if (statusCode == null || statusCode != 0) {
            emitter.onError(APIResponseException(null, response.statusCode, response.statusCode ?: -11, response.errorMessage))
            emitter.onComplete()
        } else {
            emitter.onNext(LogUploadResponseValue(response.logLevel, response.dialog))
            emitter.onComplete()
        }
    }

    private fun emitLogUploadError(emitter: ObservableEmitter<LogUploadResponseValue>, throwable: Throwable) {
        emitter.onError(throwable)
        emitter.onComplete()
    }

    private fun onLogUploadStarted(disposable: Disposable) {
    }

    private fun onLogUploaded(value: LogUploadResponseValue) {
    }

    private fun onLogUploadError(e: Throwable) {
    }

    /**
     * Successful values pass through onLoginResult, onLoginSucceeded and trackLoginSuccess in that
     * order. Errors are reported only by trackLoginError.
     */
    fun login(alias: String, root: Int, androidId: String): Observable<LoginResponseValue> {
        return Observable.create<LoginResponseValue> { e -> requestLogin("loginApi", alias, root, androidId, e) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onLoginStarted(it) }
            .doOnNext { onLoginResult(it) }
            .doOnNext { onLoginSucceeded(it) }
            .doOnNext { trackLoginSuccess(it) }
            .doOnError { trackLoginError(it) }
    }

    private fun requestLogin(
        func: String,
        alias: String,
        root: Int,
        androidId: String,
        emitter: ObservableEmitter<LoginResponseValue>
    ) {
        val sUrl = ADFreeBaseApplication.INSTANCE.apiVersion + "/device"
        // Same path as the account refresh, but a POST in the "init" group instead of a PATCH in
        // "general".
        val headers = mapOf<String, String>("method" to "POST", "classify" to "init", "uri" to sUrl, "type" to "json")
        val gsonBuilder = GsonBuilder()
        gsonBuilder.excludeFieldsWithoutExposeAnnotation()
        val gson = gsonBuilder.create()
        // An empty alias is replaced by the device model; for example, alias "" on model "M1"
        // sends alias "M1". virtual is true when either security check returns true.
        val data = gson.toJson(
            mapOf(
                "alias" to if (alias.length == 0) DeviceInfo.getModel() else alias,
                "root" to root,
                "client_id" to androidId,
                "brand" to DeviceInfo.getBrand(),
                "type" to DeviceInfo.getModel(),
                "virtual" to (SecurityChecks.isDualAppDetected(ADFreeBaseApplication.INSTANCE.applicationContext) || SecurityChecks.isEnvironmentSuspicious(ADFreeBaseApplication.INSTANCE.applicationContext))
            )
        )
        Observable.create<UserInfoResponse> { apiEmitter ->
            val uri = headers["uri"] as String
            val method = headers["method"] as String
            val headersBuilder = GsonBuilder()
            headersBuilder.excludeFieldsWithoutExposeAnnotation()
            val headersJson = headersBuilder.create().toJson(headers)
            val bytes = data?.toByteArray(charset = Charsets.UTF_8)
            val bodyLength = bytes?.size ?: 0
            val log = "IxbeVanTools call api:[Start][$func][$uri][$method] $headersJson bodyLength=$bodyLength requestBody=$data"
            AppLog.logInfo("IxbeVanTools", log)
            LogFileWriter.appendLog(log)
            // isLoginApi true makes a "network" error use the check-environment message and the
            // extra true flag. checkRidApi false means a "changed" error does not merge ids into
            // the account cache.
            IxbeVanManager.getInstance().ixbeVanObservable.subscribe(
                IxbeVanConsumer(uri, method, headersJson, bytes, func, apiEmitter, true, false, UserInfoResponse::class.java),
                ErrorConsumer(apiEmitter)
            )
        }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(RequestStartLogger(func))
            .doOnNext(RequestSuccessLogger(func))
            .doOnError(RequestFailureLogger(func))
            .subscribe({ response -> handleLoginResponse(emitter, response) }, { throwable -> emitLoginError(emitter, throwable) })
    }

    private fun handleLoginResponse(emitter: ObservableEmitter<LoginResponseValue>, response: UserInfoResponse) {
        val statusCode = response.statusCode
        // status codes 0, 1 and 2 are accepted as a successful login
        if (!(statusCode == 1 || statusCode == 0 || statusCode == 2)) {
            // A null statusCode fails this test too, and is reported with -11.
            emitter.onError(APIResponseException(null, response.statusCode, response.statusCode ?: -11, response.errorMessage))
            emitter.onComplete()
            return
        }
        val info = AccountInfo()
        info.gearId = response.gid
        info.regId = response.rid
        info.accountName = response.username
        info.endDate = response.expireDate ?: 0L
        info.level = response.levelRank
        val registerDate = response.registerTime
        if (registerDate != null) {
            ADFreeBaseApplication.MK.putLong("APP_ACCOUNT_REGISTER_TIMER", registerDate.toLong())
            EventBus.getDefault().post(AppIntercomSupportChanged())
        }

        // The guard above allows only 0, 1 or 2 here, so statusCode is non-null. A missing
        // loginTip or country becomes "".
        emitter.onNext(LoginResponseValue(response, statusCode!!, info, response.loginTip ?: "", response.country ?: ""))
        emitter.onComplete()
    }

    private fun emitLoginError(emitter: ObservableEmitter<LoginResponseValue>, throwable: Throwable) {
        emitter.onError(throwable)
        emitter.onComplete()
    }

    private fun onLoginStarted(disposable: Disposable) {
    }

    private fun onLoginResult(value: LoginResponseValue) {
        // Cached under the register key, separate from the load-account key used by
        // onAccountLoaded.
        value.apiAccountResponse?.let { AccountCache.getInstance().saveAdsConfig("KEY_AD_CONFIG_CACHE_FOR_REGISTER", it) }
    }

    private fun onLoginSucceeded(value: LoginResponseValue) {
        // Set to true on every successful login value, whatever the status code.
        ADFreeBaseApplication.MK.putBoolean("Login_Success", true)
        // The tip key is overwritten only when the tip is non-empty.
        if (value.loginTip.length > 0) {
            ADFreeBaseApplication.MK.putString("new_user_first_login_tip", value.loginTip)
        }
    }

    /**
     * A non-empty country is stored as a user property and set as the current country in upper
     * case; for example, "de" becomes "DE". Returner is true only for statusCode 1.
     */
    private fun trackLoginSuccess(value: LoginResponseValue) {
        if (!Strings.isNullOrEmpty(value.country)) {
            UserPropertyTracker.setUserProperty("Link", value.country)
            DynamicConfigManager.getInstance().setCurrentCountry(value.country.uppercase(Locale.getDefault()))
        }
        val params = EventParams()
        params.put("Returner", value.statusCode == 1)
        val gid = GidStore.gid
        if (gid != null) {
            // Time is the current milliseconds minus GidStore.gid read as a long; for example, gid
            // "1000" at now 6000 gives 5000. It is left out when gid is null.
            params.put("Time", System.currentTimeMillis() - gid.toLong())
        }
        if (!Strings.isNullOrEmpty(value.country)) {
            params.put("UserCountry", value.country.lowercase(Locale.getDefault()))
        } else {
            params.put("UserCountry", "-")
        }
        params.trackEvent(3, "API_Success_Login")
        // This second event is sent only for statusCode 0, and with a fresh empty EventParams
        // rather than params.
        if (value.statusCode == 0) {
            EventParams().trackEvent(2, "API_Success_Login")
        }
    }

    /**
     * Sends the same error parameters under two different first arguments of trackEvent. Time is
     * added on the same gid condition as the success path.
     */
    private fun trackLoginError(e: Throwable) {
        val params = EventParams()
        params.put("Result", "Error: " + e.describe())
        val gid = GidStore.gid
        if (gid != null) {
            params.put("Time", System.currentTimeMillis() - gid.toLong())
        }
        params.trackEvent(3, "API_Error_Login")
        params.trackEvent(2, "API_Error_Login")
    }

    /**
     * Subscribed once per request to the agent Observable. accept starts the call through callAPI
     * with the serialized headers and body, and the AsyncCallback turns the ApiResult into a value
     * or an exception on the inner emitter. isLoginApi changes only how a "network" error is
     * reported. checkRidApi decides whether a "changed" error merges gid and rid into
     * AccountCache.
     */
    private class IxbeVanConsumer<T : BaseResponse> constructor(
        private val uri: String,
        private val method: String,
        private val headersJson: String,
        private val body: ByteArray?,
        private val func: String,
        private val emitter: ObservableEmitter<T>,
        private val isLoginApi: Boolean,
        private val checkRidApi: Boolean,
        private val responseClass: Class<T>
    ) : Consumer<IxbeVan> {
        override fun accept(ixbeVan: IxbeVan) {
            // The metric URL is built from a string resource template with the request uri, and
            // the method name is normalized by HttpMethodMapper.
            val url = String.format(ADFreeBaseApplication.INSTANCE.getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE), uri)
            val metric = Firebase.performance.newHttpMetric(url, HttpMethodMapper.normalizeMethod(method))
            metric.start()
            // The UserCountry attribute is upper-cased, and it is skipped when getCurrentCountry
            // returns null.
            val country = DynamicConfigManager.getInstance().getCurrentCountry("-")
            if (country != null) {
                metric.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
            }
            val req = ixbeVan.callAPI(headersJson, body, object : AsyncCallback {
                override fun callback(result: ApiResult?) {
                    // Read inside the callback, so it records the proxy status when the reply
                    // arrives, not when the request started.
                    metric.putAttribute("Connection", ProxyServiceManager.getInstance().vpnStatusInfo.statusLogic.apiName)
                    if (result != null) {
                        val monitorInfo = result.getMonitorInfo()
                        val code = result.getCode().toInt()
                        val data = result.getBody()
                        val error = result.getError()
                        // an empty body is parsed as an empty JSON object
                        val json = if (Strings.isNullOrEmpty(data)) "{}" else data
                        // After the "{}" substitution, an empty body parses into a response whose
                        // fields keep their defaults. A malformed body is logged with the raw
                        // data, and resp becomes null.
                        val resp: T? = if (!Strings.isNullOrEmpty(json) && json != null) {
                            try {
                                val gsonBuilder = GsonBuilder()
                                gsonBuilder.excludeFieldsWithoutExposeAnnotation()
                                gsonBuilder.create().fromJson(json, responseClass)
                            } catch (e: Exception) {
                                LogFileWriter.appendLog("APIResponse parse error: data=$data", e)
                                null
                            }
                        } else {
                            null
                        }
                        if (resp != null) {
                            // The transport code, error kind and raw body are attached to the
                            // parsed response so later steps can read them.
                            resp.apiResultCode = code
                            resp.apiResultError = error
                            resp.apiResultBody = data
                        }
                        // When the monitor info parses, an empty result posts
                        // ApiMonitorInfoResultNull with the raw info, the report is sent, and the
                        // metric's Result becomes "<not set>". The payload sizes are taken from
                        // scan.scanIP and scan.scanHost.
                        val report = ApiMonitorInfo.parse(monitorInfo)
                        if (report != null) {
                            if (Strings.isNullOrEmpty(report.result)) {
                                EventBus.getDefault().post(ApiMonitorInfoResultNull(monitorInfo))
                            }
                            report.report()
                            metric.putAttribute("Result", if (!Strings.isNullOrEmpty(report.result)) report.result else "<not set>")
                            metric.setRequestPayloadSize(report.scan.scanIP)
                            metric.setResponsePayloadSize(report.scan.scanHost)
                        }

                        metric.setResponseContentType("application/json")
                        // The metric status is 200 or 500 from isSuccessful alone, whatever the
                        // numeric transport code is.
                        metric.setHttpResponseCode(if (result.isSuccessful()) HttpURLConnection.HTTP_OK else HttpURLConnection.HTTP_INTERNAL_ERROR)
                        UserPropertyTracker.stopMetricTrace(metric)
                        if (resp != null) {
                            // Runs for every parsed response, on success and on failure, before
                            // the emitter is finished.
                            AccountGidRidChanged.handleApiResponse(resp)
                        }

                        if (result.isSuccessful()) {
                            // For ImageDialogResponse the body is left out of the success log.
                            if (resp !is ImageDialogResponse) {
                                val log = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code body:$data"
                                AppLog.logInfo("IxbeVanTools", log)
                                LogFileWriter.appendLog(log)
                            } else {
                                val log = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code"
                                AppLog.logInfo("IxbeVanTools", log)
                                LogFileWriter.appendLog(log)
                            }
                            if (resp != null) {
                                emitter.onNext(resp)
                                emitter.onComplete()
                            } else {
                                // A successful transport with an unparsable body becomes an error
                                // whose third argument is the transport code itself.
                                emitter.onError(APIResponseException(code, null, code, ""))
                                emitter.onComplete()
                            }
                        } else {
                            val log = "IxbeVanTools call api:[failed][$func][$uri][$method] $error $code body:$data"
                            AppLog.logInfo("IxbeVanTools", log)
                            LogFileWriter.appendLog(log)
                            // The default message is the toast_error_api template formatted with
                            // the transport code. The error kind is matched case-insensitively;
                            // for example, "Server" with resp.errorMessage "busy" gives
                            // APIResponseException(code, statusCode, -13, "busy"), and with no
                            // message the formatted toast is used.
                            var errorMessage = String.format(ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api), code)
                            if (error.equals("private", true)) {
                                errorMessage = if (resp?.errorMessage != null && !TextUtils.isEmpty(resp.errorMessage)) resp.errorMessage.toString() else errorMessage
                                emitter.onError(APIResponseException(code, resp?.statusCode, -14, errorMessage))
                                emitter.onComplete()
                            } else if (error.equals("server", true)) {
                                errorMessage = if (resp?.errorMessage != null && !TextUtils.isEmpty(resp.errorMessage)) resp.errorMessage.toString() else errorMessage
                                emitter.onError(APIResponseException(code, resp?.statusCode, -13, errorMessage))
                                emitter.onComplete()
                            } else if (error.equals("network", true)) {
                                // Login calls get the check-environment text, the value -15 and
                                // the extra true argument; every other call gets the network toast
                                // and -12.
                                if (isLoginApi) {
                                    val msg = ADFreeBaseApplication.INSTANCE.getString(R.string.dialog_desc_check_env)
                                    emitter.onError(APIResponseException(code, resp?.statusCode, -15, msg, true))
                                    emitter.onComplete()
                                } else {
                                    val msg = ADFreeBaseApplication.INSTANCE.getString(R.string.toast_net_error)
                                    emitter.onError(APIResponseException(code, resp?.statusCode, -12, msg))
                                    emitter.onComplete()
                                }
                            } else if (error.equals("changed", true)) {
                                // With a parsed response, this emits RidNotMatchException, using
                                // statusCode or -11. A null response becomes a generic -10 error
                                // instead.
                                if (resp != null) {
                                    if (checkRidApi) {
                                        val accountInfo = AccountInfo()
                                        accountInfo.gearId = resp.gid
                                        accountInfo.regId = resp.rid
                                        AccountCache.getInstance().mergeAccount(accountInfo)
                                    }
                                    emitter.onError(
                                        RidNotMatchException(
                                            code, resp.statusCode, resp.statusCode ?: -11
                                        )
                                    )
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(APIResponseException(code, null, -10, null))
                                    emitter.onComplete()
                                }
                            } else if (error.equals("params", true)) {
                                if (resp != null) {
                                    emitter.onError(
                                        APIResponseException(
                                            code, resp.statusCode, resp.statusCode ?: -11, resp.errorMessage
                                        )
                                    )
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(APIResponseException(code, null, -10, null))
                                    emitter.onComplete()
                                }
                            } else if (error.equals("upgrade", true)) {
                                // APIUpgradeException is raised only when upgradeInfo is present;
                                // otherwise a -10 APIResponseException is emitted.
                                if (resp?.upgradeInfo != null) {
                                    emitter.onError(APIUpgradeException(code, resp.statusCode, resp.upgradeInfo!!))
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(APIResponseException(code, resp?.statusCode, -10, null))
                                    emitter.onComplete()
                                }
                            } else if (error.equals("unknown", true)) {
                                val msg = ADFreeBaseApplication.INSTANCE.getString(R.string.have_unkonw_error)
                                emitter.onError(APIResponseException(code, resp?.statusCode, -15, msg))
                                emitter.onComplete()
                            }
                            else {
                                emitter.onError(APIResponseException(code, resp?.statusCode, code, errorMessage))
                                emitter.onComplete()
                            }
                        }
                        // The result is destroyed only after the emitter has been finished, and
                        // only when the result was non-null.
                        result.destroy()
                    } else {
                        // With no result, the metric is stopped directly with status 500 instead
                        // of through stopMetricTrace, and a UseCaseException with -10 is emitted.
                        metric.setHttpResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR)
                        metric.stop()

                        emitter.onError(UseCaseException(-10, null))
                        emitter.onComplete()
                    }
                }
            })
            // A null handle from callAPI is logged as failed and reported with the same -10
            // UseCaseException as a null result.
            if (req == null) {
                val log = "IxbeVanTools call api:[failed][$func][$uri][$method] req is null"
                AppLog.logInfo("IxbeVanTools", log)
                LogFileWriter.appendLog(log)
                emitter.onError(UseCaseException(-10, null))
                emitter.onComplete()
            }
        }
    }

    /**
     * The wildcard emitter type lets one class serve the UserInfoResponse and LogLevelResponse
     * requests.
     */
    private class ErrorConsumer constructor(private val emitter: ObservableEmitter<*>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // The agent observable's error is forwarded, so the request is never made.
            emitter.onError(e)
            emitter.onComplete()
        }
    }

    companion object {
        @Volatile
        private var instance: AccountApi? = null

        @JvmStatic
        fun getInstance(): AccountApi {
            if (instance == null) {
                synchronized(AccountApi::class.java) {
                    if (instance == null) {
                        instance = AccountApi()
                    }
                }
            }

            return instance!!
        }
    }
}

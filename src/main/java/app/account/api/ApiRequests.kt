/*
 * Runs two server requests as RxJava observables on the io scheduler: an automatic log upload and
 * an upgrade-info lookup, both sent through an IxbeVan taken from IxbeVanManager. Each public
 * method wraps a companion helper that builds a request map, serializes it with Gson and
 * subscribes a call subscriber to the IxbeVan observable. The subscriber starts a Firebase
 * Performance HTTP metric and calls callAPI with a result callback, which parses the body, fills
 * in the metric and maps the ApiResult error tag to a success emission or to one of several
 * exception types. Two emitters are chained: the inner one carries the parsed server response, and
 * the companion's success and error handlers turn it into the outer SettingResponse or
 * UpdateInfoData. The two subscriber classes share the same callback logic and differ only in the
 * response type they parse into.
 */
package app.account.api

import android.text.TextUtils
import app.R
import app.vpn.analytics.UserPropertyTracker
import app.api.model.AccountInfo
import app.api.model.ApiMonitorInfo
import app.api.model.BaseResponse
import app.api.model.ImageDialogResponse
import app.api.model.UpdateInfoResponse
import app.event.message.AccountGidRidChanged
import app.event.message.ApiMonitorInfoResultNull
import app.core.DynamicConfigManager
import app.account.domain.SettingResponse
import app.account.domain.UpdateInfoData
import app.ixbevan.IxbeVanManager
import app.ixbevan.RequestFailureLogger
import app.ixbevan.RequestStartLogger
import app.ixbevan.RequestSuccessLogger
import app.vpn.proxy.ProxyServiceManager
import app.support.AppLinkHelper
import app.network.http.HttpMethodMapper
import app.support.AppLog
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import com.valtavo.logic.core.bean.exception.UseCaseException
import org.greenrobot.eventbus.EventBus
import falconapi.IxbeVan
import falconapi.ApiResult
import falconapi.AsyncCallback
import java.net.HttpURLConnection
import java.io.File
import java.util.Locale
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.HttpMetric
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import u.h.a.a.p.y.cache.AccountCache

/**
 * Reached through the companion's sharedInstance; the instance holds no state of its own, and all
 * request work happens in companion helpers and nested classes.
 */
class ApiRequests {
    /**
     * Cold observable: each subscription starts a new upload of the given path on an io thread,
     * and emits either one SettingResponse followed by completion or an error.
     */
    fun uploadAutoLog(path: String, name: String): Observable<SettingResponse> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<SettingResponse> -> uploadLogFile(path, "autoUpLogByPath", name, emitter) }).subscribeOn(Schedulers.io())
    }

    /**
     * Cold observable: each subscription sends a new upgrade lookup on an io thread, and emits
     * either one UpdateInfoData or an error from requestUpgradeInfo and onUpgradeSuccess.
     */
    fun loadUpdateInfo(): Observable<UpdateInfoData> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<UpdateInfoData> -> requestUpgradeInfo("loadUpdateInfo", emitter) }).subscribeOn(Schedulers.io())
    }

    /**
     * This subscriber issues one API call on the IxbeVan it receives. Through
     * UpgradeResultCallback it emits exactly one terminal event: either onNext followed by
     * completion, or an error.
     */
    private class UpgradeCallSubscriber(private val uri: String, private val method: String, private val json: String?, private val bodyBytes: ByteArray?, private val funcName: String, private val emitter: ObservableEmitter<UpdateInfoResponse>,
                                        private val showEnvDialog: Boolean, private val saveAccount: Boolean) : Consumer<IxbeVan> {
        /**
         * Runs once for each IxbeVan that the IxbeVan observable emits, so one emission means one
         * API call.
         */
        override fun accept(ixbeVan: IxbeVan) {
            subscribeApi(ixbeVan)
        }

        /**
         * The metric name is the FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE string resource formatted
         * with the uri, and HttpMethodMapper normalizes the method string to the form the metric
         * expects; the metric is started before the call so that its duration includes the whole
         * round trip.
         */
        private fun subscribeApi(ixbeVan: IxbeVan) {
            val metricName: String = ADFreeBaseApplication.INSTANCE.getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE)
            val fullName = String.format(metricName, uri)
            val metric: HttpMetric = Firebase.performance.newHttpMetric(fullName, HttpMethodMapper.normalizeMethod(method))
            metric.start()
            // The country is looked up with "-" as its fallback value; a null return simply leaves
            // the UserCountry attribute unset, and any other value is uppercased under the default
            // locale.
            val country: String? = DynamicConfigManager.getInstance().getCurrentCountry("-")
            if (country != null) {
                metric.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
            }
            // A null return from callAPI is treated as a request that could not be created: the
            // failure is written to both logs and the emitter fails with UseCaseException code -10
            // straight away.
            if (ixbeVan.callAPI(json, bodyBytes, UpgradeResultCallback(metric, funcName, uri, method, emitter, showEnvDialog, saveAccount)) == null) {
                val apiCallLog = "IxbeVanTools call api:[failed][" + funcName + "][" + uri + "][" + method + "] req is null"
                AppLog.logInfo("IxbeVanTools", apiCallLog)
                LogFileWriter.appendLog(apiCallLog)
                emitter.onError(UseCaseException(-10, null))
                emitter.onComplete()
            }
        }

        /**
         * Turns one ApiResult into the emitter's terminal events, fills in and stops the metric,
         * and records account id changes. It parses the body as UpdateInfoResponse so that upgrade
         * fields are filled in.
         */
        private class UpgradeResultCallback(private val metric: HttpMetric, private val funcName: String?, private val uri: String, private val method: String, private val emitter: ObservableEmitter<UpdateInfoResponse>,
                                            private val showEnvDialog: Boolean, private val saveAccount: Boolean) : AsyncCallback {
            override fun callback(result: ApiResult?) {
                // The Connection attribute is set before the null check, so it is present on the
                // metric even when no result arrives.
                metric.putAttribute("Connection", ProxyServiceManager.getInstance().vpnStatusInfo.statusLogic.apiName)
                if (result != null) {
                    val monitorString = result.getMonitorInfo()
                    val apiResultCode: Int = result.getCode().toInt()
                    val apiResultBody = result.getBody()
                    val apiResultError = result.getError()
                    // A null or empty body is replaced by "{}", so Gson normally returns an
                    // UpdateInfoResponse with default fields rather than null, and later steps
                    // still get an object to attach the result code to.
                    val dataValue: String? = if (Strings.isNullOrEmpty(apiResultBody)) "{}" else apiResultBody
                    var response: BaseResponse? = null
                    if (!Strings.isNullOrEmpty(dataValue)) {
                        try {
                            // Only fields marked with @Expose are read. A malformed body throws,
                            // is logged with the raw body, and leaves response null, which the
                            // branches below handle as a missing body.
                            response = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(dataValue, UpdateInfoResponse::class.java)
                        } catch (exception: Exception) {
                            LogFileWriter.appendLog("APIResponse parse error: data=$apiResultBody", exception)
                        }
                    }
                    // Copies the transport-level code, error tag and raw body onto the parsed
                    // object, so that consumers of the emitted response or of handleApiResponse
                    // can read them next to the server fields.
                    if (response != null) {
                        response.apiResultCode = apiResultCode
                        response.apiResultError = apiResultError
                        response.apiResultBody = apiResultBody
                    }
                    // An unparseable monitor string gives null and skips this whole block. A
                    // monitor whose result is empty posts ApiMonitorInfoResultNull with the raw
                    // string, and the metric's Result attribute then reads "<not set>".
                    val monitor: ApiMonitorInfo? = ApiMonitorInfo.parse(monitorString)
                    if (monitor != null) {
                        if (Strings.isNullOrEmpty(monitor.result)) {
                            EventBus.getDefault().post(ApiMonitorInfoResultNull(monitorString))
                        }
                        monitor.report()
                        metric.putAttribute("Result", if (!Strings.isNullOrEmpty(monitor.result)) monitor.result else "<not set>")
                        // The request and response payload sizes on the metric are filled from
                        // monitor.scan.scanIP and monitor.scan.scanHost, not from real byte
                        // counts.
                        metric.setRequestPayloadSize(monitor.scan.scanIP)
                        metric.setResponsePayloadSize(monitor.scan.scanHost)
                    }
                    metric.setResponseContentType("application/json")
                    // The HTTP code on the metric depends only on isSuccessful: it is 200 for
                    // success and 500 for any failure, whatever apiResultCode holds.
                    metric.setHttpResponseCode(if (result.isSuccessful()) HttpURLConnection.HTTP_OK else HttpURLConnection.HTTP_INTERNAL_ERROR)
                    // The metric is finished here, before any emission, so the time subscribers
                    // spend handling the result is not counted.
                    UserPropertyTracker.stopMetricTrace(metric)
                    if (response != null) {
                        // Runs for every parsed response, whether it succeeded or failed, so
                        // account id handling also sees error replies.
                        AccountGidRidChanged.handleApiResponse(response)
                    }
                    // Success path: the log line includes the body unless the response is an
                    // ImageDialogResponse, whose body is left out of the log.
                    if (result.isSuccessful()) {
                        if (response !is ImageDialogResponse) {
                            val apiCallLog = "IxbeVanTools call api:[success][" + funcName + "][" + uri + "][" + method + "] " + apiResultError + " " + apiResultCode + " body:" + apiResultBody
                            AppLog.logInfo("IxbeVanTools", apiCallLog)
                            LogFileWriter.appendLog(apiCallLog)
                        } else {
                            val apiCallLog = "IxbeVanTools call api:[success][" + funcName + "][" + uri + "][" + method + "] " + apiResultError + " " + apiResultCode
                            AppLog.logInfo("IxbeVanTools", apiCallLog)
                            LogFileWriter.appendLog(apiCallLog)
                        }
                        if (response != null) {
                            // The cast holds because this callback only parses into
                            // UpdateInfoResponse.
                            emitter.onNext(response as UpdateInfoResponse)
                            emitter.onComplete()
                        } else {
                            // response is null here only when Gson threw, so a successful call
                            // whose body could not be parsed fails with the transport code as its
                            // code and an empty message.
                            emitter.onError(APIResponseException(apiResultCode, null, apiResultCode, ""))
                            emitter.onComplete()
                        }
                    } else {
                        val apiCallLog = "IxbeVanTools call api:[failed][" + funcName + "][" + uri + "][" + method + "] " + apiResultError + " " + apiResultCode + " body:" + apiResultBody
                        AppLog.logInfo("IxbeVanTools", apiCallLog)
                        LogFileWriter.appendLog(apiCallLog)
                        // The default message is the toast_error_api template formatted with the
                        // transport code. For example, code 503 puts 503 into the template. The
                        // else branch keeps this message, and the other branches may replace it.
                        var statusMessage: String? = String.format(ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api), apiResultCode)
                        // The error tag is matched without regard to case, for example "Private"
                        // or "PRIVATE". For private and server errors, a non-empty errorMessage
                        // from the body replaces the default text; codes -14 and -13 tell the two
                        // apart.
                        if (apiResultError.equals("private", ignoreCase = true)) {
                            if (response != null && !TextUtils.isEmpty(response.errorMessage)) {
                                statusMessage = response.errorMessage
                            }
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -14, statusMessage))
                            emitter.onComplete()
                        } else if (apiResultError.equals("server", ignoreCase = true)) {
                            if (response != null && !TextUtils.isEmpty(response.errorMessage)) {
                                statusMessage = response.errorMessage
                            }
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -13, statusMessage))
                            emitter.onComplete()
                        } else if (apiResultError.equals("network", ignoreCase = true)) {
                            if (showEnvDialog) {
                                statusMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.dialog_desc_check_env)
                                emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -15, statusMessage, true))
                                emitter.onComplete()
                            } else {
                                statusMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.toast_net_error)
                                emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -12, statusMessage))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("changed", ignoreCase = true)) {
                            if (response != null) {
                                // The server reports new account ids; keep them before failing the call
                                if (saveAccount) {
                                    val account = AccountInfo()
                                    account.gearId = response.gid
                                    account.regId = response.rid
                                    AccountCache.getInstance().mergeAccount(account)
                                }
                                // The ids are written to the account cache before the error is
                                // emitted, so subscribers that react to RidNotMatchException
                                // already see the updated account.
                                emitter.onError(RidNotMatchException(apiResultCode, response.statusCode, response.statusCode ?: -11))
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(apiResultCode, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("params", ignoreCase = true)) {
                            if (response != null) {
                                statusMessage = response.errorMessage
                                emitter.onError(APIResponseException(apiResultCode, response.statusCode, response.statusCode ?: -11, statusMessage))
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(apiResultCode, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("upgrade", ignoreCase = true)) {
                            if (!(response == null || response.upgradeInfo == null)) {
                                emitter.onError(APIUpgradeException(apiResultCode, response.statusCode, response.upgradeInfo))
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -10, null))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("unknown", ignoreCase = true)) {
                            statusMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.have_unkonw_error)
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -15, statusMessage))
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, apiResultCode, statusMessage))
                            emitter.onComplete()
                        }
                    }
                    // The result is released only after its fields have been read and the emitter
                    // has been signalled.
                    result.destroy()
                } else {
                    metric.setHttpResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR)
                    metric.stop()
                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        /**
         * An error delivered by the IxbeVan observable is forwarded to the emitter, and the
         * emitter then completes.
         */
        class UpgradeErrorHandler(private val emitter: ObservableEmitter<UpdateInfoResponse>) : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                onError(throwable)
            }

            fun onError(throwable: Throwable) {
                emitter.onError(throwable)
                emitter.onComplete()
            }
        }
    }

    /**
     * Works like UpgradeCallSubscriber for general calls: the same metric set-up and null-request
     * check, but its callback parses into BaseResponse and emits it without a cast.
     */
    private class ApiCallSubscriber(private val uri: String, private val method: String, private val json: String?, private val bodyBytes: ByteArray?, private val funcName: String, private val emitter: ObservableEmitter<BaseResponse>,
                                    private val showEnvDialog: Boolean, private val saveAccount: Boolean) : Consumer<IxbeVan> {
        override fun accept(ixbeVan: IxbeVan) {
            subscribeApi(ixbeVan)
        }

        private fun subscribeApi(ixbeVan: IxbeVan) {
            val metricName: String = ADFreeBaseApplication.INSTANCE.getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE)
            val fullName: String = String.format(metricName, uri)
            val metric: HttpMetric = Firebase.performance.newHttpMetric(fullName, HttpMethodMapper.normalizeMethod(method))
            metric.start()
            val country: String? = DynamicConfigManager.getInstance().getCurrentCountry("-")
            if (country != null) {
                metric.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
            }
            if (ixbeVan.callAPI(json, bodyBytes, ApiResultCallback(metric, funcName, uri, method, emitter, showEnvDialog, saveAccount)) == null) {
                val apiCallLog = "IxbeVanTools call api:[failed][" + funcName + "][" + uri + "][" + method + "] req is null"
                AppLog.logInfo("IxbeVanTools", apiCallLog)
                LogFileWriter.appendLog(apiCallLog)
                emitter.onError(UseCaseException(-10, null))
                emitter.onComplete()
            }
        }

        /**
         * Maps the ApiResult to BaseResponse emissions using the same tag-to-exception table as
         * UpgradeResultCallback, so a change to one mapping table usually has to be made in the
         * other as well.
         */
        private class ApiResultCallback(private val metric: HttpMetric, private val funcName: String?, private val uri: String, private val method: String, private val emitter: ObservableEmitter<BaseResponse>,
                                        private val showEnvDialog: Boolean, private val saveAccount: Boolean) : AsyncCallback {
            override fun callback(result: ApiResult?) {
                metric.putAttribute("Connection", ProxyServiceManager.getInstance().vpnStatusInfo.statusLogic.apiName)
                if (result != null) {
                    val monitorString = result.getMonitorInfo()
                    val apiResultCode: Int = result.getCode().toInt()
                    val apiResultBody = result.getBody()
                    val apiResultError = result.getError()
                    val dataValue: String? = if (Strings.isNullOrEmpty(apiResultBody)) "{}" else apiResultBody
                    var response: BaseResponse? = null
                    if (!Strings.isNullOrEmpty(dataValue)) {
                        try {
                            // Parsing into BaseResponse fills in only the fields that BaseResponse
                            // declares with @Expose; fields of subclasses stay unset here.
                            response = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(dataValue, BaseResponse::class.java)
                        } catch (exception: Exception) {
                            LogFileWriter.appendLog("APIResponse parse error: data=$apiResultBody", exception)
                        }
                    }
                    if (response != null) {
                        response.apiResultCode = apiResultCode
                        response.apiResultError = apiResultError
                        response.apiResultBody = apiResultBody
                    }
                    val monitor: ApiMonitorInfo? = ApiMonitorInfo.parse(monitorString)
                    if (monitor != null) {
                        if (Strings.isNullOrEmpty(monitor.result)) {
                            EventBus.getDefault().post(ApiMonitorInfoResultNull(monitorString))
                        }
                        monitor.report()
                        metric.putAttribute("Result", if (!Strings.isNullOrEmpty(monitor.result)) monitor.result else "<not set>")
                        metric.setRequestPayloadSize(monitor.scan.scanIP)
                        metric.setResponsePayloadSize(monitor.scan.scanHost)
                    }
                    metric.setResponseContentType("application/json")
                    metric.setHttpResponseCode(if (result.isSuccessful()) HttpURLConnection.HTTP_OK else HttpURLConnection.HTTP_INTERNAL_ERROR)
                    UserPropertyTracker.stopMetricTrace(metric)
                    if (response != null) {
                        AccountGidRidChanged.handleApiResponse(response)
                    }
                    if (result.isSuccessful()) {
                        if (response !is ImageDialogResponse) {
                            val apiCallLog = "IxbeVanTools call api:[success][" + funcName + "][" + uri + "][" + method + "] " + apiResultError + " " + apiResultCode + " body:" + apiResultBody
                            AppLog.logInfo("IxbeVanTools", apiCallLog)
                            LogFileWriter.appendLog(apiCallLog)
                        } else {
                            val apiCallLog = "IxbeVanTools call api:[success][" + funcName + "][" + uri + "][" + method + "] " + apiResultError + " " + apiResultCode
                            AppLog.logInfo("IxbeVanTools", apiCallLog)
                            LogFileWriter.appendLog(apiCallLog)
                        }
                        if (response != null) {
                            emitter.onNext(response)
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(apiResultCode, null, apiResultCode, ""))
                            emitter.onComplete()
                        }
                    } else {
                        val apiCallLog = "IxbeVanTools call api:[failed][" + funcName + "][" + uri + "][" + method + "] " + apiResultError + " " + apiResultCode + " body:" + apiResultBody
                        AppLog.logInfo("IxbeVanTools", apiCallLog)
                        LogFileWriter.appendLog(apiCallLog)
                        var statusMessage: String? = String.format(ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api), apiResultCode)
                        if (apiResultError.equals("private", ignoreCase = true)) {
                            if (response != null && !TextUtils.isEmpty(response.errorMessage)) {
                                statusMessage = response.errorMessage
                            }
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -14, statusMessage))
                            emitter.onComplete()
                        } else if (apiResultError.equals("server", ignoreCase = true)) {
                            if (response != null && !TextUtils.isEmpty(response.errorMessage)) {
                                statusMessage = response.errorMessage
                            }
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -13, statusMessage))
                            emitter.onComplete()
                        } else if (apiResultError.equals("network", ignoreCase = true)) {
                            if (showEnvDialog) {
                                statusMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.dialog_desc_check_env)
                                emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -15, statusMessage, true))
                                emitter.onComplete()
                            } else {
                                statusMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.toast_net_error)
                                emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -12, statusMessage))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("changed", ignoreCase = true)) {
                            // When saveAccount is true, which is what uploadLogFile passes, the
                            // new gid and rid are merged into AccountCache before
                            // RidNotMatchException is emitted.
                            if (response != null) {
                                // The server reports new account ids; keep them before failing the call
                                if (saveAccount) {
                                    val account = AccountInfo()
                                    account.gearId = response.gid
                                    account.regId = response.rid
                                    AccountCache.getInstance().mergeAccount(account)
                                }
                                emitter.onError(RidNotMatchException(apiResultCode, response.statusCode, response.statusCode ?: -11))
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(apiResultCode, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("params", ignoreCase = true)) {
                            if (response != null) {
                                statusMessage = response.errorMessage
                                emitter.onError(APIResponseException(apiResultCode, response.statusCode, response.statusCode ?: -11, statusMessage))
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(apiResultCode, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("upgrade", ignoreCase = true)) {
                            if (!(response == null || response.upgradeInfo == null)) {
                                emitter.onError(APIUpgradeException(apiResultCode, response.statusCode, response.upgradeInfo))
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -10, null))
                                emitter.onComplete()
                            }
                        } else if (apiResultError.equals("unknown", ignoreCase = true)) {
                            statusMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.have_unkonw_error)
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, -15, statusMessage))
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(apiResultCode, response?.statusCode, apiResultCode, statusMessage))
                            emitter.onComplete()
                        }
                    }
                    result.destroy()
                } else {
                    metric.setHttpResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR)
                    metric.stop()
                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        /**
         * Receives errors from the IxbeVan observable itself, before any call is made, and fails
         * the BaseResponse emitter with that throwable.
         */
        class ApiErrorHandler(private val emitter: ObservableEmitter<BaseResponse>) : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                onError(throwable)
            }

            fun onError(throwable: Throwable) {
                emitter.onError(throwable)
                emitter.onComplete()
            }
        }
    }

    /**
     * Holds the shared instance and the helpers that do the request work for the public methods.
     */
    companion object {
        private var instance: ApiRequests? = null
        /**
         * Created on first read, under a lock on the ApiRequests class with a second null check
         * inside it, so that concurrent first reads build a single instance; later reads return
         * that same object.
         */
        val sharedInstance: ApiRequests
            get() {
                if (instance == null) {
                    synchronized(ApiRequests::class.java) {
                        if (instance == null) {
                            instance =  ApiRequests()
                        }
                    }
                }
                return instance!!
            }

        /**
         * Sends the upload as a POST to apiVersion + "/app/log/auto", of type binary, with the
         * upload name inside log_extra. The file's length is only written to the logs.
         */
        private fun uploadLogFile(path: String, funcName: String, name: String, emitter: ObservableEmitter<SettingResponse>) {
            val uri = ADFreeBaseApplication.INSTANCE.apiVersion + "/app/log/auto"

            val logDesc = "autoUpLogByPath file length = " + File(path).length()
            AppLog.logInfo(funcName, logDesc)
            LogFileWriter.appendLog(logDesc)

            // The request map is serialized to JSON and sent as the call's json argument, together
            // with the body bytes.
            val request: Map<String, Any> = mapOf("method" to "POST", "classify" to "general", "uri" to uri, "log_extra" to mapOf("auto_upload_name" to name),
                    "type" to "binary")
            // The inner emitter shadows the outer one and carries BaseResponse; the outer
            // SettingResponse emitter is signalled only through onUploadSuccess and onUploadError
            // below.
            Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<BaseResponse> ->
                val uri: String = request["uri"] as String
                val method: String = request["method"] as String
                val json: String? = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(request)
                // The body is the bytes of the path string itself, not the contents of the file at
                // that path.
                val bodyBytes: ByteArray? = path.toByteArray()
                val bodyLength: Int = bodyBytes?.size ?: 0
                val apiCallLog = "IxbeVanTools call api:[Start][" + funcName + "][" + uri + "][" + method + "] " + json + " bodyLength=" + bodyLength + " requestBody=" + path
                AppLog.logInfo("IxbeVanTools", apiCallLog)
                LogFileWriter.appendLog(apiCallLog)

                // showEnvDialog is false, so a network failure here maps to -12, and saveAccount
                // is true, so changed account ids are stored.
                val call = ApiCallSubscriber(uri, method, json, bodyBytes, funcName, emitter, false, true)
                val error = ApiCallSubscriber.ApiErrorHandler(emitter)
                // Each IxbeVan emitted starts one call through ApiCallSubscriber; an error from
                // the IxbeVan observable goes to ApiErrorHandler instead.
                IxbeVanManager.getInstance().ixbeVanObservable.subscribe(call, error)
            }).subscribeOn(Schedulers.io()).doOnSubscribe(RequestStartLogger(funcName)).doOnNext(RequestSuccessLogger(funcName)).doOnError(RequestFailureLogger(funcName)).subscribe({ response -> onUploadSuccess(emitter, response) }, { thr -> onUploadError(emitter, thr) }
            )
        }

        /**
         * If the stored first_connected_succeed_tip value is 0 (its default), the URI is
         * apiVersion + "/app/upgrade?has_google=" + store availability. Otherwise a country
         * parameter is added, for example "…/app/upgrade?country=US&has_google=true"; a null
         * country gives "country=&has_google=…".
         */
        private fun requestUpgradeInfo(funcName: String, emitter: ObservableEmitter<UpdateInfoData>) {
            val uri: String = if (ADFreeBaseApplication.MK.getLong("first_connected_succeed_tip", 0L) == 0L) ADFreeBaseApplication.INSTANCE.apiVersion + "/app/upgrade?has_google=" + AppLinkHelper.isStoreAvailable() else {
                val country: String = DynamicConfigManager.getInstance().getCurrentCountry("") ?: ""
                ADFreeBaseApplication.INSTANCE.apiVersion + "/app/upgrade?country=" + country + "&has_google=" + AppLinkHelper.isStoreAvailable()
            }

            // A GET request of type json; it is sent without a body, so the log shows bodyLength=0
            // and requestBody=null.
            val request: Map<String, Any> = mapOf("method" to "GET", "classify" to "general", "uri" to uri,
                    "type" to "json")
            Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<UpdateInfoResponse> ->
                val uri: String = request["uri"] as String
                val method: String = request["method"] as String
                val json: String? = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(request)
                val bodyBytes: ByteArray? = null
                val bodyLength: Int = bodyBytes?.size ?: 0
                val apiCallLog = "IxbeVanTools call api:[Start][" + funcName + "][" + uri + "][" + method + "] " + json + " bodyLength=" + bodyLength + " requestBody=" + null
                AppLog.logInfo("IxbeVanTools", apiCallLog)
                LogFileWriter.appendLog(apiCallLog)

                // Same flags as the upload: network failures map to -12, and ids from a "changed"
                // reply are merged into AccountCache.
                val call = UpgradeCallSubscriber(uri, method, json, bodyBytes, funcName, emitter, false, true)
                val error = UpgradeCallSubscriber.UpgradeErrorHandler(emitter)
                // Each IxbeVan emitted starts one upgrade call through UpgradeCallSubscriber;
                // errors from the IxbeVan observable go to UpgradeErrorHandler.
                IxbeVanManager.getInstance().ixbeVanObservable.subscribe(call, error)
            }).subscribeOn(Schedulers.io()).doOnSubscribe(RequestStartLogger(funcName)).doOnNext(RequestSuccessLogger(funcName)).doOnError(RequestFailureLogger(funcName)).subscribe({ response -> onUpgradeSuccess(emitter, response) }, { thr: Throwable -> onUpgradeError(emitter, thr) }
            )
        }

        /**
         * The server response is dropped, and a new empty SettingResponse is what subscribers of
         * uploadAutoLog receive.
         */
        private fun onUploadSuccess(emitter: ObservableEmitter<SettingResponse>, baseResponse: BaseResponse) {
            emitter.onNext(SettingResponse())
            emitter.onComplete()
        }

        /**
         * Errors from the inner call, including mapped API exceptions, reach uploadAutoLog
         * subscribers unchanged.
         */
        private fun onUploadError(emitter: ObservableEmitter<SettingResponse>, throwable: Throwable) {
            emitter.onError(throwable)
            emitter.onComplete()
        }

        /**
         * A transport success can still fail here: statusCode 0 emits UpdateInfoData wrapping the
         * response; statusCode 5 fails with APIResponseException code 5 and the body's
         * errorMessage; a null statusCode fails with -11.
         */
        private fun onUpgradeSuccess(emitter: ObservableEmitter<UpdateInfoData>, response: UpdateInfoResponse) {
            // Anything but an explicit status code of 0 counts as a failed lookup
            if (response.statusCode == null || response.statusCode != 0) emitter.onError(APIResponseException(null, response.statusCode, response.statusCode ?: -11, response.errorMessage)) else emitter.onNext(UpdateInfoData(response))
            emitter.onComplete()
        }

        /**
         * Passes on the inner failure, whether it is a mapped API exception, UseCaseException or
         * an IxbeVan observable error, to loadUpdateInfo subscribers unchanged.
         */
        private fun onUpgradeError(emitter: ObservableEmitter<UpdateInfoData>, throwable: Throwable) {
            emitter.onError(throwable)
            emitter.onComplete()
        }
    }
}

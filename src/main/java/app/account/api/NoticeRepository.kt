/*
 * Fetches the app's notice list by sending a GET request to the notice endpoint through an IxbeVan
 * agent and turns the asynchronous result into a single RxJava signal. getNotifyData opens an
 * Observable whose subscription runs fetchNotice. fetchNotice builds the request parameters and
 * waits for IxbeVanManager to supply an agent, which ApiCallSubscriber uses to start a Firebase
 * HTTP metric and issue the call. ApiResultCallback parses the reply as a NotifyResponse, records
 * metric attributes, and maps failure messages onto exception codes. handleResponse or handleError
 * then forwards the outcome to the caller's emitter, so a value reaches the caller only if the
 * transport succeeds and the body's statusCode is 0.
 */
package app.account.api

import android.text.TextUtils
import app.R
import app.account.domain.GetNotifyDataRequestValue
import app.account.domain.NotifyListData
import app.api.model.AccountInfo
import app.api.model.ApiMonitorInfo
import app.api.model.BaseResponse
import app.api.model.ImageDialogResponse
import app.api.model.NotifyResponse
import app.ixbevan.IxbeVanManager
import app.ixbevan.RequestFailureLogger
import app.ixbevan.RequestStartLogger
import app.ixbevan.RequestSuccessLogger
import app.event.message.AccountGidRidChanged
import app.event.message.ApiMonitorInfoResultNull
import app.network.http.HttpMethodMapper
import app.support.AppLog
import app.support.LogFileWriter
import app.core.DynamicConfigManager
import app.vpn.analytics.UserPropertyTracker
import app.vpn.proxy.ProxyServiceManager
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.HttpMetric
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
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.net.HttpURLConnection
import java.util.Locale
import u.h.a.a.p.y.cache.AccountCache

/**
 * Holds no per-instance state; all request logic lives in the companion, and the instance only
 * exposes getNotifyData.
 */
class NoticeRepository {

    companion object {

        /**
         * Lazily creates the shared instance; the second null check inside the lock stops two
         * threads that both saw null from each creating a repository.
         */
        fun getInstance(): NoticeRepository {
            if (instance == null) {
                synchronized(NoticeRepository::class.java) {
                    if (instance == null) {
                        instance = NoticeRepository()
                    }
                }
            }
            return instance!!
        }

        /**
         * Written only by getInstance and never reset once set.
         */
        private var instance: NoticeRepository? = null


        /**
         * Sends the notice API request and forwards the result to [emitter].
         */
        private fun fetchNotice(funcName: String, emitter: ObservableEmitter<NotifyListData>) {
            // The endpoint is the apiVersion prefix joined with "/app/notice"; only these four
            // params are sent and the body stays null.
            val uri = ADFreeBaseApplication.INSTANCE.apiVersion + "/app/notice"
            val method = "GET"
            val classify = "general"
            val type = "json"

            // The map is serialized to JSON as the agent's request description; uri and method are
            // also read back from it for logging, the metric and the callback.
            val params = mutableMapOf(
                "method" to method,
                "classify" to classify,
                "uri" to uri,
                "type" to type
            )
            // The inner Observable emits at most one parsed response, typed Any. Because the
            // callback parses with NotifyResponse::class, the cast in the subscribe lambda matches
            // whatever reaches onNext.
            Observable.create<Any> { apiEmitter ->
                val requestUrl = params["uri"] as String
                val requestMethod = params["method"] as String
                val gsonBuilder = GsonBuilder()
                // The same Gson configuration is used again when the reply body is parsed in
                // ApiResultCallback.
                gsonBuilder.excludeFieldsWithoutExposeAnnotation()
                val json = gsonBuilder.create().toJson(params)
                // No body is sent, so bytes is null, the log shows bodyLength=0 and
                // requestBody=null, and the agent receives null bytes.
                val requestBody: String? = null
                val bytes = requestBody?.toByteArray()

                val log = "IxbeVanTools call api:[Start][" + funcName + "][" + requestUrl + "][" + requestMethod + "] " + json + " bodyLength=" + (bytes?.size ?: 0) + " requestBody=" + requestBody
                AppLog.logInfo("IxbeVanTools", log)
                LogFileWriter.appendLog(log)
                // Each agent emitted by ixbeVanObservable triggers one callApi. An error from that
                // stream goes to ErrorSubscriber and fails the inner Observable instead.
                val ixbeVanManager = IxbeVanManager.getInstance()
                ixbeVanManager.ixbeVanObservable
                    .subscribe(ApiCallSubscriber(requestUrl, requestMethod, json, bytes, funcName, apiEmitter, false, true), ErrorSubscriber(apiEmitter))
            }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(RequestStartLogger(funcName))
                .doOnNext(RequestSuccessLogger(funcName))
                .doOnError(RequestFailureLogger(funcName))
                .subscribe(
                    { response -> handleResponse(emitter, response as NotifyResponse) },
                    { error -> handleError(emitter, error) }
                )
        }

        /**
         * Carries one request's data into the agent call. showEnvironmentDialog selects between
         * code -15 and -12 for network failures. saveAccountInfo decides whether gid and rid are
         * merged on a "changed" reply. fetchNotice passes false and true.
         */
        class ApiCallSubscriber(
            private val uri: String,
            private val method: String,
            private val requestJson: String,
            private val requestBytes: ByteArray?,
            private val funcName: String,
            private val emitter: ObservableEmitter<Any>,
            private val showEnvironmentDialog: Boolean,
            private val saveAccountInfo: Boolean
        ) : Consumer<IxbeVan> {

            override fun accept(agent: IxbeVan) {
                callApi(agent)
            }

            /**
             * The metric URL comes from formatting the FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE string
             * with the relative uri, and the method is normalized through HttpMethodMapper before
             * the metric is created.
             */
            private fun callApi(agent: IxbeVan) {
                val urlTemplate = ADFreeBaseApplication.INSTANCE.getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE)
                val url = String.format(urlTemplate, uri)
                val metric = Firebase.performance.newHttpMetric(url, HttpMethodMapper.normalizeMethod(method))
                // starts the metric trace
                metric.start()
                // "-" is passed as the fallback argument. The country attribute is set,
                // upper-cased in the default locale, only when the returned value is non-null.
                val country = DynamicConfigManager.getInstance().getCurrentCountry("-")
                if (country != null) {
                    metric.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
                }
                // The reply arrives later through ApiResultCallback. A null return means no
                // request handle was produced, so the call is logged as failed and the emitter
                // fails with UseCaseException code -10.
                val req = agent.callAPI(
                    requestJson, requestBytes,
                    ApiResultCallback(metric, funcName, uri, method, emitter, showEnvironmentDialog, saveAccountInfo)
                )
                if (req == null) {
                    val log = "IxbeVanTools call api:[failed][" + funcName + "][" + uri + "][" + method + "] req is null"
                    AppLog.logInfo("IxbeVanTools", log)
                    LogFileWriter.appendLog(log)
                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }

            /**
             * Converts an ApiResult into a terminal signal on the emitter. Each branch ends with
             * either onNext followed by onComplete, or onError.
             */
            class ApiResultCallback(
                val metric: HttpMetric,
                private val funcName: String,
                private val uri: String,
                private val method: String,
                private val emitter: ObservableEmitter<Any>,
                private val showEnvironmentDialog: Boolean,
                private val saveAccountInfo: Boolean
            ) : AsyncCallback {

                override fun callback(result: ApiResult?) {
                    // The Connection attribute is set before the null check, so the metric carries
                    // the current VPN status API name in both branches.
                    metric.putAttribute("Connection", ProxyServiceManager.getInstance().vpnStatusInfo.statusLogic.apiName)
                    if (result != null) {
                        val monitorInfo = result.monitorInfo
                        val code: Int = result.code.toInt()
                        val jsonData = result.getBody()
                        val message = result.getError()
                        var data: String? = jsonData
                        // An empty or null body is replaced by "{}" so Gson yields a
                        // NotifyResponse with default fields rather than null. The raw jsonData is
                        // still what gets logged and stored as apiResultBody.
                        if (Strings.isNullOrEmpty(data)) {
                            data = "{}"
                        }

                        var apiResponse: BaseResponse? = null
                        // A parse exception is only logged and leaves apiResponse null. On a
                        // successful transport that becomes APIResponseException with the
                        // transport code as error code and an empty message.
                        if (!Strings.isNullOrEmpty(data) && data != null) {
                            try {
                                val gsonBuilder = GsonBuilder()
                                gsonBuilder.excludeFieldsWithoutExposeAnnotation()
                                apiResponse = gsonBuilder.create().fromJson(data, NotifyResponse::class.java)
                            } catch (e: Exception) {
                                LogFileWriter.appendLog("APIResponse parse error: data=$jsonData", e)
                            }
                        }

                        // Copies the transport-level code, error text and raw body onto the parsed
                        // response so later handlers can read them.
                        apiResponse?.let { it.apiResultCode = code; it.apiResultError = message; it.apiResultBody = jsonData }

                        // When the monitor info cannot be parsed, the Result attribute and payload
                        // sizes are left unset, but the content type and response code below are
                        // still recorded.
                        val apiMonitorInfo = ApiMonitorInfo.parse(monitorInfo)
                        if (apiMonitorInfo != null) {
                            // An empty monitor result posts ApiMonitorInfoResultNull with the raw
                            // monitor string before the info is reported.
                            if (Strings.isNullOrEmpty(apiMonitorInfo.result)) {
                                //Notify the API Result is empty.
                                EventBus.getDefault().post(ApiMonitorInfoResultNull(monitorInfo))
                            }
                            //Report the monitor info of the API request
                            apiMonitorInfo.report()
                            // "<not set>" replaces an empty result so the attribute is always
                            // written once monitor info exists.
                            metric.putAttribute("Result", if (!Strings.isNullOrEmpty(apiMonitorInfo.result)) apiMonitorInfo.result else "<not set>")
                            // request and response payload sizes
                            metric.setRequestPayloadSize(apiMonitorInfo.scan.scanIP)
                            metric.setResponsePayloadSize(apiMonitorInfo.scan.scanHost)
                        }
                        // response content type
                        metric.setResponseContentType("application/json")
                        // The recorded code is reduced to 200 or 500 from isSuccessful; the
                        // server's own status is not used.
                        metric.setHttpResponseCode(if (result.isSuccessful()) HttpURLConnection.HTTP_OK else HttpURLConnection.HTTP_INTERNAL_ERROR)
                        // This path stops the trace through UserPropertyTracker, while the
                        // null-result branch below stops it directly with metric.stop().
                        UserPropertyTracker.stopMetricTrace(metric)

                        // Every parsed response, whether the call succeeded or failed, is handed
                        // to AccountGidRidChanged before the emitter is signalled.
                        if (apiResponse != null) {
                            //Post the response to the account id listeners.
                            AccountGidRidChanged.handleApiResponse(apiResponse)
                        }

                        if (result.isSuccessful()) {
                            // Responses of type ImageDialogResponse are logged without their body;
                            // all others include the full body text.
                            if (apiResponse !is ImageDialogResponse) {
                                val logInfo = "success][" + funcName + "][" + uri + "][" + method + "] " + message + " " + code + " body:" + jsonData
                                AppLog.logInfo("IxbeVanTools", "IxbeVanTools call api:[${logInfo}")
                                LogFileWriter.appendLog("IxbeVanTools call api:[${logInfo}")
                            } else {
                                val logInfo = "success][" + funcName + "][" + uri + "][" + method + "] " + message + " " + code
                                AppLog.logInfo("IxbeVanTools", "IxbeVanTools call api:[${logInfo}")
                                LogFileWriter.appendLog("IxbeVanTools call api:[${logInfo}")
                            }

                            // A successful transport with a parsed body emits that body;
                            // handleResponse later checks its statusCode.
                            if (apiResponse != null) {
                                emitter.onNext(apiResponse)
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(code, null, code, ""))
                                emitter.onComplete()
                            }
                        } else {
                            // Failures are sorted by the error message's prefix, compared
                            // case-insensitively, in this order: private, server, network,
                            // changed, params, upgrade, unknown. For example, "Server timeout"
                            // maps to -13. Any other message uses the transport code itself as the
                            // error code.
                            val logInfo = "failed][" + funcName + "][" + uri + "][" + method + "] " + message + " " + code + " body:" + jsonData
                            AppLog.logInfo("IxbeVanTools", "IxbeVanTools call api:[${logInfo}")
                            LogFileWriter.appendLog("IxbeVanTools call api:[${logInfo}")

                            // The generic text is the toast_error_api string formatted with the
                            // transport code as its argument.
                            var apiErrorMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api)
                            apiErrorMessage = String.format(apiErrorMessage, code)

                            // For the private (-14) and server (-13) cases, the server's
                            // errorMessage is used when it is non-empty; otherwise the generic
                            // text is used.
                            if (message.startsWith("private", true)) {
                                emitter.onError(APIResponseException(code, apiResponse?.statusCode, -14, if (apiResponse != null && apiResponse.errorMessage != null && !TextUtils.isEmpty(apiResponse.errorMessage)) apiResponse.errorMessage else apiErrorMessage))
                                emitter.onComplete()
                            } else if (message.startsWith("server", true)) {
                                emitter.onError(APIResponseException(code, apiResponse?.statusCode, -13, if (apiResponse != null && apiResponse.errorMessage != null && !TextUtils.isEmpty(apiResponse.errorMessage)) apiResponse.errorMessage else apiErrorMessage))
                                emitter.onComplete()
                            } else if (message.startsWith("network", true)) {
                                // With showEnvironmentDialog set, the error uses code -15, the
                                // check-environment text and the extra true flag. fetchNotice
                                // passes false, so notice calls get -12 with toast_net_error.
                                if (showEnvironmentDialog) {
                                    val errorMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.dialog_desc_check_env)
                                    emitter.onError(APIResponseException(code, apiResponse?.statusCode, -15, errorMessage, true))
                                    emitter.onComplete()
                                } else {
                                    val errorMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.toast_net_error)
                                    emitter.onError(APIResponseException(code, apiResponse?.statusCode, -12, errorMessage))
                                    emitter.onComplete()
                                }
                            } else if (message.startsWith("changed", true)) {
                                // On "changed" the server's gid and rid are saved first
                                // when saveAccountInfo is set, then the call fails with
                                // RidNotMatchException; the statusCode falls back to -11 when
                                // absent.
                                if (apiResponse != null) {

                                    // Only gid and rid are copied into a fresh AccountInfo, which
                                    // AccountCache merges into the stored account.
                                    if (saveAccountInfo) {
                                        val accountInfo = AccountInfo()
                                        accountInfo.gearId = apiResponse.gid
                                        accountInfo.regId = apiResponse.rid

                                        AccountCache.getInstance().mergeAccount(accountInfo)
                                    }

                                    // The server's statusCode is passed twice; if it is null, the
                                    // third argument falls back to -11, while the second stays
                                    // null.
                                    emitter.onError(RidNotMatchException(code, apiResponse.statusCode, apiResponse.statusCode
                                            ?: -11))
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(APIResponseException(code, null, -10, null))
                                    emitter.onComplete()
                                }
                            } else if (message.startsWith("params", true)) {
                                // For params, the error code is the server's statusCode, or -11
                                // when it is null, and the server's errorMessage is passed as is,
                                // even if empty.
                                if (apiResponse != null) {
                                    emitter.onError(APIResponseException(code, apiResponse.statusCode, apiResponse.statusCode
                                            ?: -11, apiResponse.errorMessage))
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(APIResponseException(code, null, -10, null))
                                    emitter.onComplete()
                                }
                            } else if (message.startsWith("upgrade", true)) {
                                // Without upgradeInfo the upgrade case falls back to a plain -10
                                // error.
                                if (apiResponse?.upgradeInfo == null) {
                                    emitter.onError(APIResponseException(code, apiResponse?.statusCode, -10, null))
                                    emitter.onComplete()
                                } else {
                                    // Only this branch raises APIUpgradeException, carrying the
                                    // upgradeInfo from the parsed response.
                                    emitter.onError(APIUpgradeException(code, apiResponse.statusCode, apiResponse.upgradeInfo))
                                    emitter.onComplete()
                                }
                            } else if (message.startsWith("unknown", true)) {
                                // Unknown failures also use -15, but with the have_unkonw_error
                                // text and without the flag used in the network case.
                                val errorMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.have_unkonw_error)
                                emitter.onError(APIResponseException(code, apiResponse?.statusCode, -15, errorMessage))
                                emitter.onComplete()
                            } else {
                                // Fallback for unrecognized messages. For example, transport code
                                // 503 with message "busy" gives error code 503 and the generic
                                // text.
                                emitter.onError(APIResponseException(code, apiResponse?.statusCode, code, apiErrorMessage))
                                emitter.onComplete()
                            }
                        }
                        //Destroy the ApiResult once it has been handled.
                        result.destroy()
                    } else {
                        // No api result found.
                        metric.setHttpResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR)
                        // stops the metric trace
                        metric.stop()
                        // A null result produces no parsed response, so the metric is marked 500
                        // and the call fails with UseCaseException code -10.
                        emitter.onError(UseCaseException(-10, null))
                        emitter.onComplete()
                    }
                }

            }

        }


        /**
         * Forwards errors from ixbeVanObservable to the inner emitter. The onComplete after
         * onError is ignored by RxJava's create emitter once it has terminated.
         */
        class ErrorSubscriber(val emitter: ObservableEmitter<Any>) : Consumer<Throwable> {

            override fun accept(throwable: Throwable) {
                emitError(throwable)
            }

            private fun emitError(e: Throwable) {
                emitter.onError(e)
                emitter.onComplete()
            }
        }


        /**
         * Accepts only a statusCode of exactly 0. Null or any other value becomes
         * APIResponseException with no transport code. For example, statusCode 3 gives error code
         * 3, and null gives -11, along with the server's errorMessage.
         */
        private fun handleResponse(
            emitter: ObservableEmitter<NotifyListData>,
            response: NotifyResponse
        ) {
            val errorCode = response.statusCode
            if (errorCode == null || errorCode != 0) {
                emitter.onError(APIResponseException(null, errorCode, errorCode ?: -11, response.errorMessage))
                emitter.onComplete()
                return
            }

            emitter.onNext(NotifyListData(response))
            emitter.onComplete()
        }

        /**
         * Transport and mapping errors reach the caller unchanged.
         */
        private fun handleError(emitter: ObservableEmitter<NotifyListData>, e: Throwable) {
            emitter.onError(e)
            emitter.onComplete()
        }
    }

    /**
     * Each subscription runs fetchNotice again, so subscribing twice sends two notice requests.
     * Work starts on the io scheduler, and fetchNotice's inner call also subscribes on io.
     */
    fun getNotifyData(request: GetNotifyDataRequestValue): Observable<NotifyListData> {
        return Observable.create<NotifyListData> { emitter ->
            fetchNotice("getNotifyData", emitter)
        }
            .subscribeOn(Schedulers.io())
    }
}

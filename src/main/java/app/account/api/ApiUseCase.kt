/*
 * Loads the server node list. A node-list version from FalconManager becomes a GET request to
 * "<apiVersion>/nodes?version=<version>". The request is sent through each IxbeVan emitted by
 * IxbeVanManager, and its result is parsed into a LineResponse. That response is checked for
 * transport code, status code and a non-empty list before FalconManager.updateNodes stores the raw
 * body and the caller receives an ApiResponseResult. IxbeVanConsumer, ApiResultCallback and
 * ApiErrorHandler all share one ObservableEmitter. Each of their exit paths ends the stream with
 * onNext plus onComplete or with onError plus onComplete, and an onComplete that follows onError
 * is ignored because the create emitter is already disposed.
 */
package app.account.api

import android.text.TextUtils
import app.R
import app.account.domain.ApiResponseResult
import app.account.domain.LoadLineRequestValue
import app.api.model.AccountInfo
import app.api.model.ApiMonitorInfo
import app.api.model.BaseResponse
import app.api.model.ImageDialogResponse
import app.api.model.LineResponse
import app.ixbevan.IxbeVanManager
import app.ixbevan.FalconManager
import app.ixbevan.RequestFailureLogger
import app.ixbevan.RequestStartLogger
import app.ixbevan.RequestSuccessLogger
import app.core.DynamicConfigManager
import app.event.message.AccountGidRidChanged
import app.event.message.ApiMonitorInfoResultNull
import app.network.http.HttpMethodMapper
import app.support.AppLog
import app.support.LogFileWriter
import app.vpn.analytics.UserPropertyTracker
import app.vpn.proxy.ProxyServiceManager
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
import java.util.Locale
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.HttpMetric
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import u.h.a.a.p.y.cache.AccountCache

class ApiUseCase {

    /**
     * The version fetch feeds buildNodesRequest, whose single emission feeds handleNodesResponse.
     * The cast to LineResponse holds because ApiResultCallback only emits objects that Gson parsed
     * as LineResponse. subscribeOn(io) makes the version fetch start on the io scheduler.
     */
    fun execute(requestValue: LoadLineRequestValue): Observable<ApiResponseResult> {
        return FalconManager.getInstance().fetchNodeListVersion()
            .flatMap { version -> buildNodesRequest(version) }
            .flatMap { response -> handleNodesResponse(response as LineResponse) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns a cold Observable, so the request is logged and sent only when execute's chain
     * subscribes to it. For example, with version "12" the uri is apiVersion followed by
     * "/nodes?version=12".
     */
    private fun buildNodesRequest(version: String): ObservableSource<Any> {
        val staticUri = ADFreeBaseApplication.INSTANCE.apiVersion + "/nodes?version=" + version
        val params = mapOf("method" to "GET", "classify" to "general", "uri" to staticUri, "type" to "json")
        return Observable.create<Any> { emitter ->
            val uri = params["uri"] as String
            val method = params["method"] as String
            val gsonBuilder = GsonBuilder()
            gsonBuilder.excludeFieldsWithoutExposeAnnotation()
            // The JSON of the whole params map (method, classify, uri and type) is what callAPI
            // receives as requestBody. The byte body stays separate.
            val requestBody = gsonBuilder.create().toJson(params)
            // GET request: no body is sent
            val bodyText: String? = null
            // Because bodyText is null, bodyBytes is null and bodyLength is 0, so callAPI gets a
            // null byte body.
            val bodyBytes = bodyText?.toByteArray()
            val bodyLength = bodyBytes?.size ?: 0
            val message = "IxbeVanTools call api:[Start][loadLine][$uri][$method] $requestBody bodyLength=$bodyLength requestBody=$bodyText"
            AppLog.logInfo("IxbeVanTools", message)
            LogFileWriter.appendLog(message)
            // The consumer receives the IxbeVan and sends the call, and ApiErrorHandler forwards
            // any error from that source into the same emitter. With showNetworkFailureDialog
            // false, network failures map to -12 rather than -15. With saveAccountInfo true, a
            // "changed" error merges the returned gid and rid into AccountCache.
            IxbeVanManager.getInstance().ixbeVanObservable.subscribe(
                IxbeVanConsumer(
                    uri,
                    method,
                    requestBody,
                    bodyBytes,
                    "loadLine",
                    emitter,
                    false,
                    true
                ),
                ApiErrorHandler(emitter)
            )
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe(RequestStartLogger("loadLine"))
            .doOnNext(RequestSuccessLogger("loadLine"))
            .doOnError(RequestFailureLogger("loadLine"))
    }

    /**
     * The checks run in order and the first failing one decides the error. A transport code of 500
     * gives APIResponseException(500, null, 500, apiResultError). A code of 200 with statusCode
     * null or non-zero reports statusCode, or -11 when it is null. A statusCode of 0 with a null
     * or empty list gives UseCaseException(0, null). Only a response that passes all three checks
     * reaches updateNodes.
     */
    private fun handleNodesResponse(response: LineResponse): ObservableSource<ApiResponseResult> {
        return if (response.apiResultCode != HttpURLConnection.HTTP_OK) {
            Observable.error(
                APIResponseException(
                    response.apiResultCode,
                    null,
                    response.apiResultCode,
                    response.apiResultError
                )
            )
        } else if (response.statusCode == null || response.statusCode != 0) {
            Observable.error(
                APIResponseException(
                    null,
                    response.statusCode,
                    response.statusCode ?: -11,
                    response.errorMessage
                )
            )
        } else if (response.list == null || response.list!!.isEmpty()) {
            Observable.error(UseCaseException(response.statusCode, null))
        } else {
            // The raw response body, not the parsed object, is handed to updateNodes. The Boolean
            // it emits is passed to mapNodesResponse.
            FalconManager.getInstance().updateNodes(response.apiResultBody, true)
                .map { mapNodesResponse(response, it) }
        }
    }

    /**
     * The updated flag does not affect the result, so ApiResponseResult wraps the response
     * whatever updateNodes reported.
     */
    private fun mapNodesResponse(response: LineResponse, updated: Boolean): ApiResponseResult {
        return ApiResponseResult(response)
    }

    companion object {
        private var instance: ApiUseCase? = null

        /**
         * The instance is created lazily. The second null check inside the lock on the class
         * object stops two threads that both saw null from each creating one.
         */
        fun getInstance(): ApiUseCase {
            if (instance == null) {
                synchronized(ApiUseCase::class.java) {
                    if (instance == null) {
                        instance = ApiUseCase()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Holds everything needed for one API call. accept runs for each IxbeVan the observable emits,
     * and each run sends the request again with the same emitter.
     */
    internal class IxbeVanConsumer(private val uri: String, private val method: String, private val requestBody: String, private val bodyBytes: ByteArray?,
                                       private val apiName: String, private val emitter: ObservableEmitter<Any>,
                                       private val showNetworkFailureDialog: Boolean, private val saveAccountInfo: Boolean) : Consumer<IxbeVan> {

        override fun accept(ixbeVan: IxbeVan) {
            sendRequest(ixbeVan)
        }

        /**
         * The host string comes from the resource template formatted with the uri. The metric is
         * started here and stopped in ApiResultCallback, or set to 500 and stopped there when the
         * result is null.
         */
        private fun sendRequest(ixbeVan: IxbeVan) {
            // Firebase Performance: Create HTTP metric.
            val host = String.format(ADFreeBaseApplication.INSTANCE.getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE), uri)
            val metric =
                Firebase.performance.newHttpMetric(
                    host,
                    HttpMethodMapper.normalizeMethod(method)
                )
            metric.start()
            // The country attribute is added only when a country is returned, upper-cased with the
            // device's default locale.
            val country = DynamicConfigManager.getInstance().getCurrentCountry("-")
            if (country != null) {
                metric.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
            }

            // A null return means no request was made, and the stream then fails at once with
            // UseCaseException(-10).
            val req = ixbeVan.callAPI(
                requestBody, bodyBytes,
                ApiResultCallback(
                    metric,
                    apiName,
                    uri,
                    method,
                    emitter,
                    showNetworkFailureDialog,
                    saveAccountInfo
                )
            )
            if (req == null) {
                val message = "IxbeVanTools call api:[failed][$apiName][$uri][$method] req is null"
                AppLog.logInfo("IxbeVanTools", message)
                LogFileWriter.appendLog(message)
                emitter.onError(UseCaseException(-10, null))
                emitter.onComplete()
            }
        }

        /**
         * Turns one ApiResult into exactly one terminal outcome on the shared emitter. It finishes
         * the Firebase metric before it emits anything.
         */
        private class ApiResultCallback internal constructor(
            private val metric: HttpMetric,
            private val apiName: String,
            private val uri: String,
            private val method: String,
            private val emitter: ObservableEmitter<Any>,
            private val showNetworkFailureDialog: Boolean,
            private val saveAccountInfo: Boolean
        ) : AsyncCallback {

            @Suppress("DEPRECATION")
            override fun callback(result: ApiResult?) {
                // 记录网络类型到 Firebase Performance metric
                metric.putAttribute("Connection", ProxyServiceManager.getInstance().vpnStatusInfo.statusLogic.apiName )
                // A null result is treated as a server error with code -10. It returns before any
                // parsing, logging or result.destroy.
                if (result == null) {
                    metric.setHttpResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR)
                    metric.stop()
                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                    return
                }

                val monitor = result.monitorInfo
                val apiCode = result.code.toInt()
                val body = result.body
                val error = result.error

                var response: BaseResponse? = null
                // A null or empty body is replaced by "{}", so Gson still builds a LineResponse
                // with default fields. The response is therefore null only when parsing throws.
                val data = if (Strings.isNullOrEmpty(body)) "{}" else body
                if (!Strings.isNullOrEmpty(data) && data != null) {
                    try {
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation()
                        response = gsonBuilder.create().fromJson(
                            data,
                            LineResponse::class.java
                        )
                    } catch (e: Exception) {
                        response = null
                        LogFileWriter.appendLog("APIResponse parse error: data=$body", e)
                    }
                }

                // The transport code, error text and raw body are copied into the parsed object.
                // handleNodesResponse later checks apiResultCode, and updateNodes receives
                // apiResultBody.
                if (response != null) {
                    response.apiResultCode = apiCode
                    response.apiResultError = error
                    response.apiResultBody = body
                }

                // When the monitor info parses, an empty result posts ApiMonitorInfoResultNull on
                // the EventBus and is recorded on the metric as "<not set>". The scan's scanIP and
                // scanHost values are recorded as the request and response payload sizes.
                val monitorInfo = ApiMonitorInfo.parse(monitor)
                if (monitorInfo != null) {
                    if (Strings.isNullOrEmpty(monitorInfo.result)) {
                        EventBus.getDefault().post(
                            ApiMonitorInfoResultNull(monitor)
                        )
                    }
                    monitorInfo.report()
                    metric.putAttribute("Result", if (Strings.isNullOrEmpty(monitorInfo.result)) "<not set>" else monitorInfo.result)
                    metric.setRequestPayloadSize(monitorInfo.scan.scanIP)
                    metric.setResponsePayloadSize(monitorInfo.scan.scanHost)
                }

                // Firebase Performance: Set response details.
                metric.setResponseContentType("application/json")
                // The metric code depends only on isSuccessful (200 or 500), not on the numeric
                // apiCode.
                metric.setHttpResponseCode(if (result.isSuccessful) HttpURLConnection.HTTP_OK else HttpURLConnection.HTTP_INTERNAL_ERROR)
                UserPropertyTracker.stopMetricTrace(metric)
                
                if (response != null) {
                    // Every parsed response is passed on, whether the call succeeded or failed.
                    AccountGidRidChanged.handleApiResponse(response)
                }
                // On success the parsed response is emitted. If parsing failed, the stream errors
                // with apiCode as both codes and an empty message.
                if (result.isSuccessful) {
                    var message = "IxbeVanTools call api:[success][$apiName][$uri][$method] $error $apiCode"
                    if (response !is ImageDialogResponse) {
                        message += " body:$body"
                    }
                    AppLog.logInfo("IxbeVanTools", message)
                    LogFileWriter.appendLog(message)
                    if (response != null) {
                        emitter.onNext(response)
                        emitter.onComplete()
                    } else {
                        emitter.onError(APIResponseException(apiCode, null, apiCode, ""))
                        emitter.onComplete()
                    }
                } else {
                    val message = "IxbeVanTools call api:[failed][$apiName][$uri][$method] $error $apiCode body:$body"
                    AppLog.logInfo("IxbeVanTools", message)
                    LogFileWriter.appendLog(message)

                    // The default message is the toast_error_api string formatted with apiCode. It
                    // is used by the private and server branches when the response has no
                    // errorMessage, and by the final fallback branch.
                    var msg = String.format(ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api), apiCode)
                    // Error text is matched case-insensitively in a fixed order and the first
                    // match wins. For example, "Private server error" contains both "private" and
                    // "server" but yields -14 from this branch.
                    if (error.contains("private", true)) {
                        if (response?.errorMessage?.let { !TextUtils.isEmpty(it) } == true) {
                            msg = response?.errorMessage!!
                        }
                        emitter.onError(APIResponseException(apiCode, response?.statusCode, -14, msg))
                        emitter.onComplete()

                    } else if (error.contains("server", true)) {
                        if (response?.errorMessage?.let { !TextUtils.isEmpty(it) } == true) {
                            msg = response?.errorMessage!!
                        }
                        emitter.onError(
                            APIResponseException(
                                apiCode,
                                response?.statusCode,
                                -13,
                                msg
                            )
                        )
                        emitter.onComplete()

                    } else if (error.contains("network", true)) {
                        // The true argument marks the exception for the environment-check dialog.
                        // Requests built by buildNodesRequest pass false, so they take the -12
                        // toast path.
                        if (showNetworkFailureDialog) {
                            emitter.onError(APIResponseException(apiCode, response?.statusCode, -15, ADFreeBaseApplication.INSTANCE.getString(R.string.dialog_desc_check_env),
                                true))
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(apiCode, response?.statusCode, -12, ADFreeBaseApplication.INSTANCE.getString(R.string.toast_net_error)))
                            emitter.onComplete()
                        }

                    } else if (error.contains("changed", true)) {
                        // When the account ids have changed, the new gid and rid are
                        // saved before the error is emitted, but only if saveAccountInfo was
                        // requested. Without a parsed response nothing is saved and -10 is
                        // reported.
                        if (response != null) {
                            if (saveAccountInfo) {
                                val accountInfo = AccountInfo()
                                accountInfo.gearId = response.gid
                                accountInfo.regId = response.rid
                                AccountCache.getInstance().mergeAccount(accountInfo)
                            }
                            emitter.onError(RidNotMatchException(apiCode, response.statusCode, response.statusCode ?: -11))
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(apiCode, null, -10, null))
                            emitter.onComplete()
                        }

                    } else if (error.contains("params", true)) {
                        if (response != null) {
                            emitter.onError(APIResponseException(apiCode, response.statusCode, response.statusCode ?: -11, response.errorMessage))
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(apiCode, null, -10, null))
                            emitter.onComplete()
                        }

                    } else if (error.contains("upgrade", true)) {
                        // An APIUpgradeException is raised only when the response carries
                        // upgradeInfo. Otherwise the error is an APIResponseException with -10.
                        if (response?.upgradeInfo != null) {
                            emitter.onError(APIUpgradeException(apiCode, response?.statusCode, response?.upgradeInfo!!))
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(apiCode, response?.statusCode, -10, null))
                            emitter.onComplete()
                        }

                    } else if (error.contains("unknown", true)) {
                        // Unknown errors reuse -15 but without the dialog flag, and use the
                        // generic have_unkonw_error text.
                        emitter.onError(APIResponseException(
                            apiCode,
                            response?.statusCode,
                            -15,
                            ADFreeBaseApplication.INSTANCE.getString(R.string.have_unkonw_error)
                        ))
                        emitter.onComplete()
                    } else {
                        // Any unmatched error text reports apiCode as the code and uses the
                        // default formatted message.
                        emitter.onError(APIResponseException(apiCode, response?.statusCode, apiCode, msg))
                        emitter.onComplete()
                    }
                }

                // The result is released only after the emitter has been given its outcome and all
                // its fields have been read.
                result.destroy()
            }
        }

    }

    /**
     * Forwards failures of the IxbeVan source into the request's emitter, so execute fails instead
     * of waiting for a callback that will not come.
     */
    internal class ApiErrorHandler(private val emitter: ObservableEmitter<Any>) : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            fail(error)
        }

        private fun fail(error: Throwable) {
            emitter.onError(error)
            emitter.onComplete()
        }

    }
}

/*
 * Keeps the node list response as Gson JSON under one key, writing only fields marked @Expose.
 * saveNodeList writes at once on the caller's thread. observeNodeList reads the response back
 * inside an Observable that runs on the io scheduler once subscribed. A read succeeds only when
 * the parsed list has at least one entry.
 */
package u.h.a.a.p.y.cache

import app.account.domain.ApiResponseResult
import app.account.domain.LoadLineRequestValue
import app.api.model.LineResponse
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.gson.GsonBuilder

class NodeListCache {

    fun observeNodeList(requestValue: LoadLineRequestValue): Observable<ApiResponseResult> =
        Observable.create(::loadNodeList).subscribeOn(Schedulers.io())


    fun saveNodeList(apiLineResponse: LineResponse) {
        val data = GsonBuilder().also { it.excludeFieldsWithoutExposeAnnotation() }.create().toJson(apiLineResponse)
        ADFreeBaseApplication.MK.encode(JSON_NODE_LIST, data)
    }

    companion object {

        private const val JSON_NODE_LIST = "NodeListDataV2"
        private var instance: NodeListCache? = null

        /**
         * A missing key, text that LineResponse.parse rejects, a null list and an empty list all
         * end in the same UseCaseException, so subscribers cannot tell them apart. Example: a
         * stored response whose list has 0 entries gives size 0, so the error branch runs even
         * though data exists.
         */
        internal fun loadNodeList(e: ObservableEmitter<ApiResponseResult>) {
            val data = ADFreeBaseApplication.MK.decodeString(JSON_NODE_LIST)
            val lineResponse = data?.let { LineResponse.parse(it) }
            if (lineResponse?.list != null && lineResponse.list?.size ?: 0 != 0) {
                e.onNext(ApiResponseResult(lineResponse))
                e.onComplete()
            } else {
                e.onError(UseCaseException(-50, "Not Found node list data from local cache"))
                e.onComplete()
            }
        }

        fun getInstance(): NodeListCache {
            if (instance == null) {
                synchronized(NodeListCache::class.java) {
                    if (instance == null) {
                        instance = NodeListCache()
                    }
                }
            }
            return instance!!
        }
    }
}

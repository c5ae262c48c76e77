/*
 * Keeps the notify response as Gson JSON under JSON_NOTIFY, and the read notice ids as a separate
 * string set under NOTIFY_READ_MARK, both through ADFreeBaseApplication.MK. saveNotifyData and the
 * read-mark methods run at once on the caller's thread. observeNotifyData decodes inside an
 * Observable on the io scheduler once subscribed. The two keys are independent, so saving a new
 * notify response leaves the read ids untouched and ids marked earlier stay marked.
 */
package u.h.a.a.p.y.cache

import app.account.domain.GetNotifyDataRequestValue
import app.account.domain.NotifyListData
import app.api.model.NotifyResponse
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.gson.GsonBuilder

/**
 * Local cache for the notify list and for the set of notice ids already read.
 */
class NotifyCache {

    fun observeNotifyData(requestValue: GetNotifyDataRequestValue): Observable<NotifyListData> =
        Observable.create(::loadNotifyData).subscribeOn(Schedulers.io())

    fun saveNotifyData(apiNotifyResponse: NotifyResponse) {
        ADFreeBaseApplication.MK.encode(JSON_NOTIFY, GsonBuilder().also { it.excludeFieldsWithoutExposeAnnotation() }.create().toJson(apiNotifyResponse))
    }

    /**
     * Adding an id that is already marked leaves the set unchanged, so repeat calls are
     * harmless.
     */
    fun markNotifyRead(noticeId: String) {
        // A missing set starts as an empty HashSet. The full set, not just the new id, is passed
        // back to encode each time.
        val readNotifies = ADFreeBaseApplication.MK.decodeStringSet(NOTIFY_READ_MARK) ?: HashSet()
        readNotifies.add(noticeId)
        ADFreeBaseApplication.MK.encode(NOTIFY_READ_MARK, readNotifies)
    }

    /**
     * Returns null until the first id has been marked.
     */
    fun getReadNotifies(): MutableSet<String>? {
        return ADFreeBaseApplication.MK.decodeStringSet(NOTIFY_READ_MARK)
    }

    companion object {

        private const val JSON_NOTIFY = "NotifyDataV2"
        private const val NOTIFY_READ_MARK = "NotifyMarkRead"
        private var instance: NotifyCache? = null

        /**
         * NotifyResponse.parse receives the raw text, which may be null when the key was never
         * written. Any null result ends in a UseCaseException rather than an empty list.
         */
        internal fun loadNotifyData(e: ObservableEmitter<NotifyListData>) {
            val data: String? = ADFreeBaseApplication.MK.decodeString(JSON_NOTIFY)
            val notifyResponse = NotifyResponse.parse(data)
            if (notifyResponse != null) {
                e.onNext(NotifyListData(notifyResponse))
                e.onComplete()
            } else {
                e.onError(UseCaseException(-50, "Not Found Notify Data data from local cache"))
                e.onComplete()
            }
        }

        fun getInstance(): NotifyCache {
            if (instance == null) {
                synchronized(NotifyCache::class.java) {
                    if (instance == null) {
                        instance = NotifyCache()
                    }
                }
            }
            return instance!!
        }
    }
}

/*
 * Builds the notice list for display. On subscription it asks NotifyDataRepository for notify data
 * on an IO thread, marks each non-null notice read or unread against the repository's saved read
 * ids, and emits one NotifyListResult on the main thread. The result holds the notices, how many
 * are still unread, the first urgent notice, and the dialog taken unchanged from the response.
 * forceRefresh is only passed on to the repository request. The stream ends after one value or
 * with the repository's error, and the three private hooks are empty.
 */
package app.account.usecase

import app.account.domain.GetNotifyDataRequestValue
import app.account.domain.NotifyDataRepository
import app.account.domain.NotifyListData
import app.api.model.DialogResponse
import app.api.model.NotifyResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Use case for fetching the notification data (notices and dialog) to display.
 *
 * This use case fetches the data from the [NotifyDataRepository].
 */
class GetNotifyListUseCase(private val notifyDataRepository: NotifyDataRepository) {

    class NotifyListRequest(val forceRefresh: Boolean)
    class NotifyListResult(val urgentNotify: NotifyResponse.Notify?, val unreadCount: Int,
                           val notices: List<NotifyResponse.Notify>?, val dialog: DialogResponse.DialogInfo?)

    /**
     * Nothing runs until subscription. The create block then runs on Schedulers.io(), while
     * doOnNext and doOnError come after observeOn and so run on the main thread.
     */
    fun execute(requestValue: NotifyListRequest): Observable<NotifyListResult> {
        return Observable.create<NotifyListResult> { fetchNotifyList(requestValue, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onFetchSubscribed(it) }
            .doOnNext { onFetchEmitted(it) }
            .doOnError { onFetchFailed(it) }
    }

    private fun fetchNotifyList(requestValue: NotifyListRequest,
                                emitter: ObservableEmitter<NotifyListResult>) {
        notifyDataRepository.getNotifyData(GetNotifyDataRequestValue(requestValue.forceRefresh))
            .subscribe(
                { result -> onNotifyListLoaded(result, emitter) },
                { error -> onNotifyListError(error, emitter) })
    }

    private fun onNotifyListLoaded(result: NotifyListData,
                                   emitter: ObservableEmitter<NotifyListResult>) {
        val list = result.response
        val notices = list.notifies?.filterNotNull()
        val readIds = notifyDataRepository.getReadNotifies()

        // Mark notices whose id has been saved as read.
        notices?.forEach {
            // A null read-id set leaves every notice unread. Example: notices with ids 1, 2 and 3
            // and read ids {2} get hasRead false, true, false, which gives an unread count of 2.
            it.hasRead = readIds?.contains(it.notice_id) ?: false
        }
        val unreadNotices = notices?.filter { !it.hasRead }
        // The urgent notice is picked from all notices, read ones included, so a notice already
        // read can still be returned here.
        val urgentNotify = notices?.firstOrNull { it.isUrgency }
        emitter.onNext(NotifyListResult(
            urgentNotify,
            unreadNotices?.size ?: 0,
            notices,
            list.dialog))
        emitter.onComplete()
    }

    private fun onNotifyListError(throwable: Throwable,
                                  emitter: ObservableEmitter<NotifyListResult>) {
        emitter.onError(throwable)
        emitter.onComplete()
    }

    // Hook methods for the stream.
    private fun onFetchSubscribed(it: Disposable?) {
    }

    private fun onFetchEmitted(it: NotifyListResult) {
    }

    private fun onFetchFailed(it: Throwable) {
    }
}

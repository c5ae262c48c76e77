/*
 * Marks a notice as read and reports how many notices remain unread. On subscription, on an IO
 * thread, it saves the id through NotifyDataRepository.markNotifyRead. It then runs the
 * GetNotifyListUseCase held by ServiceLocator without a forced refresh and emits that result's
 * unreadCount as SetNotifyResult.count. Errors from the list use case are forwarded unchanged. The
 * private hooks are empty.
 */
package app.account.usecase

import app.account.domain.NotifyDataRepository
import app.core.ServiceLocator
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Use case for saving a notification id as read and returning the updated unread count.
 *
 * The count is taken from [GetNotifyListUseCase].
 */
class SetNotifyIdUseCase(private val notifyDataRepository: NotifyDataRepository) {

    class SetNotifyRequest(val notifyId: String?)
    class SetNotifyResult(val count: Int?)

    fun execute(requestValue: SetNotifyRequest): Observable<SetNotifyResult> {
        return Observable.create<SetNotifyResult> { saveNotifyId( requestValue, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed(it) }
            .doOnNext { onEmitted(it) }
            .doOnError { onFailed(it) }
    }

    private fun saveNotifyId(requestValue: SetNotifyRequest,
                             emitter: ObservableEmitter<SetNotifyResult>) {
        // A null id saves nothing, and the stream completes without a value.
        requestValue.notifyId?.let {
            // The id is saved before the list is recounted, so the recount reads the repository's
            // read ids only after this id has been stored.
            notifyDataRepository.markNotifyRead(it)
            // The nested use case already delivers on the main thread, so onNotifyIdSaved and
            // onSaveFailed run there.
            ServiceLocator.getInstance().getNotifyListUseCase
                .execute(GetNotifyListUseCase.NotifyListRequest(false))
                .subscribe(
                    { responseValue -> onNotifyIdSaved(responseValue, emitter) },
                    { error -> onSaveFailed(error, emitter) })
        } ?: emitter.onComplete()
    }

    private fun onNotifyIdSaved(responseValue: GetNotifyListUseCase.NotifyListResult,
                                emitter: ObservableEmitter<SetNotifyResult>) {
        // This path always supplies a number. Only the null-id path, which emits no value at all,
        // leaves the caller without a count.
        emitter.onNext(SetNotifyResult(responseValue.unreadCount))
        emitter.onComplete()
    }

    private fun onSaveFailed(error: Throwable, emitter: ObservableEmitter<SetNotifyResult>) {
        emitter.onError(error)
        emitter.onComplete()
    }

    // Hook methods for the stream.
    private fun onSubscribed(it: Disposable?) {
    }

    private fun onEmitted(it: SetNotifyResult) {
    }

    private fun onFailed(it: Throwable) {
    }
}

package app.account.usecase

import app.account.domain.NotifyDataRepository
import app.core.ServiceLocator
import w.d.c0.a.b.AndroidSchedulers
import w.d.c0.b.Observable
import w.d.c0.b.ObservableEmitter
import w.d.c0.c.Disposable
import w.d.c0.h.Schedulers

/**
 * Use case for saving a notification id as read and returning the updated unread count.
 *
 * The count is taken from [GetNotifyListUseCase].
 */
class SetNotifyIdUseCase(private val notifyDataRepository: NotifyDataRepository) {

    class SetNotifyRequest(val notifyId: String?)
    class SetNotifyResult(val count: Int?)

    fun execute(requestValue: SetNotifyRequest): Observable<SetNotifyResult> {
        return Observable.d<SetNotifyResult> { saveNotifyId( requestValue, it) }
            .C(Schedulers.c())
            .x(AndroidSchedulers.b())
            .k { onSubscribed(it) }
            .j { onEmitted(it) }
            .h { onFailed(it) }
    }

    private fun saveNotifyId(requestValue: SetNotifyRequest,
                             emitter: ObservableEmitter<SetNotifyResult>) {
        // A null id emits nothing and never completes, so subscribers wait indefinitely.
        requestValue.notifyId?.let {
            // Saving before the reload ensures the returned count already excludes this id.
            notifyDataRepository.saveNumber(it)
            // The reload uses forceRefresh false, and its own main-thread delivery decides where
            // this emitter is called.
            ServiceLocator.Instance.getNotifyListUseCase()
                .execute(GetNotifyListUseCase.NotifyListRequest(false))
                .z(
                    { responseValue -> onNotifyIdSaved(responseValue, emitter) },
                    { error -> onSaveFailed(error, emitter) })
        }
    }

    private fun onNotifyIdSaved(responseValue: GetNotifyListUseCase.NotifyListResult,
                                emitter: ObservableEmitter<SetNotifyResult>) {
        // count is the unread total after saving, e.g. 3 unread notices with one saved gives 2.
        emitter.d(SetNotifyResult(responseValue.unselectedCount))
        emitter.b()
    }

    private fun onSaveFailed(error: Throwable, emitter: ObservableEmitter<SetNotifyResult>) {
        emitter.a(error)
        emitter.b()
    }

    // Hook methods for the stream.
    private fun onSubscribed(it: Disposable?) {
    }

    private fun onEmitted(it: SetNotifyResult) {
    }

    private fun onFailed(it: Throwable) {
    }
}

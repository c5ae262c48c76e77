/*
 * Wraps notice loading in an RxJava stream on the io scheduler and passes read marks through to
 * the notify cache. A cache failure re-enters getNotifyData with a remote request, whose result is
 * both cached and relayed to the original subscriber. Remote errors are passed on without trying
 * the cache. One instance is shared once it has been built through create.
 */
package app.account.domain

import app.account.api.NoticeRepository
import u.h.a.a.p.y.cache.NotifyCache
import app.api.model.NotifyResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads notices from remote or cache, chosen by the request flag; an empty cache falls back to
 * remote.
 */
class NotifyDataRepository(
        private var notifyDataRemoteDataSource: NoticeRepository,
        private var notifyDataLocalDataSource: NotifyCache
) {
    companion object {
        private var instance: NotifyDataRepository ?= null

        /**
         * Double-checked lock: later calls return the first instance and ignore their arguments.
         * The constructor is public, so only instances built here are shared.
         */
        fun create(
                notifyDataRemoteDataSource: NoticeRepository,
                notifyDataLocalDataSource: NotifyCache): NotifyDataRepository {
            if (instance == null) {
                synchronized(NotifyDataRepository::class.java) {
                    if (instance == null) {
                        instance = NotifyDataRepository(
                                notifyDataRemoteDataSource,
                                notifyDataLocalDataSource)
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * Remote results are cached before they are emitted; local reads touch the network only when the cache fails.
     */
    fun getNotifyData(
            requestValue: GetNotifyDataRequestValue): Observable<NotifyListData> {

        // Each subscription starts its own read, and completing after the first item lets at most
        // one list through.
        return Observable.create<NotifyListData> { emitter ->
            if (requestValue.isRefreshFromRemote) {
                // Load data from remote then write to local cache
                notifyDataRemoteDataSource.getNotifyData(requestValue)
                        .subscribe(
                                { data ->
                                    cacheNotifyData(data.response)
                                    emitter.onNext(data)
                                    emitter.onComplete()
                                },
                                { error ->
                                    emitter.onError(error)
                                    emitter.onComplete()
                                }
                        )
            } else {
                // Load data from local
                notifyDataLocalDataSource.observeNotifyData(requestValue)
                        .subscribe(
                                { data ->
                                    emitter.onNext(data)
                                    emitter.onComplete()
                                },
                                {
                                    // Builds a fresh request with the flag forced to true, so the
                                    // retry goes to remote and cannot loop back to the cache. Its
                                    // io-scheduled stream forwards every event to this emitter.
                                    getNotifyData(GetNotifyDataRequestValue(true)).subscribe(emitter::onNext, emitter::onError, emitter::onComplete)
                                }
                        )
            }
        }.subscribeOn(Schedulers.io())
    }
    fun markNotifyRead(noticeId: String){
        notifyDataLocalDataSource.markNotifyRead(noticeId)
    }

    /**
     * The result is nullable and is returned exactly as the cache gives it.
     */
    fun getReadNotifies(): Set<String>? {
        return notifyDataLocalDataSource.getReadNotifies()
    }

    /**
     * Called on every remote success before the data is emitted, so subscribers only see data that
     * is already cached.
     */
    fun cacheNotifyData(apiNotifyResponse: NotifyResponse) {
        notifyDataLocalDataSource.saveNotifyData(apiNotifyResponse)
    }
}

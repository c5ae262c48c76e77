/*
 * Loads line data as an RxJava stream from either the remote API or the node list cache, chosen by
 * the request flag. The two loaders call each other through one emitter. A cache failure starts a
 * remote fetch, and a 304 from the server starts one more cache read with fallback off, so the
 * chain ends after one round trip. Remote results are saved to the cache before they are emitted.
 */
package app.account.domain

import app.account.api.ApiUseCase
import u.h.a.a.p.y.cache.NodeListCache
import app.api.model.LineResponse
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.HttpURLConnection

class LineDataRepository private constructor(
    private val lineDataLocalSource: NodeListCache,
    private val lineDataRemoteSource: ApiUseCase
) {

    companion object {
        var instance: LineDataRepository? = null

        fun create(
            lineDataLocalSource: NodeListCache,
            lineDataRemoteSource: ApiUseCase
        ): LineDataRepository {
            // Double-checked lock: the sources given on the first call are kept, and later
            // arguments are ignored.
            if (instance == null) {
                synchronized(LineDataRepository::class.java) {
                    if (instance == null) {
                        instance = LineDataRepository(
                            lineDataLocalSource,
                            lineDataRemoteSource
                        )
                    }
                }
            }
            return instance!!
        }
    }

    fun loadLineData(requestValue: LoadLineRequestValue): Observable<ApiResponseResult> {
        // Nothing runs until subscription, and each subscriber starts its own load on the io
        // scheduler.
        return Observable.create<ApiResponseResult> { emitter ->
            if (requestValue.isRefreshFromRemote) {
                // Load data from remote then write to local cache
                loadFromRemote(requestValue, emitter)
            } else {
                // Load data from local, but on error, fetch from remote.
                loadFromLocal(requestValue, emitter)
            }
        }.subscribeOn(Schedulers.io())
    }

    // Write data from remote to local cache.
    fun saveLineData(apiLineResponse: LineResponse) {
        lineDataLocalSource.saveNodeList(apiLineResponse)
    }

    fun loadFromRemote(
        requestValue: LoadLineRequestValue,
        emitter: ObservableEmitter<ApiResponseResult>
    ) {
        val apiResponse = lineDataRemoteSource.execute(requestValue)
        apiResponse.subscribe(
            { data ->
                lineDataLocalSource.saveNodeList(data.response)
                emitter.onNext(data)
                // Completing after the first item means at most one result reaches the subscriber.
                emitter.onComplete()
            },
            { error ->
                if ((error as? UseCaseException)?.errorCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // Not modified: the cache is the only source left, so its failure ends the
                    // request instead of asking the server again.
                    loadFromLocal(requestValue, emitter, false)
                } else {
                    // Any error that is not a UseCaseException with code 304, such as a 500 or a
                    // network failure, is passed straight on without touching the cache.
                    emitter.onError(error)
                    emitter.onComplete()
                }
            })
    }

    /**
     * Example trace: the cache is empty and fallback is on, so remote is called. Remote answers
     * 304, so this runs again with fallback off, and that second cache error ends the stream.
     */
    fun loadFromLocal(
        requestValue: LoadLineRequestValue,
        emitter: ObservableEmitter<ApiResponseResult>,
        fallbackToRemote: Boolean = true
    ) {
        val apiResponse = lineDataLocalSource.observeNodeList(requestValue)
        apiResponse.subscribe(
            { data ->
                emitter.onNext(data)
                emitter.onComplete()
            },
            { error ->
                // Fetch from remote in server when local data source fails
                if (fallbackToRemote) loadFromRemote(requestValue, emitter) else emitter.onError(error)
            })
    }
}

/*
 * Fetches update information. On subscription it calls SettingsRepository.loadUpdateInfo on an IO
 * thread, emits one UpdateInfoResult wrapping the loaded updateInfo on the main thread, and then
 * completes. A repository error is forwarded unchanged as the stream's error. The private hooks
 * chained in execute have empty bodies and add no behaviour.
 */
package app.account.usecase

import app.account.domain.SettingsRepository
import app.account.domain.UpdateInfoData
import app.api.model.UpdateInfoResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Use case for fetching the update information.
 *
 * This use case fetches the update information from the [SettingsRepository].
 */
class GetUpdateInfoUseCase(private val settingsDataRepository: SettingsRepository) {

    class UpdateInfoRequest
    class UpdateInfoResult(val apiUpdateInfoResponse: UpdateInfoResponse)

    /**
     * requestValue is not read. UpdateInfoRequest has no fields, so every call performs the same
     * load.
     */
    fun execute(requestValue: UpdateInfoRequest): Observable<UpdateInfoResult> {
        return Observable.create<UpdateInfoResult> { fetchUpdateInfo(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed(it) }
            .doOnNext { onEmitted(it) }
            .doOnError { onFailed(it) }
    }

    private fun fetchUpdateInfo(emitter: ObservableEmitter<UpdateInfoResult>) {
        settingsDataRepository.loadUpdateInfo()
            .subscribe(
                { result -> onUpdateInfoLoaded(result, emitter) },
                { error -> onUpdateInfoError(error, emitter) })
    }

    private fun onUpdateInfoLoaded(result: UpdateInfoData,
                                   emitter: ObservableEmitter<UpdateInfoResult>) {
        // Only the updateInfo of UpdateInfoData reaches the caller. One value is emitted, and then
        // the stream completes.
        emitter.onNext(UpdateInfoResult(result.updateInfo))
        emitter.onComplete()
    }

    private fun onUpdateInfoError(error: Throwable,
                                  emitter: ObservableEmitter<UpdateInfoResult>) {
        emitter.onError(error)
        emitter.onComplete()
    }

    // Hook methods for the stream.
    private fun onSubscribed(it: Disposable?) {
    }

    private fun onEmitted(it: UpdateInfoResult) {
    }

    private fun onFailed(it: Throwable) {
    }
}

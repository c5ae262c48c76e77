package app.account.usecase

import app.account.domain.SettingsRepository
import app.account.domain.UpdateInfoData
import app.api.model.UpdateInfoResponse
import w.d.c0.a.b.AndroidSchedulers
import w.d.c0.b.Observable
import w.d.c0.b.ObservableEmitter
import w.d.c0.c.Disposable
import w.d.c0.h.Schedulers

/**
 * Use case for fetching the update information.
 *
 * This use case fetches the update information from the [SettingsRepository].
 */
class GetUpdateInfoUseCase(private val settingsDataRepository: SettingsRepository) {

    class UpdateInfoRequest
    class UpdateInfoResult(val apiUpdateInfoResponse: UpdateInfoResponse)

    fun execute(requestValue: UpdateInfoRequest): Observable<UpdateInfoResult> {
        /**
         * Fetching runs on the IO scheduler and results are delivered on the main thread; the
         * three hooks do nothing.
         */
        return Observable.d<UpdateInfoResult> { fetchUpdateInfo(it) }
            .C(Schedulers.c())
            .x(AndroidSchedulers.b())
            .k { onSubscribed(it) }
            .j { onEmitted(it) }
            .h { onFailed(it) }
    }

    private fun fetchUpdateInfo(emitter: ObservableEmitter<UpdateInfoResult>) {
        settingsDataRepository.getSettings()
            .z(
                { result -> onUpdateInfoLoaded(result, emitter) },
                { error -> onUpdateInfoError(error, emitter) })
    }

    private fun onUpdateInfoLoaded(result: UpdateInfoData,
                                   emitter: ObservableEmitter<UpdateInfoResult>) {
        // Only the update info part of the settings data is exposed.
        emitter.d(UpdateInfoResult(result.getUpdateInfo()))
        emitter.b()
    }

    private fun onUpdateInfoError(error: Throwable,
                                  emitter: ObservableEmitter<UpdateInfoResult>) {
        // Repository errors pass through unchanged, with no code mapping.
        emitter.a(error)
        emitter.b()
    }

    // Hook methods for the stream.
    private fun onSubscribed(it: Disposable?) {
    }

    private fun onEmitted(it: UpdateInfoResult) {
    }

    private fun onFailed(it: Throwable) {
    }
}

/*
 * Uploads the current log file through the repository and returns the log level and dialog from
 * the response. subscribeRefresh checks LogFileWriter's shared upload flag. If an upload is
 * running, it fails at once with a localized message; otherwise it marks an upload as begun and
 * calls fetchLogUpload with the log path. Side steps on that stream end the upload before the
 * emitter sees the result, and wrapError gives a UseCaseException with an empty message the
 * localized failure text.
 */
package app.account.usecase

import android.text.TextUtils
import app.R
import app.account.domain.AccountRepository
import app.account.domain.LogUploadResponseValue
import app.api.model.DialogResponse
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class RefreshTokenUseCase(private var accountRepository: AccountRepository) {

    class RefreshRequest(val forceRefresh: Boolean = false)

    class RefreshResponse(
        val logLevel: String?,
        val dialog: DialogResponse.DialogInfo?
    )

    fun execute(requestValue: RefreshRequest): Observable<RefreshResponse> {
        return Observable.create<RefreshResponse> { emitter ->
            subscribeRefresh(requestValue, emitter)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> onStart(disposable) }
            .doOnNext { response -> onNext(response) }
            .doOnError { throwable -> onFailure(throwable) }
    }

    private fun subscribeRefresh(
        requestValue: RefreshRequest,
        emitter: ObservableEmitter<RefreshResponse>
    ) {
        // A second call while the flag is set fails immediately rather than starting another
        // upload of the same file.
        if (LogFileWriter.isUploading()) {
            emitter.onError(Throwable(ADFreeBaseApplication.INSTANCE.resources.getString(R.string.toast_log_failed)))
            emitter.onComplete()
        } else {
            // The flag is set before the request so that the finishUpload call in onRefreshToken
            // or onRefreshFailure closes an upload this call began.
            LogFileWriter.beginUpload()
            // doOnNext and doOnError run before the subscribe callbacks, so the upload is finished
            // before the emitter emits or fails.
            accountRepository
                .fetchLogUpload(LogFileWriter.getLogFilePath())
                .doOnNext { response -> onRefreshToken(requestValue, response) }
                .doOnError { throwable -> onRefreshFailure(throwable) }
                .subscribe(
                    { onRefreshSuccess(emitter, it) },
                    { onRefreshError(emitter, this, it) })
        }
    }


    private fun onRefreshToken(
        requestValue: RefreshRequest,
        response: LogUploadResponseValue
    ) {
        // The active flag is cleared on every success; only a non-forced request also deletes
        // the uploaded log.
        LogFileWriter.finishUpload(!requestValue.forceRefresh)
    }

    /**
     * A failed upload passes false whatever forceRefresh was.
     */
    private fun onRefreshFailure(throwable: Throwable) {
        LogFileWriter.finishUpload(false)
    }

    private fun onRefreshSuccess(
        emitter: ObservableEmitter<RefreshResponse>,
        response: LogUploadResponseValue
    ) {
        emitter.onNext(RefreshResponse(response.logLevel, response.apiDialogInfo))
        emitter.onComplete()
    }

    private fun onRefreshError(
        emitter: ObservableEmitter<RefreshResponse>,
        refreshTokenUseCase: RefreshTokenUseCase,
        throwable: Throwable
    ) {
        emitter.onError(refreshTokenUseCase.wrapError(throwable))
        emitter.onComplete()
    }


    /**
     * Only a UseCaseException with an empty or null message is replaced, and its error code is
     * kept: UseCaseException(code, "") becomes UseCaseException(code, the toast_log_failed text).
     * Any other Throwable is returned as is.
     */
    fun wrapError(error: Throwable): Throwable {
        var throwable = error
        if (throwable is UseCaseException && TextUtils.isEmpty(throwable.message)) {
            throwable = UseCaseException(
                throwable.errorCode,
                if (TextUtils.isEmpty(throwable.message))
                    ADFreeBaseApplication.INSTANCE.resources.getString(R.string.toast_log_failed)
                else
                    throwable.message
            )
        }
        return throwable
    }

    private fun onStart(disposable: Disposable) {
    }

    private fun onNext(response: RefreshResponse) {
    }

    private fun onFailure(throwable: Throwable) {
    }
}

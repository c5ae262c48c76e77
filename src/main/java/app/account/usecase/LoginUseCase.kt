/*
 * Registers this device through the account repository and reports the outcome as one
 * LoginResponse. execute runs subscribeLogin on the IO scheduler, which gathers the device values
 * and calls register. onLoginSuccess maps the repository result, completes and then appends a log
 * line, while onLoginError forwards the failure. On the main thread, errors pass through onFailure
 * and then showSimulatorDialog, which tracks an analytics event for a BaseException with code 37.
 */
package app.account.usecase

import app.account.domain.AccountRepository
import app.account.domain.LoginResponseValue
import app.api.model.DialogResponse
import app.support.DeviceInfo
import app.support.LogFileWriter
import app.support.SecurityChecks
import app.vpn.analytics.EventParams
import app.vpn.analytics.trackEvent
import com.valtavo.logic.core.bean.exception.BaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class LoginUseCase(private val accountRepository: AccountRepository) {

    class LoginRequest
    /**
     * Its constructor arguments are plain parameters, not properties, so subscribers receive the
     * object but cannot read the status code, tip or dialog from it.
     */
    class LoginResponse(statusCode: Int, loginTip: String, dialog: DialogResponse.DialogInfo?)

    fun execute(requestValue: LoginRequest): Observable<LoginResponse> {
        return Observable.create<LoginResponse> { emitter -> subscribeLogin(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart(it) }
            .doOnNext { onNext(it) }
            .doOnNext { onFinish(it) }
            .doOnError { onFailure(it) }
            .doOnError { showSimulatorDialog(it) }
    }

    private fun subscribeLogin(emitter: ObservableEmitter<LoginResponse>) {
        // The Bluetooth device name is passed as the alias argument of register.
        val alias = DeviceInfo.getBluetoothName()
        // register takes the rooted state as an integer: 1 when the check reports root and 0
        // otherwise.
        val isRooted = if (SecurityChecks.isDeviceRooted()) 1 else 0
        val androidId = DeviceInfo.getAndroidId()

        accountRepository.register(alias, isRooted, androidId)
            .subscribe(
                { response -> onLoginSuccess(emitter, response) },
                { error -> onLoginError(emitter, error) }
            )
    }

    private fun onLoginSuccess(
        emitter: ObservableEmitter<LoginResponse>,
        response: LoginResponseValue
    ) {
        emitter.onNext(
            LoginResponse(
                response.statusCode,
                response.loginTip,
                response.apiAccountResponse?.dialog
            )
        )
        emitter.onComplete()
        // The log line is written only on success, and only after the stream has already
        // completed.
        LogFileWriter.appendLog("Login Success")
    }

    private fun onLoginError(emitter: ObservableEmitter<LoginResponse>, throwable: Throwable) {
        emitter.onError(throwable)
        emitter.onComplete()
    }

    private fun showSimulatorDialog(error: Throwable) {
        (error as? BaseException)?.let { exception ->
            if (exception.errorCode == 37) {
                // Errors that are not a BaseException, or that carry any other code, are ignored
                // here and still reach the subscriber unchanged.
                EventParams().trackEvent(3, "DLG_Register_Simulator")
            }
        }
    }

    private fun onStart(disposable: Disposable) {
    }

    private fun onNext(response: LoginResponse) {
    }

    private fun onFinish(response: LoginResponse) {
    }

    private fun onFailure(throwable: Throwable) {
    }
}

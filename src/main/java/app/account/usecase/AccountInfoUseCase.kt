/*
 * Loads account data from the repository on an IO thread and delivers one AccountInfoResponse on
 * the main thread. execute wraps subscribeAccountInfo in Observable.create, which subscribes to
 * loadAccount and hands its result or error to onAccountInfo or onAccountError. The first builds
 * the response and completes, and the second forwards the error. The onStart, onNext and onFailure
 * hooks run on the main thread and are empty.
 */
package app.account.usecase

import app.account.domain.AccountRepository
import app.account.domain.LoadAccountRequestValue
import app.account.domain.LoadAccountResponseValue
import app.api.model.AccountInfo
import app.api.model.DialogResponse
import app.api.model.UserInfoResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AccountInfoUseCase (var accountRepository: AccountRepository) {

    /**
     * forceRefresh is copied unchanged into the LoadAccountRequestValue sent to the repository.
     */
    class AccountInfoRequest(var forceRefresh : Boolean)
    /**
     * Only logLevel and account are kept; forceRefresh, dialogImage and dialog are dropped after
     * construction.
     */
    class AccountInfoResponse(forceRefresh : Boolean, logLevel: String?, dialogImage: String?, dialog: DialogResponse.DialogInfo?, account: AccountInfo) {
        val logLevel: String?
        val account: AccountInfo = account

        init {
            this.logLevel = logLevel
        }
    }


    /**
     * Nothing runs until subscription, and each subscriber triggers its own loadAccount call
     * because the work sits inside Observable.create.
     */
    fun execute(requestValue: AccountInfoRequest): Observable<AccountInfoResponse> {
        return Observable.create<AccountInfoResponse> {
            subscribeAccountInfo(requestValue, it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart(it) }
            .doOnNext { onNext(it) }
            .doOnError { onFailure(it) }
    }

    private fun subscribeAccountInfo(requestValue: AccountInfoRequest, emitter: ObservableEmitter<AccountInfoResponse>) {
        accountRepository.loadAccount(LoadAccountRequestValue(requestValue.forceRefresh))
            .subscribe(
                { onAccountInfo(emitter, requestValue,  it) },
                { onAccountError(emitter, it) }
            )
    }


    private fun onAccountInfo(
        emitter: ObservableEmitter<AccountInfoResponse>,
        requestValue : AccountInfoRequest,
        response: LoadAccountResponseValue
    ) {
        // apiAccountResponse may be null; then logLevel, dialogImage and dialog are all null, but
        // the account still comes from the repository result.
        val apiAccountResponse: UserInfoResponse? = response.apiAccountResponse
        emitter.onNext(
            AccountInfoResponse(requestValue.forceRefresh, apiAccountResponse?.logLevel, apiAccountResponse?.dialogImage,  apiAccountResponse?.dialog, response.account)
        )
        // Completing right after the single item makes each execute call a one-item stream.
        emitter.onComplete()
    }


    private fun onAccountError(
        emitter: ObservableEmitter<AccountInfoResponse>,
        throwable: Throwable
    ) {
        emitter.onError(throwable)
        emitter.onComplete()
    }

    private fun onStart(disposable: Disposable) {
    }

    private fun onNext(response: AccountInfoResponse) {
    }

    private fun onFailure(throwable: Throwable) {
    }

}

package app.account.domain

import android.content.pm.PackageManager
import app.account.api.AccountApi
import app.account.usecase.ShellLogUploadUseCase
import app.api.model.AccountInfo
import app.core.ServiceLocator
import app.support.LogFileWriter
import u.h.a.a.p.y.cache.AccountCache
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Serves the account from the local cache or the remote API. Every account the server returns
 * (login or device update) is written to the cache before it is emitted.
 */
class AccountRepository private constructor(
    private val accountDataLocalSource: AccountCache,
    private val accountDataRemoteSource: AccountApi
) {

    companion object {
        private var instance: AccountRepository? = null

        fun getInstance(
            accountDataLocalSource: AccountCache,
            accountDataRemoteSource: AccountApi
        ): AccountRepository {
            // Double-checked creation: later calls return the first instance and ignore their
            // arguments.
            if (instance == null) {
                synchronized(AccountRepository::class.java) {
                    if (instance == null) {
                        instance = AccountRepository(accountDataLocalSource, accountDataRemoteSource)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Remote when the request asks for it; otherwise the cache, falling back to remote when the
     * cache has no account.
     */
    fun loadAccount(requestValue: LoadAccountRequestValue): Observable<LoadAccountResponseValue> {
        // The choice between cache and remote is made for each subscription, on the io scheduler.
        return Observable.create<LoadAccountResponseValue> { emitter ->
            if (requestValue.isRefreshFromRemote) {
                loadFromRemote(requestValue, emitter)
            } else {
                loadFromLocal(requestValue, emitter)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Registers the device; the account of the answer is cached.
     */
    fun register(alias: String, root: Int, androidId: String): Observable<LoginResponseValue> {
        return accountDataRemoteSource.login(alias, root, androidId)
            .doOnNext { value -> value.apiAccountResponse?.checkApps?.let { accountDataLocalSource.saveThirdAppList(it) } }
            .doOnNext { value -> value.apiAccountResponse?.autoLog?.let { saveAutoLogNames(it) } }
            .flatMap { value -> saveAccount(value.account).map { value } }
    }

    /**
     * Uploads the log file at path.
     */
    fun fetchLogUpload(path: String): Observable<LogUploadResponseValue> {
        return accountDataRemoteSource.uploadLog(path)
    }

    private fun loadFromRemote(
        requestValue: LoadAccountRequestValue,
        emitter: ObservableEmitter<LoadAccountResponseValue>
    ) {
        // Without an explicit list, the device reports which of the server's check apps it has.
        val request = if (requestValue.paths == null) requestValue.copy(paths = installedCheckApps()) else requestValue
        // Check apps and auto-log names are stored first, and the response is emitted only after
        // the account write has ended, failed writes included. installedCheckApps reads the check
        // app list saved here on the next remote load.
        accountDataRemoteSource.loadAccount(request)
            .doOnNext { value -> value.apiAccountResponse?.checkApps?.let { accountDataLocalSource.saveThirdAppList(it) } }
            .doOnNext { value -> value.apiAccountResponse?.autoLog?.let { saveAutoLogNames(it) } }
            .flatMap { value -> saveAccount(value.account).map { value } }
            .subscribe(
                { data ->
                    emitter.onNext(data)
                    emitter.onComplete()
                },
                { error -> emitter.onError(error) })
    }

    private fun loadFromLocal(
        requestValue: LoadAccountRequestValue,
        emitter: ObservableEmitter<LoadAccountResponseValue>
    ) {
        // Any cache error, not only a missing account, falls back to a remote load.
        accountDataLocalSource.observeAccount(requestValue)
            .subscribe(
                { data ->
                    emitter.onNext(data)
                    // Each load gives one account: completing here means later cache emissions are
                    // not forwarded.
                    emitter.onComplete()
                },
                { loadFromRemote(requestValue, emitter) })
    }

    /**
     * The log names the server asks to upload by itself (e.g. "shell_log"), read by
     * ShellLogUploadUseCase from "auto_log_id". When the shell log is asked for, the main process
     * starts its upload.
     */
    private fun saveAutoLogNames(names: List<String>) {
        // Only answers that carry autoLog overwrite this; an answer without it keeps the previous
        // names.
        ADFreeBaseApplication.MK.encode("auto_log_id", names.joinToString(","))
        // Other processes store the names but never start the upload.
        if (names.contains("shell_log") && ADFreeBaseApplication.INSTANCE.isMainProcess) {
            LogFileWriter.appendLog("ShellLogUpload start: auto_log=$names")
            // The subscription is not kept, and an upload error is only logged.
            ServiceLocator.getInstance().shellLogUploadUseCase.execute(ShellLogUploadUseCase.LogUploadRequest())
                .subscribe({ }, { error -> LogFileWriter.appendLog("ShellLogUpload failed", error) })
        }
    }

    /**
     * A failed cache write is logged by the cache and does not fail the load.
     */
    private fun saveAccount(account: AccountInfo): Observable<Any> {
        // The emitted item only signals that the write has ended; callers map it back to their own
        // response.
        return accountDataLocalSource.updateAccount(account)
            .map<Any> { it }
            .onErrorReturnItem(account)
    }

    /**
     * Names of the check apps (from the last account answer) installed on this device; null when
     * the server gave none.
     */
    private fun installedCheckApps(): List<String>? {
        val apps = accountDataLocalSource.getThirdAppList()
        // Null rather than an empty list, so the request leaves the "apps" list out instead of
        // sending none.
        if (apps.isEmpty()) {
            return null
        }
        val pm = ADFreeBaseApplication.INSTANCE.packageManager
        return apps.filter {
            try {
                // Throws NameNotFoundException when the package is not installed; flags 0 asks for
                // no extra data.
                pm.getPackageInfo(it.appPackage, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }.map { it.app }
    }
}

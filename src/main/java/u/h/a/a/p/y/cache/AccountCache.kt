/*
 * Reads and writes the account, the third-app list and ad configs as JSON text through
 * ADFreeBaseApplication.MK, each under its own string key. Account reads and the updateAccount
 * write are wrapped in Observables that run on the RxJava io scheduler and do nothing until a
 * caller subscribes. mergeAccount, the third-app methods and saveAdsConfig run at once on the
 * calling thread. Only updateAccount posts ON_ACCOUNT_CHANGED on the default EventBus after
 * writing. The class is reached through getInstance and holds no state besides that instance.
 */
package u.h.a.a.p.y.cache

import app.account.domain.LoadAccountRequestValue
import app.account.domain.LoadAccountResponseValue
import app.ads.config.AdsConfig
import app.api.model.AccountInfo
import app.api.model.UserInfoResponse
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.support.LogFileWriter
import com.google.gson.reflect.TypeToken
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import org.greenrobot.eventbus.EventBus
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.common.base.Strings
import com.google.gson.GsonBuilder

class AccountCache {

    /**
     * Builds a cold Observable: once subscribed, saveAccount runs on an io thread, emits the same
     * account and completes. An exception thrown while saving is passed to logUpdateError before
     * it reaches the subscriber.
     */
    fun updateAccount(account: AccountInfo): Observable<AccountInfo> {
        return Observable.create<AccountInfo> { e ->
            saveAccount(account, e)
        }.subscribeOn(Schedulers.io())
            .doOnError { logUpdateError(it) }
    }

    /**
     * Copies only gearId and regId onto the account already stored and writes it back, so its
     * other fields survive. When nothing decodable is stored, the whole given account is written.
     * Unlike updateAccount, it runs synchronously and posts no ON_ACCOUNT_CHANGED event.
     */
    fun mergeAccount(account: AccountInfo) {
        val oldAccount = AccountInfo.parse(ADFreeBaseApplication.MK.decodeString(JSON_ACCOUNT))
        if (oldAccount != null) {
            oldAccount.gearId = account.gearId
            oldAccount.regId = account.regId
            ADFreeBaseApplication.MK.encode(JSON_ACCOUNT, oldAccount.toJson())
        } else {
            ADFreeBaseApplication.MK.encode(JSON_ACCOUNT, account.toJson())
        }
    }

    /**
     * Emits whatever subscribeAccount decodes from the JSON_ACCOUNT key, with the decoding done on
     * an io thread.
     */
    fun observeAccount(requestValue: LoadAccountRequestValue): Observable<LoadAccountResponseValue> =
        Observable.create(::subscribeAccount).subscribeOn(Schedulers.io())


    /**
     * Returns an empty list both when nothing is stored and when the stored text fails the Strings.isNullOrEmpty
     * check.
     */
    fun getThirdAppList(): List<UserInfoResponse.ThirdApp> {
        // The TypeToken keeps the generic List element type at runtime, so Gson builds ThirdApp
        // objects rather than untyped maps.
        val type = object : TypeToken<List<UserInfoResponse.ThirdApp>>() {}.type
        val data = ADFreeBaseApplication.MK.decodeString(REMOTE_CONFIG_THIRD_APP)
        val list: List<UserInfoResponse.ThirdApp>? = if (data == null) {
            null
        } else if (!Strings.isNullOrEmpty(data)) {
            // Only fields marked with @Expose are read, which matches saveThirdAppList because it
            // writes with the same Gson setting.
            GsonBuilder().also { it.excludeFieldsWithoutExposeAnnotation() }.create().fromJson(data, type)
        } else {
            emptyList()
        }
        return list ?: emptyList()
    }

    fun saveThirdAppList(data: List<UserInfoResponse.ThirdApp>) {
        ADFreeBaseApplication.MK.encode(REMOTE_CONFIG_THIRD_APP, GsonBuilder().also { it.excludeFieldsWithoutExposeAnnotation() }.create().toJson(data))
    }

    /**
     * Keeps the ad config of a login or account answer under the given key, read back by
     * FreeAdsManager.loadAdsConfigFromCache.
     */
    fun saveAdsConfig(key: String, response: UserInfoResponse) {
        // A missing ads or connection section is replaced by a default-constructed one, so the
        // stored config always has both parts.
        val adsConfig = AdsConfig(response.ads ?: AdsConfig.AdsConfigAdMob(), response.connection ?: AdsConfig.AdsConfigConnection())
        ADFreeBaseApplication.MK.encode(key, GsonBuilder().also { it.excludeFieldsWithoutExposeAnnotation() }.create().toJson(adsConfig))
    }

    companion object {

        /**
         * The reads and writes in this class share these keys, so renaming one leaves data stored
         * under the old name unread.
         */
        private const val JSON_ACCOUNT = "AccountData"
        private const val REMOTE_CONFIG_THIRD_APP = "CheckAppsListData"
        private var instance: AccountCache? = null


        /**
         * Emits one LoadAccountResponseValue that carries the decoded account, or signals a
         * UseCaseException when nothing decodable is stored under JSON_ACCOUNT.
         */
        internal fun subscribeAccount(e: ObservableEmitter<LoadAccountResponseValue>) {
            val account = AccountInfo.parse(ADFreeBaseApplication.MK.decodeString(JSON_ACCOUNT))
            if (account != null) {
                e.onNext(LoadAccountResponseValue(null, account, false))
                e.onComplete()
            } else {
                e.onError(UseCaseException(-50, "Not Found Account Info from local cache"))
                e.onComplete()
            }
        }

        /**
         * Encoding happens before the ON_ACCOUNT_CHANGED post, so a handler that reads
         * JSON_ACCOUNT sees the new account. The value emitted is the input account itself.
         */
        internal fun saveAccount(account: AccountInfo, e: ObservableEmitter<AccountInfo>) {
            ADFreeBaseApplication.MK.encode(JSON_ACCOUNT, account.toJson())
            EventBus.getDefault().post(
                MessageEvent(
                    MessageType.ON_ACCOUNT_CHANGED,
                    ""
                )
            )
            e.onNext(account)
            e.onComplete()
        }

        /**
         * 记录账户数据更新失败
         *
         * @param it error
         */
        internal fun logUpdateError(it: Throwable?) {
            LogFileWriter.appendLog("update accountData error: ${it?.message}")
        }

        /**
         * Creates the single AccountCache on the first call. The second null check inside the lock
         * stops two threads that both passed the first check from each creating an instance.
         */
        fun getInstance(): AccountCache {
            if (instance == null) {
                synchronized(AccountCache::class.java) {
                    if (instance == null) {
                        instance = AccountCache()
                    }
                }
            }
            return instance!!
        }
    }
}

package app.ixbevan

import app.core.DynamicConfigManager
import app.support.LogFileWriter
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import falconapi.IxbeVan
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Holds the API agent. It is built on first use from the app config's hosts and IPs; the remote
 * config lists (api_ip, api_sni) take the place of the built-in IPs when they are set.
 */
class IxbeVanManager private constructor() {

    @Volatile
    private var ixbeVan: IxbeVan? = null

    /**
     * Emits the agent, building it first when there is none, then completes.
     */
    val ixbeVanObservable: Observable<IxbeVan>
        get() = Observable.fromCallable { obtain() }

    /**
     * Drops the agent and builds a new one from the current config; emits true on the main thread
     * (callers retry their page's request from it).
     */
    val resetObservable: Observable<Boolean>
        get() = Observable.fromCallable {
            // Same monitor as obtain, so a build in progress finishes before the agent is dropped.
            // Another caller may rebuild first, and obtain then keeps that one.
            synchronized(this) {
                ixbeVan = null
            }
            obtain()
            LogFileWriter.appendLog("ixbeVan reset")
            true
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Builds the agent unless there is one; emits true.
     */
    fun initialize(): Observable<Boolean> {
        return Observable.fromCallable {
            obtain()
            true
        }.subscribeOn(Schedulers.io())
    }

    @Synchronized
    private fun obtain(): IxbeVan {
        // Synchronized on this instance, so concurrent first callers build one agent between them.
        return ixbeVan ?: IxbeVan(buildConfig()).also { ixbeVan = it }
    }

    /**
     * The agent config: per classify (init, general, purchase) its host and its IPs (joined with
     * ","), the SNI hosts, the stage flag, the package and the API version.
     */
    private fun buildConfig(): String {
        val config = ADFreeBaseApplication.INSTANCE.config
        val apiIp = DynamicConfigManager.getInstance().getApiIp()
        val apiSni = DynamicConfigManager.getInstance().getApiSni()
        // Each classify falls back to its built-in IP on its own when api_ip is unset or its list
        // for that classify joins to empty.
        val initIps = apiIp?.joinInitIps()
        val generalIps = apiIp?.joinGeneralIps()
        val purchaseIps = apiIp?.joinPurchaseIps()
        // An unset api_sni gives an empty sni list, not a missing key.
        val map = mapOf(
            "package" to config.packageNameForServer,
            "api_version" to config.api_version,
            "stage" to config.isStageEnv,
            "init" to mapOf("host" to config.init_host, "ip" to if (initIps.isNullOrEmpty()) config.init_ip else initIps),
            "general" to mapOf("host" to config.general_host, "ip" to if (generalIps.isNullOrEmpty()) config.general_ip else generalIps),
            "purchase" to mapOf("host" to config.purchase_host, "ip" to if (purchaseIps.isNullOrEmpty()) config.purchase_ip else purchaseIps),
            "sni" to (apiSni?.sniHosts ?: emptyList())
        )
        return GsonBuilder().create().toJson(map)
    }

    companion object {
        @Volatile
        private var instance: IxbeVanManager? = null

        @JvmStatic
        fun getInstance(): IxbeVanManager {
            if (instance == null) {
                synchronized(IxbeVanManager::class.java) {
                    if (instance == null) {
                        instance = IxbeVanManager()
                    }
                }
            }
            return instance!!
        }
    }
}

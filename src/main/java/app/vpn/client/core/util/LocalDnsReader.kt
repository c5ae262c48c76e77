package app.vpn.client.core.util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Reads the DNS servers of the device's own network, leaving out a VPN network so that the
 * tunnel's DNS is never read back.
 */
class LocalDnsReader private constructor() {

    /**
     * Host addresses of the DNS servers; an empty list when none are known.
     */
    fun readDnsServers(): Observable<List<String>> {
        // Each subscription reads again on the io scheduler; nothing is cached between calls.
        return Observable.fromCallable<List<String>> {
            val manager = ADFreeBaseApplication.INSTANCE.getSystemService(ConnectivityManager::class.java)
            val active = manager.activeNetwork
            // The active network is tried first, then every other network the system lists.
            @Suppress("DEPRECATION")
            val candidates = listOfNotNull(active) + manager.allNetworks.filter { it != active }
            val network = candidates.firstOrNull {
                val capabilities = manager.getNetworkCapabilities(it)
                // Networks without capabilities are skipped along with VPN ones.
                capabilities != null && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            }
            // No suitable network, no link properties or no DNS servers all give an empty list,
            // not an error.
            network?.let { manager.getLinkProperties(it) }
                ?.dnsServers
                ?.mapNotNull { it.hostAddress }
                ?: emptyList()
        }.subscribeOn(Schedulers.io())
    }

    companion object {
        val instance: LocalDnsReader by lazy { LocalDnsReader() }
    }
}

/*
 * Follows one system network and passes changes to registered listeners, and offers two one-shot
 * Rx queries. The first addListener registers one shared NetworkCallback: on API 24+ it follows
 * the default network, below that any network with internet capability. Its callbacks go through
 * dispatch, which builds a NetworkState with stateOf and notifies every listener only when that
 * state differs from the previous one. currentNetworkState reads the active network once on the io
 * scheduler. waitVPNConnectedAsync registers its own short-lived callback for VPN networks, and
 * that callback is removed when the stream ends or is disposed.
 */
package com.valtavo.logic.core.util

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Follows the device's default network through ConnectivityManager and tells the listeners when
 * it, its transports, its metering or its VPN flag change.
 */
class NetworkListenerHelper private constructor() {

    /**
     * A copy-on-write list lets dispatch loop over a snapshot on the callback thread while
     * listeners are added or removed elsewhere.
     */
    private val listeners = CopyOnWriteArrayList<OnNetworkChangeListener>()

    /**
     * The last state passed on, compared in dispatch. It is volatile because callback threads
     * write and read it.
     */
    @Volatile
    private var lastState: NetworkState? = null

    /**
     * Set once inside the synchronized addListener, so the shared callback is registered at most
     * once. The system refuses a second registration of the same callback object.
     */
    private var callbackRegistered = false

    /**
     * Looked up from the application each time rather than cached.
     */
    private val connectivityManager: ConnectivityManager
        get() = ADFreeBaseApplication.INSTANCE.getSystemService(ConnectivityManager::class.java)

    private val defaultNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // onAvailable carries no capabilities, so they are fetched here. A null result gives a
            // state with no types and a null VPN flag.
            dispatch(network, connectivityManager.getNetworkCapabilities(network))
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            dispatch(network, networkCapabilities)
        }
    }

    /**
     * The active network as it is now. Errors when there is none.
     */
    fun currentNetworkState(): Observable<NetworkState> {
        return Observable.create<NetworkState> { emitter ->
            val manager = connectivityManager
            val network = manager.activeNetwork
            if (network == null) {
                emitter.onError(IllegalStateException("no active network"))
            } else {
                emitter.onNext(stateOf(network, manager.getNetworkCapabilities(network)))
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
    }

    @Synchronized
    fun addListener(listener: OnNetworkChangeListener) {
        // A listener added twice is kept once, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        if (!callbackRegistered) {
            val manager = connectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.registerDefaultNetworkCallback(defaultNetworkCallback)
            } else {
                // Below API 24 this request matches every network with internet capability, not
                // only the default one. States of several networks can then alternate through
                // dispatch.
                manager.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    defaultNetworkCallback
                )
            }
            callbackRegistered = true
        }
    }

    /**
     * Only drops the listener; the system callback stays registered even when no listener is left.
     */
    fun removeListener(listener: OnNetworkChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Emits true once a VPN network is up (at once when one already is) and errors when none comes
     * within timeoutMs.
     */
    fun waitVPNConnectedAsync(timeoutMs: Long): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            val manager = connectivityManager
            // Checked before registering, so a VPN that is already up is reported at once and no
            // callback is registered on this path.
            if (isVpnUp(manager)) {
                emitter.onNext(true)
                emitter.onComplete()
                return@create
            }
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    emitter.onNext(true)
                    // Completing disposes the emitter, which runs the cancellable below and
                    // unregisters this callback. A later onAvailable is then ignored by the
                    // emitter.
                    emitter.onComplete()
                }
            }
            // A NetworkRequest carries NOT_VPN by default, which would exclude exactly the VPN
            // networks wanted here. That is why it is removed along with adding the VPN transport.
            manager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                    .build(),
                callback
            )
            // Runs on completion, on dispose and when the timeout fires; the timeout errors with
            // TimeoutException and disposes this source.
            emitter.setCancellable {
                try {
                    manager.unregisterNetworkCallback(callback)
                } catch (e: IllegalArgumentException) {
                    // already unregistered
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .timeout(timeoutMs, TimeUnit.MILLISECONDS)
    }

    /**
     * True if any known network has the VPN transport. Networks whose capabilities come back null
     * count as not VPN.
     */
    private fun isVpnUp(manager: ConnectivityManager): Boolean {
        @Suppress("DEPRECATION")
        return manager.allNetworks.any {
            manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }

    /**
     * Runs on the thread ConnectivityManager uses for callbacks, and listeners are called on that
     * same thread in list order.
     */
    private fun dispatch(network: Network, capabilities: NetworkCapabilities?) {
        val state = stateOf(network, capabilities)
        // Capability callbacks also come for signal changes; only a different state is passed on.
        if (state == lastState) {
            return
        }
        lastState = state
        LogFileWriter.appendLog("NetworkListenerHelper network changed: $state")
        for (listener in listeners) {
            listener.onNetworkChanged(state)
        }
    }

    /**
     * The LinkedHashSet keeps types in TRANSPORT_NAMES order. For example, Wi-Fi under a VPN gives
     * networkTypes [TYPE_WIFI, TYPE_VPN], isVpnConnected true, and isMetered false only if
     * NOT_METERED is present. Null capabilities give metered true, no types and a null VPN flag.
     */
    private fun stateOf(network: Network, capabilities: NetworkCapabilities?): NetworkState {
        val types = LinkedHashSet<String>()
        if (capabilities != null) {
            TRANSPORT_NAMES.forEach { (transport, name) ->
                if (capabilities.hasTransport(transport)) {
                    types.add(name)
                }
            }
        }
        return NetworkState(
            network,
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) != true,
            types,
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        )
    }

    interface OnNetworkChangeListener {
        fun onNetworkChanged(networkState: NetworkState)
    }

    /**
     * networkTypes holds "TYPE_WIFI", "TYPE_MOBILE", "TYPE_ETHERNET", "TYPE_BLUETOOTH" or
     * "TYPE_VPN"; isVpnConnected is null when the capabilities are unknown.
     */
    data class NetworkState(
        val network: Network,
        val isMetered: Boolean,
        val networkTypes: Set<String>,
        val isVpnConnected: Boolean?
    ) {
        override fun toString(): String =
            "NetworkState(network=$network, isMetered=$isMetered, networkTypes=$networkTypes, isVpnConnected=$isVpnConnected)"
    }

    companion object {
        /**
         * This order sets the order of networkTypes in every NetworkState.
         */
        private val TRANSPORT_NAMES = listOf(
            NetworkCapabilities.TRANSPORT_WIFI to "TYPE_WIFI",
            NetworkCapabilities.TRANSPORT_CELLULAR to "TYPE_MOBILE",
            NetworkCapabilities.TRANSPORT_ETHERNET to "TYPE_ETHERNET",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "TYPE_BLUETOOTH",
            NetworkCapabilities.TRANSPORT_VPN to "TYPE_VPN"
        )

        /**
         * Created on first getInstance; Kotlin's lazy is synchronized by default, so one instance
         * is shared.
         */
        private val helper by lazy { NetworkListenerHelper() }

        @JvmStatic
        fun getInstance(): NetworkListenerHelper = helper
    }
}

/*
 * Turns ConnectivityManager's default-network callbacks into LiveData, registering them only while
 * the LiveData has active observers.
 */
package gr.garberel.garberel_app.network.receiver

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/**
 * Reports whether the device is online: the current state when first observed, then every change.
 */
class ConnectionStateMonitor(context: Context) : LiveData<Boolean>() {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Uses postValue rather than setValue, because network callbacks arrive off the main
        // thread.
        override fun onAvailable(network: Network) = postValue(true)

        override fun onLost(network: Network) = postValue(false)
    }

    override fun onActive() {
        // Seeds the value from the active network at once, false when there is none, before the
        // callbacks start reporting changes.
        @Suppress("DEPRECATION")
        postValue(connectivityManager.activeNetworkInfo?.isConnected == true)
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    /**
     * LiveData calls onActive and onInactive alternately, so each registration is undone before
     * the next one.
     */
    override fun onInactive() = connectivityManager.unregisterNetworkCallback(networkCallback)
}

/*
 * Starts the main screen with no active network, then fires the platform's network callbacks to
 * simulate a connection arriving and then being lost. The offline message is looked for among all
 * texts in the content view. The banner's loading flag shows whether an ad request was made once
 * the device is online.
 */
package gr.garberel.garberel_app

import android.net.ConnectivityManager
import com.google.android.gms.ads.doubleclick.PublisherAdView
import gr.garberel.stub.host.Host
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/**
 * ConnectionStateMonitor reports going off and on line; the snackbar says so; the banner loads when online.
 */
class ConnectivityTest : AppTest() {

    @Test
    fun offlineShowsTheMessageAndOnlineLoadsTheBanner() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Clearing the active network before start makes the app see itself as offline from the
        // first frame.
        connectivity.setActiveNetworkInfo(null)
        val main = startMain()
        val banner = main.findViewById<PublisherAdView>(R.id.bannerAdView)
        fun offlineShown() = Host.texts(main.findViewById(android.R.id.content)).contains(main.getString(R.string.check_internet_connection))
        assertTrue(offlineShown())
        assertFalse(banner.isLoading)
        // Every registered callback is told a network appeared; ShadowNetwork.newInstance supplies
        // a Network object to pass.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        Host.settle()
        assertFalse(offlineShown())
        // Once online, the banner starts loading, and losing the network again brings the message
        // back.
        assertTrue(banner.isLoading)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        Host.settle()
        assertTrue(offlineShown())
    }
}

/*
 * Gives every screen lazy access to Preference, a shared Gson, sign-in through the Piano ID SDK,
 * and ad loading. Sign-in runs from openSignIn to authResult, which stores the token in prefs and
 * then calls isLogged; subclasses may override isLogged to refresh their screen. pianoSignOut
 * clears the stored token before asking the SDK to sign out. isRunning gates the interstitial, so
 * an ad that finishes loading after the screen has stopped is not shown.
 */
package gr.garberel.garberel_app.activities.common

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.google.gson.Gson
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.database.Preference
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.PianoIdClient

/**
 * What every screen shares: stored state, sign-in and sign-out, and ads.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Lazy because SharedPreferences needs the activity's context, which is only attached after
     * the fields are built.
     */
    val prefs: Preference by lazy { Preference(this) }

    val gson = Gson()

    /**
     * Registered while the activity is created, as the result API requires. A returned token
     * signs the reader in, and isLogged rebuilds the screen for it.
     */
    val authResult: ActivityResultLauncher<PianoIdClient.SignInContext> =
        registerForActivityResult(PianoIdAuthResultContract()) { result ->
            if (result != null) {
                prefs.pianoIdToken = result.token.accessToken
                isLogged()
            }
        }

    /**
     * Derived from the stored RTL flag on every read.
     */
    val layoutDirection: Int
        get() = if (prefs.isRtlEnabled) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

    fun openSignIn() = authResult.launch(PianoId.signIn())

    /**
     * The token is read before it is cleared, so the SDK still receives the old one. The empty
     * callback ignores the SDK's answer.
     */
    fun pianoSignOut() {
        val token = prefs.pianoIdToken
        prefs.pianoIdToken = ""
        PianoId.signOut(token) { }
    }

    /**
     * Called after a successful sign-in; true while a token is stored.
     */
    open fun isLogged(): Boolean = prefs.pianoIdToken.isNotEmpty()

    /**
     * True from onStart until onStop.
     */
    open fun isRunning(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * Loads the banner of screens whose layout has one.
     */
    fun showBannerAds() {
        // The nullable lookup makes this do nothing on layouts without bannerAdView.
        findViewById<PublisherAdView?>(R.id.bannerAdView)?.loadAd(PublisherAdRequest.Builder().build())
    }

    /**
     * Loads an interstitial and shows it once loaded, if the screen is still running.
     */
    fun showInterstitialAds() {
        // Each call builds a new ad object and makes its own request.
        val interstitialAd = PublisherInterstitialAd(this)
        interstitialAd.adUnitId = INTERSTITIAL_AD_UNIT
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (isRunning()) interstitialAd.show()
            }
        }
        interstitialAd.loadAd(PublisherAdRequest.Builder().build())
    }

    companion object {
        private const val INTERSTITIAL_AD_UNIT = "/6499/example/interstitial"
    }
}

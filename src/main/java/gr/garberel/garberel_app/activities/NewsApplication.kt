/*
 * Sets up the Piano SDKs when the process starts. Composer and the C1X module are pointed at the
 * European production endpoint, and PianoId is set up with Google and Facebook sign-in. The
 * companion holds a process-wide flag that activityResumed sets and activityPaused clears.
 */
package gr.garberel.garberel_app.activities

import android.app.Application
import io.piano.android.composer.Composer
import io.piano.android.composer.c1x.PianoC1X
import io.piano.android.id.PianoId
import io.piano.android.id.facebook.FacebookOAuthProvider
import io.piano.android.id.google.GoogleOAuthProvider

class NewsApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        Composer.init(
            this,
            "YOUR_PIANO_AID",
            Composer.Endpoint.PRODUCTION_EUROPE
        )

        // The OAuth providers are chained onto the instance that init returns, so both sign-in
        // options are registered.
        PianoId.init(
            "https://buy-eu.piano.io",
            "YOUR_PIANO_AID"
        ).with(GoogleOAuthProvider())
            .with(FacebookOAuthProvider())


        PianoC1X.init(
            context = this,
            mAppAid = "YOUR_C1X_AID",
            mAppToken = "YOUR_PIANO_AID",
            mAppEndpoint = Composer.Endpoint.PRODUCTION_EUROPE
        )
    }

    companion object {
        private var activityVisible: Boolean = false
        fun activityResumed() {
            activityVisible = true
        }
        fun activityPaused() {
            activityVisible = false
        }
    }
}

// Stand-in for the Piano ID SDK's sign-in contract (not served by any registry): the intent opens
// nothing real; a result carries a token only when the returned intent holds PianoId.KEY_TOKEN.
package io.piano.android.id

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import io.piano.android.id.models.PianoIdAuthResult
import io.piano.android.id.models.PianoIdToken

class PianoIdAuthResultContract : ActivityResultContract<PianoIdClient.SignInContext, PianoIdAuthResult?>() {
    /**
     * Ignores the sign-in context, which the real contract uses to build its sign-in screen's
     * intent.
     */
    override fun createIntent(context: Context, input: PianoIdClient.SignInContext): Intent =
        Intent(ACTION_SIGN_IN)

    override fun parseResult(resultCode: Int, intent: Intent?): PianoIdAuthResult? {
        val token = intent?.getStringExtra(PianoId.KEY_TOKEN)
        return if (resultCode == Activity.RESULT_OK && !token.isNullOrEmpty()) {
            PianoIdAuthResult(PianoIdToken(token))
        } else {
            null
        }
    }

    companion object {
        const val ACTION_SIGN_IN = "io.piano.android.id.SIGN_IN"
    }
}

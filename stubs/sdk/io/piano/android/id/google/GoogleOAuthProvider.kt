// Stand-in for the Piano ID SDK's Google sign-in provider (not served by any registry): a marker only.
package io.piano.android.id.google

import io.piano.android.id.PianoIdOAuthProvider

class GoogleOAuthProvider : PianoIdOAuthProvider

// Stand-in for the Piano ID SDK's Facebook sign-in provider (not served by any registry): a marker only.
package io.piano.android.id.facebook

import io.piano.android.id.PianoIdOAuthProvider

class FacebookOAuthProvider : PianoIdOAuthProvider

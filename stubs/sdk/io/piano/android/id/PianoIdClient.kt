// Stand-in for the Piano ID SDK's client (not served by any registry): keeps its settings and the
// registered sign-in providers.
package io.piano.android.id

class PianoIdClient(val endpoint: String, val aid: String) {
    val providers: MutableList<PianoIdOAuthProvider> = mutableListOf()

    fun with(provider: PianoIdOAuthProvider): PianoIdClient {
        providers.add(provider)
        return this
    }

    class SignInContext(val client: PianoIdClient)
}

interface PianoIdOAuthProvider

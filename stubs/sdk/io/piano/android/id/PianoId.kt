// Stand-in for the Piano ID SDK (not served by any registry): no network and no built-in users;
// a token is known only if a test put a profile for it in testProfiles. Callbacks run at once.
package io.piano.android.id

import io.piano.android.id.models.PianoUserInfo
import io.piano.android.id.models.PianoUserProfile

object PianoId {
    /** Intent extra carrying the access token in a sign-in result. */
    const val KEY_TOKEN = "io.piano.android.id.TOKEN"

    /** Test hook: profiles by access token. Empty unless a test fills it. */
    val testProfiles: MutableMap<String, PianoUserProfile> = mutableMapOf()

    private var client: PianoIdClient? = null

    fun init(endpoint: String, aid: String): PianoIdClient =
        PianoIdClient(endpoint, aid).also { client = it }

    /**
     * Without init this uses a client with empty settings; the real SDK throws
     * IllegalStateException instead.
     */
    fun signIn(): PianoIdClient.SignInContext =
        PianoIdClient.SignInContext(client ?: PianoIdClient("", ""))

    fun getUserInfo(token: String, callback: (Result<PianoUserProfile>) -> Unit) {
        val profile = testProfiles[token]
        callback(
            if (profile != null) Result.success(profile)
            else Result.failure(IllegalStateException("Unknown access token"))
        )
    }

    fun putUserInfo(token: String, info: PianoUserInfo, callback: (Result<PianoUserProfile>) -> Unit) {
        val profile = testProfiles[token]
        if (profile == null) {
            callback(Result.failure(IllegalStateException("Unknown access token")))
            return
        }
        val fields = profile.customFields.toMutableList()
        for (field in info.customFields) {
            val index = fields.indexOfFirst { it.fieldName == field.fieldName }
            if (index >= 0) fields[index] = field else fields.add(field)
        }
        profile.customFields = fields
        callback(Result.success(profile))
    }

    /**
     * Ignores the token, which the real SDK sends to its sign-out endpoint.
     */
    fun signOut(token: String, callback: (Result<Any>) -> Unit) {
        callback(Result.success(Unit))
    }
}

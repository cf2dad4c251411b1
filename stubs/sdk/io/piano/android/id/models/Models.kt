// Stand-in for the Piano ID SDK's models (not served by any registry): token, sign-in result,
// user profile and the custom fields sent with putUserInfo.
package io.piano.android.id.models

data class PianoIdToken(val accessToken: String)

data class PianoIdAuthResult(val token: PianoIdToken)

data class CustomField(val fieldName: String, val value: Any?)

data class PianoUserProfile(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    var customFields: List<CustomField>
)

class PianoUserInfo(val formName: String) {
    val customFields: MutableList<CustomField> = mutableListOf()

    /** Adds a field, replacing an earlier one of the same name. */
    fun customField(name: String, value: Any): PianoUserInfo {
        customFields.removeAll { it.fieldName == name }
        customFields.add(CustomField(name, value))
        return this
    }
}

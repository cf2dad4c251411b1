// Stand-in for Google's ads consent SDK (not served by any registry): no network; the consent
// status is UNKNOWN until a test sets consentStatus. Answers at once.
package com.google.ads.consent

import android.content.Context

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String?)
}

class ConsentInformation private constructor() {
    /** Test hook: the status requestConsentInfoUpdate answers with. */
    var consentStatus: ConsentStatus = ConsentStatus.UNKNOWN

    /**
     * publisherIds are ignored here, whereas the SDK sends them in its consent request.
     */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        listener.onConsentInfoUpdated(consentStatus)
    }

    companion object {
        private val instance = ConsentInformation()

        fun getInstance(context: Context): ConsentInformation = instance
    }
}

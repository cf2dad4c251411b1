// Stand-in for Google's ads consent SDK form (not served by any registry): nothing is drawn;
// show() records the form in ConsentForm.shown and a test's close(...) plays the user's answer.
package com.google.ads.consent

import android.content.Context
import java.net.URL

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentForm private constructor(
    val context: Context,
    val privacyUrl: URL?,
    private val listener: ConsentFormListener?,
    val personalizedAdsOption: Boolean,
    val nonPersonalizedAdsOption: Boolean
) {
    /**
     * Reports the form as loaded at once and on the caller's thread, whereas the SDK first loads
     * its form page in a WebView and calls onConsentFormLoaded later.
     */
    fun load() {
        listener?.onConsentFormLoaded()
    }

    fun show() {
        shown = this
        listener?.onConsentFormOpened()
    }

    /** Test hook: the user closes the form with this choice. */
    fun close(status: ConsentStatus, userPrefersAdFree: Boolean?) {
        if (shown === this) shown = null
        listener?.onConsentFormClosed(status, userPrefersAdFree)
    }

    class Builder(private val context: Context, private val privacyUrl: URL?) {
        private var listener: ConsentFormListener? = null
        private var personalized = false
        private var nonPersonalized = false

        fun withListener(listener: ConsentFormListener): Builder = apply { this.listener = listener }
        fun withPersonalizedAdsOption(): Builder = apply { personalized = true }
        fun withNonPersonalizedAdsOption(): Builder = apply { nonPersonalized = true }
        fun build(): ConsentForm = ConsentForm(context, privacyUrl, listener, personalized, nonPersonalized)
    }

    companion object {
        /** Test hook: the form now on screen (set by show, cleared by close), or null. */
        var shown: ConsentForm? = null
    }
}

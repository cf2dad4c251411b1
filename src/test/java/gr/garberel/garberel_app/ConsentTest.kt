/*
 * Checks how the ads consent status is written to garberel_preferences under gdpr_preference, and
 * when the consent form appears at start. ConsentForm.shown holds the form last displayed, and
 * closing it with a status stores that status. A start that follows a personalised or
 * non-personalised choice shows no form.
 */
package gr.garberel.garberel_app

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The ads consent status is stored as pa / npa / ukn; the form shows at start until a choice is made.
 */
class ConsentTest : AppTest() {

    /**
     * Reads the raw stored code, or null if nothing has been written.
     */
    private fun stored() = app.getSharedPreferences("garberel_preferences", 0).getString("gdpr_preference", null)

    @Test
    fun theFormShowsAtStartUntilTheReaderChooses() {
        startMain()
        assertEquals("ukn", stored())
        ConsentForm.shown!!.close(ConsentStatus.PERSONALIZED, false)
        assertEquals("pa", stored())
        startMain()
        assertNull(ConsentForm.shown)
    }

    @Test
    fun eachStatusIsStoredAndOnlyAChoiceEndsTheForm() {
        // A status set before start is stored by that start as its short code.
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        startMain()
        assertEquals("pa", stored())
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.NON_PERSONALIZED
        startMain()
        assertEquals("npa", stored())
        // Closing with UNKNOWN stores ukn but does not end the form, since the next start shows it
        // again.
        ConsentForm.shown!!.close(ConsentStatus.UNKNOWN, null)
        assertEquals("ukn", stored())
        startMain()
        ConsentForm.shown!!.close(ConsentStatus.NON_PERSONALIZED, false)
        assertEquals("npa", stored())
        startMain()
        assertNull(ConsentForm.shown)
    }
}

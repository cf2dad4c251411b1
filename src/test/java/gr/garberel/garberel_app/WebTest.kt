/*
 * Drives WebActivity's WebView through Robolectric's shadow, which records each URL given to
 * loadUrl and exposes the WebViewClient, so the tests can call onPageFinished and
 * shouldOverrideUrlLoading as a real page would. The first test signs in and opens the FAQ from
 * the drawer. It checks that the token is set as the __utp cookie, that the injected script
 * carries style but no login redirect, and that a subscriptions link with _ptid sets RESULT_OK and
 * finishes the screen. The second test taps links before and after sign-in. Game and login links
 * ask for Piano sign-in until the user is signed in. Other links of the site load in place. mailto
 * and tel links become mail and dialer intents, and a post link on the test site opens
 * PostActivity.
 */
package gr.garberel.garberel_app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import gr.garberel.garberel_app.activities.PostActivity
import gr.garberel.garberel_app.activities.WebActivity
import gr.garberel.stub.host.Host
import io.piano.android.id.PianoIdAuthResultContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Web pages (WebActivity, WebFragment): the signed-in page, the injected style and the routing of its links.
 */
class WebTest : AppTest() {

    private val site1 = "https://www.dailynews.example/"

    /**
     * Calls the client as if the user followed the link, and requires it to claim the link by
     * returning true, so every tapped URL must be routed by the app rather than left to the
     * WebView.
     */
    private fun WebView.tap(url: String) = assertTrue(shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, url))

    /**
     * The last URL given to loadUrl, including javascript: URLs, which is how injected script
     * shows up here.
     */
    private fun WebView.loaded() = shadowOf(this).lastLoadedUrl

    @Test
    fun aDrawerLinkLoadsThePageSignedInAndAPaidSubscriptionCloses() {
        signIn("tok")
        startMain().findViewById<View>(R.id.txtFAQ).performClick()
        val web = Host.follow() as WebActivity
        val page = web.findViewById<WebView>(R.id.web_view)
        assertEquals(site1 + "faq/", page.loaded())
        // The token given to signIn must be in the WebView's cookie store as __utp for the page's
        // URL.
        assertTrue(CookieManager.getInstance().getCookie(site1 + "faq/").contains("__utp=tok"))
        // onPageFinished is called by hand, as a real WebView would after loading, to run the
        // style injection; signed in, the script must not send the page to /login.
        shadowOf(page).webViewClient.onPageFinished(page, site1 + "faq/")
        assertTrue(page.loaded().startsWith("javascript:") && page.loaded().contains("style.innerHTML") && !page.loaded().contains("/login"))

        // A subscriptions link that carries a _ptid query must end the web screen with RESULT_OK.
        page.tap(site1 + "syndromes/?_ptid=42")
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        assertTrue(web.isFinishing)
    }

    @Test
    fun linksInAWebPageAreRouted() {
        val web = Host.start(Intent(app, WebActivity::class.java).putExtra("webUrl", site1 + "games/")) as WebActivity
        val page = web.findViewById<WebView>(R.id.web_view)
        shadowOf(page).webViewClient.onPageFinished(page, site1 + "games/")
        // Signed out, the script injected after loading must send the page to the login page.
        assertTrue(page.loaded().contains("location.href='https://www.garberel.gr/login'"))
        // Each of these links, tapped while signed out, must start Piano ID's sign-in; nextStarted
        // only reads the intent and does not build the activity.
        for (url in listOf(site1 + "games/crossword/", site1 + "games/sudoku/", "https://www.garberel.gr/login")) {
            page.tap(url)
            assertEquals(PianoIdAuthResultContract.ACTION_SIGN_IN, nextStarted()!!.action)
        }
        // Once the user is signed in, the same game link must load in the WebView instead of
        // asking for sign-in.
        signIn()
        page.tap(site1 + "games/crossword/")
        assertEquals(site1 + "games/crossword/", page.loaded())
        page.tap(site1 + "about/")
        assertEquals(site1 + "about/", page.loaded())
        page.tap(site1 + "events/2025/") // a number, but no post
        // Lets any request started by the tap finish, so the assert sees where the link was routed
        // in the end.
        Host.settle()
        assertEquals(site1 + "events/2025/", page.loaded())

        page.tap("mailto:info@dailynews.example")
        // The started intent wraps the ACTION_SENDTO intent in EXTRA_INTENT, as a chooser does, so
        // the inner intent is the one checked.
        assertEquals(Intent.ACTION_SENDTO, nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        page.tap("tel:2101234567")
        assertEquals(Intent.ACTION_DIAL to "tel:2101234567", nextStarted()!!.let { it.action to it.dataString })
        // A link shaped like a post URL on the test site, made of section, id 1001 and slug, must
        // open PostActivity with that post's JSON as its postItem extra.
        page.tap(site.baseUrl + "politiki/1001/i-vouli-psifise-to-nomosxedio-gia-tin-aftodioikisi/")
        assertTrue((Host.follow().also { Host.settle() } as PostActivity).intent.getStringExtra("postItem")!!.contains("\"id\":\"1001\""))
    }
}

/*
 * Opens post pages from the home feed, from hand-built JSON extras and from links inside the
 * article, and checks the page's views and the intents its taps start. Piano Composer events and
 * Cxense widget items are preset through their test fields before a page opens, so the paywall
 * template and the recommendation lists have data when the page asks for them. open() builds a
 * minimal post JSON whose cat, hypertitle, lead and video fields select a layout. layoutOf() reads
 * back which layout was inflated from views that only that layout shows.
 */
package gr.garberel.garberel_app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.doubleclick.PublisherAdView
import gr.garberel.garberel_app.activities.AuthorActivity
import gr.garberel.garberel_app.activities.PostActivity
import gr.garberel.garberel_app.activities.TagActivity
import gr.garberel.garberel_app.activities.ViewAllActivity
import gr.garberel.garberel_app.activities.WebActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.stub.host.Host
import io.piano.android.composer.Composer
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.EventExecutionContext
import io.piano.android.composer.model.events.ShowRecommendations
import io.piano.android.composer.model.events.ShowTemplate
import io.piano.android.composer.showtemplate.ShowTemplateController
import io.piano.android.cxense.CxenseSdk
import io.piano.android.cxense.model.WidgetItem
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.models.PianoUserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Opens the post of a home feed row as a tap does, once its full content is in. */
fun AppTest.openFromHome(main: NavigationActivity, position: Int): PostActivity {
    // The row is tapped only once the feed holds 15 items, so a given position always points at
    // the same post.
    Host.waitUntil { main.findViewById<RecyclerView>(R.id.rvRecentNews).adapter?.itemCount == 15 }
    main.row(R.id.rvRecentNews, position).performClick()
    // Settling before returning lets the page's loading run, so callers read filled views.
    return (Host.follow() as PostActivity).also { Host.settle() }
}

/**
 * The post page; its layout by post type and the routing of the links in its article.
 */
class PostTest : AppTest() {

    /**
     * A path only, joined below both to site.baseUrl and to another host, so that links to the
     * same post are checked either way.
     */
    private val post1001 get() = "politiki/1001/i-vouli-psifise-to-nomosxedio-gia-tin-aftodioikisi/"

    /**
     * Lets each call name the view type it expects, as in view<WebView>(R.id.webView).
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    private fun TextView.str() = text.toString()

    @Test
    fun aHomeRowOpensThePostWithItsContentLinksCommentsAndPaywall() {
        // Two preset events: the template event is what makes the controller checked below report
        // isShown, and the recommendations event fills the recommended list.
        Composer.getInstance().testEvents += listOf(Event(ShowTemplate(), EventExecutionContext("x")),
            Event(ShowRecommendations("w"), EventExecutionContext("x")))
        // The first item has a dominant image and the second none; two items give the recommended
        // list 2 rows, and row 1, the imageless one, hides its background image.
        CxenseSdk.getInstance().testItems = listOf(WidgetItem("Βουλή", site.baseUrl + post1001, null, mapOf("dominantimage" to site.baseUrl + "images/red.png")),
            WidgetItem("Εκλογές", site.baseUrl + post1001, null, emptyMap()))
        val post = openFromHome(startMain(), 10) // post 1004
        assertTrue(shadowOf(post.view<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("Σύμφωνα με τη νέα δημοσκόπηση"))
        assertEquals(listOf("Δημοσκόπηση: μικρή διαφορά ανάμεσα στα δύο πρώτα κόμματα", "Γιώργος Αλεξίου", "04/03/2025 08:30"),
            listOf(R.id.tvItemTitle, R.id.tvAuthor, R.id.tvDate).map { post.view<TextView>(it).str() })
        assertEquals(1, post.view<RecyclerView>(R.id.rvRecentNews).adapter?.itemCount) // related: 1001
        // showTemplateController is private, so it is read by reflection; renaming that field in
        // PostActivity breaks this test.
        val template = PostActivity::class.java.getDeclaredField("showTemplateController").apply { isAccessible = true }
        assertTrue((template.get(post) as ShowTemplateController).isShown)
        assertEquals(2, post.view<RecyclerView>(R.id.rvRecommendedNews).adapter!!.itemCount)
        assertEquals(View.GONE, post.view<RecyclerView>(R.id.rvRecommendedNews).reused(0, 1).findViewById<View>(R.id.ivItemBg).visibility)
        assertTrue(post.view<PublisherAdView>(R.id.publisherAdViewTop).isLoading && post.view<PublisherAdView>(R.id.publisherAdViewBottom).isLoading)

        // Each tap below is followed by exactly one nextStarted, so every assertion reads the
        // intent its own tap started.
        post.row(R.id.rvTags, 0).findViewById<View>(R.id.tvHashTag).performClick()
        assertEquals(TagActivity::class.java.name to site.baseUrl + "tag/ekloges/", nextStarted()!!.let { it.component!!.className to it.getStringExtra("tagUrl") })
        post.view<View>(R.id.llAuthor).performClick()
        assertEquals(AuthorActivity::class.java.name to "Γιώργος Αλεξίου", nextStarted()!!.let { it.component!!.className to it.getStringExtra("categoryName") })
        post.view<View>(R.id.tvToolbarShare).performClick()
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing wraps the post intent in a chooser, so the address is read from the wrapped
        // intent's EXTRA_TEXT and not from the chooser itself.
        assertEquals(site.baseUrl + "politiki/1004/dimoskopisi-mikri-diafora/", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        post.view<View>(R.id.nav_category).performClick()
        // The category button sends the category type's ordinal as an int extra; with -1 as the
        // default, a missing extra fails the comparison.
        assertEquals(CategoryType.ROI.ordinal, nextStarted()!!.getIntExtra("categoryFeatures", -1))

        // Signed out, comments ask to sign in; signed in, the post reopens and shows them.
        post.view<View>(R.id.tvToolbarComments).performClick()
        val signIn = shadowOf(post).nextStartedActivityForResult.intent
        assertEquals(PianoIdAuthResultContract.ACTION_SIGN_IN, signIn.action)
        // The profile is keyed by the same token that the sign-in result carries below.
        PianoId.testProfiles["tok"] = PianoUserProfile("Νίκος", "Γεωργίου", "nikos@example.com", emptyList())
        shadowOf(post).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra(PianoId.KEY_TOKEN, "tok"))
        // Signing in restarts the post page, so the new instance is followed and used from here
        // on.
        val again = Host.follow().also { Host.settle() } as PostActivity
        again.view<View>(R.id.tvToolbarComments).performClick()
        assertEquals(View.VISIBLE, again.view<View>(R.id.postComments).visibility)
        val comments = shadowOf(again.view<WebView>(R.id.commentWebView)).lastLoadDataWithBaseURL.data
        assertTrue(comments.contains("var mymail = \"nikos@example.com\"") && comments.contains("id: mymail,")) // the reader's own id
    }

    /**
     * Only the fields that choose a layout vary: cat, hypertitle, lead, and whether the video
     * array repeats the image array. A null hypertitle or lead is written as JSON null, not as an
     * empty string, because the let yields null and the template prints it.
     */
    private fun open(cat: String, hypertitle: String? = null, lead: String? = null, video: Boolean = false): PostActivity {
        val files = "[{\"file_url\":\"${site.baseUrl}images/red.png\",\"caption\":\"\"}]"
        val json = "{\"id\":\"1004\",\"date_published\":\"04/03/2025 08:30\",\"date_modified\":\"\",\"title\":\"T\",\"author\":\"\",\"cat\":\"$cat\"," +
            "\"image\":$files,\"video\":${if (video) files else "[]"},\"content\":\"\",\"related\":[],\"tags\":[]," +
            "\"url\":\"${site.baseUrl}politiki/1004/dimoskopisi-mikri-diafora/\",\"lead\":${lead?.let { "\"$it\"" }}," +
            "\"hypertitle\":${hypertitle?.let { "\"$it\"" }},\"source_url\":\"\",\"user_image\":\"\"}"
        // The page is started directly with the JSON in the postItem extra, without any feed.
        return (Host.start(Intent(app, PostActivity::class.java).putExtra("postItem", json)) as PostActivity).also { Host.settle() }
    }

    /** The layout file set, told by what only it shows. */
    private fun layoutOf(post: PostActivity): String {
        // A view missing from the layout counts as not shown, since the safe call gives null,
        // which never equals VISIBLE.
        fun shown(id: Int) = post.findViewById<View>(id)?.visibility == View.VISIBLE
        // Order matters. The absence of the video pager first separates gallery from no image.
        // Then come the pager's visibility, the card's, the tag text and the recent list's title.
        // For example, a hidden pager, a shown card and tvTag reading LIVE give "live".
        return when {
            post.findViewById<View>(R.id.videoPager) == null -> if (shown(R.id.slider)) "gallery" else "no image"
            shown(R.id.videoPager) -> "video"
            !shown(R.id.cardParent) -> "interactive"
            post.view<TextView>(R.id.tvTag).str() == "LIVE" -> "live"
            post.view<TextView>(R.id.recentTitle).str() == "ΔΙΑΒΑΣΤΕ ΟΛΑ ΤΑ ΚΕΦΑΛΑΙΑ" -> "special reports"
            else -> "plain"
        }
    }

    @Test
    fun theLayoutFollowsThePostType() {
        assertEquals("video", layoutOf(open("kosmos", video = true)))
        for (cat in listOf("photography", "sketches")) assertEquals("gallery", layoutOf(open(cat)))
        for (cat in listOf("opinion", "readers", "podcasts")) assertEquals("no image", layoutOf(open(cat)))
        // A lead of exactly LIVE gives the live layout, while the last case, with another lead and
        // hypertitle, falls through to plain.
        assertEquals("live", layoutOf(open("politiki", lead = "LIVE")))
        // An empty cat with hypertitle LONGFORM gives the interactive layout, told apart by its
        // hidden card.
        assertEquals("interactive", layoutOf(open("", hypertitle = "LONGFORM")))
        // A special report's chapters are the recommendations, once they arrive.
        Composer.getInstance().testEvents += Event(ShowRecommendations("w"), EventExecutionContext("x"))
        CxenseSdk.getInstance().testItems = listOf(WidgetItem("Κεφάλαιο 1", site.baseUrl + post1001, null, emptyMap()))
        val report = open("oikonomia", hypertitle = "SPECIAL REPORTS")
        assertEquals("special reports", layoutOf(report))
        // The chapter name shows in the first row of the recent-news list, so a special report's
        // chapters reuse that list.
        assertEquals("Κεφάλαιο 1", report.row(R.id.rvRecentNews, 0).title())
        assertEquals("plain", layoutOf(open("politiki", hypertitle = "ΑΠΟΚΛΕΙΣΤΙΚΟ", lead = "Η διαφορά")))
    }

    @Test
    fun linksInTheArticleAreRouted() {
        val post = open("politiki")
        val web = post.view<WebView>(R.id.webView)
        // Calls the WebView client's override directly, as a tapped link would, and requires true,
        // meaning the page handles every link below itself.
        fun tap(url: String) = assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url))
        tap(site.baseUrl + "epikairothta/")
        assertEquals(ViewAllActivity::class.java.name to CategoryType.ROI.ordinal, nextStarted()!!.let { it.component!!.className to it.getIntExtra("categoryFeatures", -1) })
        tap(site.baseUrl + "syndromes/")
        // The subscription page is started for a result, so it is read from the for-result queue.
        assertEquals(WebActivity::class.java.name, shadowOf(post).nextStartedActivityForResult.intent.component!!.className)
        // Discards the next started intent, the one the subscription link produced, before the tag
        // link is tapped.
        nextStarted()
        tap(site.baseUrl + "tag/ekloges/")
        assertEquals(TagActivity::class.java.name, nextStarted()!!.component!!.className)
        // The same post path on another host still opens a post page, and the id travels inside
        // the postItem JSON.
        tap("https://www.newsportal.example/$post1001")
        assertTrue((Host.follow().also { Host.settle() } as PostActivity).intent.getStringExtra("postItem")!!.contains("\"id\":\"1001\""))
        // A link to an unrelated site becomes an ACTION_VIEW intent with its address unchanged.
        tap("https://elsewhere.example/page/")
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/page/", nextStarted()!!.let { it.action to it.dataString })
    }
}

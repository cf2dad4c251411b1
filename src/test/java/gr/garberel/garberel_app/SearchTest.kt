/*
 * Runs searches the way a reader does, by typing into the drawer box and tapping its icon, and
 * checks the results screen's heading, rows and empty state. The top-level helpers search,
 * openFirstFound and openedPostId are there for other tests to use. openedPostId waits for the
 * next started intent, requires it to target PostActivity, and parses its postItem JSON with Gson
 * to return the id.
 */
package gr.garberel.garberel_app

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import gr.garberel.garberel_app.activities.PostActivity
import gr.garberel.garberel_app.activities.SearchActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test

/** The drawer's search box lists the site's results; a row opens its post. */
class SearchTest : AppTest() {

    @Test
    fun theSearchBoxListsTheResultsAndARowOpensItsPost() {
        val main = startMain()
        val search = main.search("Ευρώπη")
        // The box is empty once the search has started, so the query has been taken out of it.
        assertEquals("", main.findViewById<EditText>(R.id.etSearch).text.toString())
        assertEquals("Ευρώπη", search.heading)
        assertEquals(2, search.list.size)
        assertEquals("Καύσωνας στη νότια Ευρώπη: ρεκόρ θερμοκρασιών", search.list.row(1).title())
        search.list.row(1).performClick()
        assertEquals("1013", openedPostId())
        val byId = main.search("ΕΕ") // the site lists 1020 first, the app sorts by id
        assertEquals(listOf("Σύνοδος Κορυφής της ΕΕ για την ενέργεια", "Τεχνητή νοημοσύνη: η ΕΕ ενέκρινε το νέο πλαίσιο κανόνων"),
            (0..1).map { byId.list.row(it).title() })
    }

    @Test
    fun aSearchWithNoResultShowsTheEmptyState() {
        // Started directly with the searchChars extra, without the drawer box.
        val search = Host.start(Intent(app, SearchActivity::class.java).putExtra("searchChars", "ανύπαρκτο"))
        Host.settle()
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.emptyPostsContainer).visibility)
        assertEquals(View.GONE, search.list.visibility)
    }
}

/** Searches through the drawer's box, as a reader does, and returns the results screen. */
fun NavigationActivity.search(words: String): SearchActivity {
    findViewById<EditText>(R.id.etSearch).setText(words)
    tap(R.id.ivSearchMenu)
    return followed()
}

/** Opens the first post a search finds, as a reader does. */
fun AppTest.openFirstFound(words: String): PostActivity {
    startMain().search(words).row(R.id.rvItems, 0).performClick()
    return followed()
}

/** The id of the post whose page the app starts next, once it does. */
fun AppTest.openedPostId(): String {
    var post: Intent? = null
    // post is reassigned inside the lambda, so it keeps the first non-null intent; the wait's
    // outcome is not asserted, and a null post fails at the !! below.
    Host.waitUntil { post = nextStarted(); post != null }
    assertEquals(PostActivity::class.java.name, post!!.component!!.className)
    return Gson().fromJson(post!!.getStringExtra("postItem"), PostItem::class.java).id
}

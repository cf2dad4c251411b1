/*
 * Drives the author screens through the host. A post's author row leads to that author's list. The
 * main menu's sixth row leads to the list of all authors. An author page can also be started
 * directly, and is then checked for its rows and its paging. Each test reads what the screens
 * show, then checks either the activity started next or the request paths the stub site recorded.
 */
package gr.garberel.garberel_app

import android.content.Intent
import android.view.View
import android.widget.TextView
import gr.garberel.garberel_app.activities.AllAuthorsActivity
import gr.garberel.garberel_app.activities.AuthorActivity
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test

/** A post's author opens the author's page; the menu's ΑΡΘΡΟΓΡΑΦΟΙ lists all authors. */
class AuthorTest : AppTest() {

    @Test
    fun aPostsAuthorOpensTheAuthorsPosts() {
        val post = openFirstFound("Δημοσκόπηση")
        post.tap(R.id.llAuthor)
        // The tap on the author row is expected to start AuthorActivity, whose first row is
        // checked against a known post title.
        val author = followed<AuthorActivity>()
        assertEquals("Γιώργος Αλεξίου", author.heading)
        assertEquals("Τεχνητή νοημοσύνη: η ΕΕ ενέκρινε το νέο πλαίσιο κανόνων", author.list.row(0).title())
    }

    @Test
    fun theMenusWritersItemListsEachAuthorsNewestPostAndAnAuthorTapOpensTheirPage() {
        val main = startMain()
        main.row(R.id.rvMainMenu, 5).performClick()
        val all = followed<AllAuthorsActivity>()
        assertEquals("ΑΡΘΡΟΓΡΑΦΟΙ", all.heading)
        val list = all.list
        // In this list each row's tag view carries an author's name, so mapping every row gives
        // the authors in list order.
        assertEquals(listOf("Μαρία Παπαδάκη", "Νίκος Γεωργίου", "Ελένη Κωνσταντίνου", "Γιώργος Αλεξίου"),
            (0 until list.size).map { list.row(it).text(R.id.tvItemTag) })
        assertEquals("Η Ευρώπη μπροστά σε ένα σταυροδρόμι", list.row(2).title())

        list.row(1).tap(R.id.tvItemTag)
        // Tapping the second row's tag starts the author page. Its intent carries the name under
        // the categoryName key, the same key the third test uses when it starts the page itself.
        val page = nextStarted()!!
        assertEquals(AuthorActivity::class.java.name, page.component!!.className)
        assertEquals("Νίκος Γεωργίου", page.getStringExtra("categoryName"))
    }

    @Test
    fun aPageRepeatsItsPostAtIndex5AndScrollingLoadsNoMore() {
        // The extra key is spelled newspapaerUrl exactly as the page reads it. The page is started
        // with a slug and a display name.
        val author = Host.start(Intent(app, AuthorActivity::class.java)
            .putExtra("newspapaerUrl", "giorgos-alexiou").putExtra("categoryName", "Γιώργος Αλεξίου"))
        Host.settle()
        val list = author.list
        val titles = (0 until list.size).map { list.row(it).title() }
        // There are seven rows but only six distinct titles, because the row at index 5 appears
        // again at index 6.
        assertEquals(7, titles.size)
        assertEquals("Το σκίτσο της ημέρας", titles[5])
        assertEquals(titles[5], titles[6])
        assertEquals(6, titles.distinct().size)

        list.scrollToEnd()
        Host.settle()
        // After scrolling to the end, only one author request has been recorded, for page 1, so
        // the scroll fetched no further page.
        assertEquals(listOf("/author/giorgos-alexiou/?page=1"), site.paths("/author/"))
    }
}

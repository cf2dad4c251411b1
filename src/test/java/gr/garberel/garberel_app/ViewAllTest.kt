/*
 * Checks the news feed screen, ViewAllActivity. Reached through the bottom bar's nav_category
 * item, it must show its heading and ten rows. Row 0 must carry its title and its time as HH:mm,
 * and no image view. Clicking row 1 must open post 1020. The drawer's latest-news link must start
 * the same activity with CategoryType.ROI's ordinal as categoryFeatures. The second test edits the
 * feed's JSON so that the first two posts have dates that cannot be read, and expects both rows to
 * show an empty time.
 */
package gr.garberel.garberel_app

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import gr.garberel.garberel_app.activities.ViewAllActivity
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The news feed from the bottom bar and the drawer's latest news; a row opens its post. */
class ViewAllTest : AppTest() {

    @Test
    fun theNewsFeedListsTheLatestPostsWithTheirTimesAndARowOpensItsPost() {
        val main = startMain()
        // Setting selectedItemId runs the bottom bar's selection listener as a user's tap would,
        // and that listener starts the feed.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_category
        val feed = followed<ViewAllActivity>()
        assertEquals("ΡΟΗ ΕΙΔΗΣΕΩΝ", feed.heading)
        val list = feed.list
        assertEquals(10, list.size)
        assertEquals("LIVE: Η συζήτηση για τον προϋπολογισμό στη Βουλή", list.row(0).title())
        assertEquals("13:30", list.row(0).text(R.id.tvItemDate))
        assertNull(list.row(0).findViewById<View>(R.id.ivItemBg)) // a feed row has no image box

        list.row(1).performClick()
        assertEquals("1020", openedPostId())

        main.tap(R.id.txtLatestNews)
        // The latest-news intent is only inspected, not started, so only its target class and
        // extra are checked here.
        val latest = nextStarted()!!
        assertEquals(ViewAllActivity::class.java.name, latest.component!!.className)
        // -1 as the default makes a missing extra fail, since no enum ordinal is negative.
        assertEquals(CategoryType.ROI.ordinal, latest.getIntExtra("categoryFeatures", -1))
    }

    @Test
    fun aFeedRowWithoutAReadableDateShowsNoTime() {
        // Edits the posts JSON that the site serves under /epikairothta/ before the screen loads
        // it: the first post gets a date made of words, and the second gets an empty date.
        site.changeJson("/epikairothta/") { posts ->
            posts.asJsonArray[0].asJsonObject.addProperty("date_published", "σήμερα")
            posts.asJsonArray[1].asJsonObject.addProperty("date_published", "") // its lead has no '/'
        }
        startMain().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_category
        val list = followed<ViewAllActivity>().list
        // Both rows must show an empty time rather than a wrong one.
        assertEquals(listOf("", ""), (0..1).map { list.row(it).text(R.id.tvItemDate) })
    }
}

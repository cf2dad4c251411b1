/*
 * Exercises CategoryActivity, opened in three ways: from the main menu's second row, from the
 * bottom bar's opinions item, or started directly with the ΠΟΛΙΤΙΚΗ extras by politiki(). The
 * tests check the heading, rows and tags the page shows. They check the request paths the stub
 * site recorded for the first load, for pull to refresh and for scroll paging. They also check the
 * empty state after a failed load and the intents the toolbar buttons start.
 */
package gr.garberel.garberel_app

import android.content.Intent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import gr.garberel.garberel_app.activities.CategoryActivity
import gr.garberel.garberel_app.activities.NewspaperActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.adapters.OpinionNewsAdapter
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The category page, opened from the main menu or the bottom bar; its paging. */
class CategoryTest : AppTest() {

    @Test
    fun aMenuCategoryListsItsPostsReloadsOnPullAndHasItsButtons() {
        val main = startMain()
        main.row(R.id.rvMainMenu, 1).performClick()
        val page = followed<CategoryActivity>()
        assertEquals("ΠΟΛΙΤΙΚΗ", page.heading)
        assertEquals(5, page.list.size)
        assertEquals("LIVE: Η συζήτηση για τον προϋπολογισμό στη Βουλή", page.list.row(0).title())
        // The second row carries a tag, while the first post has none.
        assertEquals("ΑΠΟΚΛΕΙΣΤΙΚΟ", page.list.row(1).text(R.id.tvItemTag))
        assertEquals("", page.list.reused(1, 0).text(R.id.tvItemTag)) // the first post has no tag

        page.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        Host.settle()
        // The pull asks for the first page again with no page parameter, so both requests share
        // one path and the row count stays at 5.
        assertEquals(listOf("/politiki/", "/politiki/"), site.paths("/politiki"))
        assertEquals(5, page.list.size)

        page.tap(R.id.ivNewspaper)
        assertEquals(NewspaperActivity::class.java.name, nextStarted()!!.component!!.className)
        page.tap(R.id.tvToolbarLogo)
        val home = nextStarted()!!
        assertEquals(NavigationActivity::class.java.name, home.component!!.className)
        // The logo returns home with FLAG_ACTIVITY_CLEAR_TOP set, so activities above the existing
        // home are cleared rather than a new one stacked.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        page.tap(R.id.ivBack)
        // The back icon finishes the page itself instead of starting anything.
        assertTrue(page.isFinishing)
    }

    @Test
    fun theBottomBarsOpinionsShowOpinionRows() {
        startMain().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_opinions
        val opinions = followed<CategoryActivity>()
        assertEquals("ΑΠΟΨΕΙΣ", opinions.heading)
        assertEquals(3, opinions.list.size)
        // Opinions use OpinionNewsAdapter rather than the plain category rows.
        assertTrue(opinions.list.adapter is OpinionNewsAdapter)
        opinions.list.scrollToEnd() // page 2 is empty
        Host.settle()
        // Even though the next page holds no posts, the rows already shown stay visible and the
        // empty state stays hidden.
        assertEquals(View.GONE, opinions.findViewById<View>(R.id.emptyPostsContainer).visibility)
        assertEquals(View.VISIBLE, opinions.list.visibility)
    }

    /** The page the main menu's ΠΟΛΙΤΙΚΗ opens. */
    private fun politiki() = Host.start(Intent(app, CategoryActivity::class.java).putExtra("categoryName", "ΠΟΛΙΤΙΚΗ")
        .putExtra("categoryId", "https://www.garberel.gr/politiki/").putExtra("categoryFeatures", CategoryType.RECENT.ordinal))
        .also { Host.settle() }

    @Test
    fun aFailedLoadShowsTheEmptyState() {
        // With the stub site shut down, the first load fails, so the page shows its empty
        // container and hides the list.
        site.shutdown()
        val failed = politiki()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.emptyPostsContainer).visibility)
        assertEquals(View.GONE, failed.list.visibility)
    }

    @Test
    fun theFirstLoadAsksForNoPageAndTheNextScrollForPage2() {
        val page = politiki()
        page.list.scrollToEnd()
        Host.settle()
        // The first load requests the bare path and the first scroll asks for page 2, so page 1 is
        // never requested by number. The count stays at 5 because the second page adds no rows
        // here.
        assertEquals(listOf("/politiki/", "/politiki/?page=2"), site.paths("/politiki"))
        assertEquals(5, page.list.size)
    }
}

/*
 * Covers the home fragment. Its first tab is a FilterFragment feed of 15 posts from the stub
 * site's home endpoint. The tests cover pull to refresh, leaving and returning before the feed
 * loads, a post with an empty image array, and a failed load. They also cover the three other
 * tabs, which hold web pages. homeRequests counts calls to the home endpoint, showing whether a
 * refresh reached the network. Steps that depend on delayed loading use Host.waitUntil rather than
 * a single settle.
 */
package gr.garberel.garberel_app

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import gr.garberel.garberel_app.fragments.FilterFragment
import gr.garberel.garberel_app.fragments.WebFragment
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The home feed (ΑΡΧΙΚΗ lists the site's home posts, pull to refresh reloads) and its web tabs.
 */
class HomeTest : AppTest() {

    /**
     * Counts the recorded requests whose path matches the home endpoint.
     */
    private fun homeRequests() = site.paths("/wp-json/app/v1/home").size

    @Test
    fun homeListsTheSitesHomePostsAndAPullReloadsThem() {
        val feed = startMain().home().childFragmentManager.fragments.filterIsInstance<FilterFragment>().single().requireView()
        val list = feed.findViewById<RecyclerView>(R.id.rvRecentNews)
        // The first tab's feed holds all 15 home posts, in the order the endpoint lists them.
        assertEquals(15, list.adapter!!.itemCount)
        assertTrue(Host.texts(list.row(0)).contains("LIVE: Η συζήτηση για τον προϋπολογισμό στη Βουλή"))
        assertTrue(Host.texts(list.row(1)).contains("Τεχνητή νοημοσύνη: η ΕΕ ενέκρινε το νέο πλαίσιο κανόνων"))
        assertEquals(1, homeRequests())
        val swipe = feed.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipe.pull()
        // The pull clears the list at once and then it fills again. The request count stays at 1,
        // so the reload makes no second request to the home endpoint.
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(Host.waitUntil { !swipe.isRefreshing })
        assertEquals(15, list.adapter!!.itemCount)
        assertEquals(1, homeRequests())
    }

    @Test
    fun leavingHomeBeforeItsFeedLoadsAndComingBackShowsTheFeedAgain() {
        val main = startMain()
        main.row(R.id.rvMainMenu, 0).performClick() // ΑΡΧΙΚΗ: a new home, whose feed waits half a second before it loads
        // Committing pending transactions makes the new home and its child fragments exist now
        // rather than on a later looper pass.
        main.supportFragmentManager.executePendingTransactions()
        main.laidOut()
        assertTrue(main.home().childFragmentManager.fragments.any { it is FilterFragment })
        val bar = main.findViewById<BottomNavigationView>(R.id.navigation)
        bar.selectedItemId = R.id.nav_settings // the reader leaves before that
        main.supportFragmentManager.executePendingTransactions()
        assertTrue(main.supportFragmentManager.fragments.none { it is FilterFragment || it is WebFragment })
        bar.selectedItemId = R.id.nav_home
        // Back on home the feed must show again, so the test waits for 15 rows instead of relying
        // on the load that was pending when the reader left.
        assertTrue(Host.waitUntil { main.findViewById<RecyclerView>(R.id.rvRecentNews).adapter?.itemCount == 15 })
    }

    @Test
    fun aHomePostWithoutImagesIsListedWithoutOne() {
        // Replaces the first post's image with an empty array inside the fifteen array of the home
        // JSON.
        site.changeJson("/wp-json/app/v1/home") { it.asJsonObject.getAsJsonArray("fifteen")[0].asJsonObject.add("image", JsonArray()) }
        val list = startMain().findViewById<RecyclerView>(R.id.rvRecentNews)
        assertTrue(Host.waitUntil { list.adapter?.itemCount == 15 })
        assertEquals("LIVE: Η συζήτηση για τον προϋπολογισμό στη Βουλή", list.row(0).title())
        // With no image, the row's background image view has no drawable at all.
        assertNull(list.row(0).findViewById<ImageView>(R.id.ivItemBg).drawable)
    }

    @Test
    fun whenTheHomePostsDoNotLoadTheEmptyStateShows() {
        // Every home request fails, so the feed ends in its empty state with the shimmer
        // placeholder hidden.
        site.change("/wp-json/app/v1/home", ::failed)
        val feed = startMain().home().requireView()
        assertTrue(Host.waitUntil { feed.findViewById<View>(R.id.emptyStateContainer).visibility == View.VISIBLE })
        assertEquals(View.GONE, feed.findViewById<View>(R.id.mShimmerRecentNewsContainer).visibility)
    }

    @Test
    fun theOtherHomeTabsAreWebPages() {
        val main = startMain()
        val home = main.home().requireView()
        val tabs = home.findViewById<TabLayout>(R.id.homeTab)
        // Clicks tabs 1 to 3 in turn. For each tab the pager must be on that index, and exactly
        // one resumed WebFragment must exist. That fragment's loaded URL is paired with the tab
        // text.
        val pages = (1..3).map { i ->
            tabs.getTabAt(i)!!.view.performClick()
            Host.settle()
            assertEquals(i, home.findViewById<ViewPager>(R.id.viewPager).currentItem)
            val page = main.home().childFragmentManager.fragments.filterIsInstance<WebFragment>().single { it.isResumed }
            tabs.getTabAt(i)!!.text to shadowOf(page.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        }
        assertEquals(listOf(
            "ΣΥΝΔΡΟΜΗ" to "https://www.news-site.example/syndromes/",
            "NEWSLETTERS" to "https://www.news-site.example/newsletters/",
            "ΠΑΙΧΝΙΔΙΑ" to "https://www.news-site.example/games/"), pages)
    }
}

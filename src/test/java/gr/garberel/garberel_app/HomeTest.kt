package gr.garberel.garberel_app

import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import gr.garberel.garberel_app.fragments.FilterFragment
import gr.garberel.garberel_app.fragments.HomeFragment
import gr.garberel.garberel_app.fragments.WebFragment
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * J2: the home feed (ΑΡΧΙΚΗ lists the site's home posts, pull to refresh reloads) and its web tabs.
 */
class HomeTest : AppTest() {

    private fun homeRequests() = site.paths("/wp-json/app/v1/home").size

    @Test
    fun homeListsTheSitesHomePostsAndAPullReloadsThem() {
        val feed = startMain().supportFragmentManager.fragments.filterIsInstance<FilterFragment>().single().requireView()
        val list = feed.findViewById<RecyclerView>(R.id.rvRecentNews)
        assertEquals(15, list.adapter!!.itemCount)
        assertTrue(Host.texts(list.row(0)).contains("LIVE: Η συζήτηση για τον προϋπολογισμό στη Βουλή"))
        assertTrue(Host.texts(list.row(1)).contains("Τεχνητή νοημοσύνη: η ΕΕ ενέκρινε το νέο πλαίσιο κανόνων"))
        assertEquals(1, homeRequests())
        val swipe = feed.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipe.pull()
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(Host.waitUntil { !swipe.isRefreshing })
        assertEquals(15, list.adapter!!.itemCount)
        assertEquals(1, homeRequests())
    }

    @Test
    fun theOtherHomeTabsAreWebPages() {
        val main = startMain()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        val tabs = home.findViewById<TabLayout>(R.id.homeTab)
        val pages = (1..3).map { i ->
            tabs.getTabAt(i)!!.view.performClick()
            Host.settle()
            assertEquals(i, home.findViewById<ViewPager>(R.id.viewPager).currentItem)
            val page = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>().single { it.isResumed }
            tabs.getTabAt(i)!!.text to shadowOf(page.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        }
        assertEquals(listOf(
            "ΣΥΝΔΡΟΜΗ" to "https://www.news-site.example/syndromes/",
            "NEWSLETTERS" to "https://www.news-site.example/newsletters/",
            "ΠΑΙΧΝΙΔΙΑ" to "https://www.news-site.example/games/"), pages)
    }
}

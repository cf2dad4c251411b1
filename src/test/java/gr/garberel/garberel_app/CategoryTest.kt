package gr.garberel.garberel_app

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import gr.garberel.garberel_app.activities.CategoryActivity
import gr.garberel.garberel_app.activities.NewspaperActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.adapters.OpinionNewsAdapter
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.stub.host.Host
import gr.garberel.stub.site.SiteServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

/** J7: the category page, opened from the main menu or the bottom bar; its paging. */
class CategoryTest : AppTest() {

    @Test
    fun aMenuCategoryListsItsPostsReloadsOnPullAndHasItsButtons() {
        val main = startMain()
        main.row(R.id.rvMainMenu, 1).performClick()
        val page = followed<CategoryActivity>()
        assertEquals("ΠΟΛΙΤΙΚΗ", page.heading)
        assertEquals(5, page.list.size)
        assertEquals("LIVE: Η συζήτηση για τον προϋπολογισμό στη Βουλή", page.list.row(0).title())

        page.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        Host.settle()
        assertEquals(listOf("/politiki/", "/politiki/"), site.paths("/politiki"))
        assertEquals(5, page.list.size)

        page.tap(R.id.ivNewspaper)
        assertEquals(NewspaperActivity::class.java.name, nextStarted()!!.component!!.className)
        page.tap(R.id.tvToolbarLogo)
        val home = nextStarted()!!
        assertEquals(NavigationActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        page.tap(R.id.ivBack)
        assertTrue(page.isFinishing)
    }

    @Test
    fun theBottomBarsOpinionsShowOpinionRows() {
        startMain().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_opinions
        val opinions = followed<CategoryActivity>()
        assertEquals("ΑΠΟΨΕΙΣ", opinions.heading)
        assertEquals(3, opinions.list.size)
        assertTrue(opinions.list.adapter is OpinionNewsAdapter)
    }

    /** The page the main menu's ΠΟΛΙΤΙΚΗ opens. */
    private fun politiki() = Host.start(Intent(app, CategoryActivity::class.java).putExtra("categoryName", "ΠΟΛΙΤΙΚΗ")
        .putExtra("categoryId", "https://www.garberel.gr/politiki/").putExtra("categoryFeatures", CategoryType.RECENT.ordinal))
        .also { Host.settle() }

    @Test
    fun aFailedLoadShowsTheEmptyState() {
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
        assertEquals(listOf("/politiki/", "/politiki/?page=2"), site.paths("/politiki"))
        assertEquals(5, page.list.size)
    }
}

/** The paths, in order, of the site's requests so far that start with a prefix. */
fun SiteServer.paths(prefix: String): List<String> =
    generateSequence { mockWebServer.takeRequest(0, TimeUnit.SECONDS) }.map { it.path!! }.filter { it.startsWith(prefix) }.toList()

/** A list screen's title, list and the list's size. */
val Activity.heading: String get() = findViewById<TextView>(R.id.tvTitle).text.toString()
val Activity.list: RecyclerView get() = findViewById(R.id.rvItems)
val RecyclerView.size: Int get() = adapter!!.itemCount

/** Taps a view of a screen or row, as a reader does. */
fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
fun View.tap(id: Int) = findViewById<View>(id).performClick()

/** The screen the app started last, once started and settled. */
inline fun <reified T : Activity> followed(): T = (Host.follow() as T).also { Host.settle() }

/** The text a view's child shows; the title a row shows. */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun View.title(): String = text(R.id.tvItemTitle)

/** Scrolls a list to its end as a swipe does, in a short window so that it can scroll. */
fun RecyclerView.scrollToEnd() {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 300)
    scrollBy(0, 100_000)
}

/**
 * Pulls the list down and lets go. Nothing is drawn under Robolectric, so the spinner's animation,
 * whose end calls the screen's refresh listener, never ends: the listener is called here instead.
 */
fun SwipeRefreshLayout.pull() {
    val x = width / 2f
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 1500f,
        MotionEvent.ACTION_UP to 1500f).forEachIndexed { i, (action, y) -> dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0)) }
    check(isRefreshing) { "the pull started no refresh" }
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this)
    (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

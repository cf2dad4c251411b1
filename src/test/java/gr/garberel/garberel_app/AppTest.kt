/*
 * Gives each test a fresh SiteServer from Host, empties the app's shared objects before it and
 * shuts the server down after it. Uncaught exceptions from any thread are gathered while the test
 * runs and turned into a failure at its end. Helpers lay views out at fixed sizes, tap, scroll and
 * pull, read what the app started and requested, and rewrite the site's answers by path prefix.
 */
package gr.garberel.garberel_app

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.fragments.HomeFragment
import gr.garberel.stub.host.Host
import gr.garberel.stub.site.SiteServer
import io.piano.android.composer.Composer
import io.piano.android.cxense.CxenseSdk
import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoUserProfile
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * Each test runs the app under Robolectric against the site's stand-in on this machine. Objects
 * outlive a test in Robolectric's sandbox, so their state is reset first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp")
abstract class AppTest {

    lateinit var site: SiteServer

    /** What the app let escape on any thread, which on a device ends it. */
    private val crashes = ArrayList<Throwable>()

    /**
     * Read on every access rather than stored, so it always returns Robolectric's application for
     * the running test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    val prefs get() = Preference(app)

    @Before
    fun startSite() {
        // The shared objects are emptied before the server starts, so a test never sees bookmarks,
        // categories or users left by the one before.
        InMemory.bookmarks.clear()
        InMemory.setCategoryList(ArrayList())
        InMemory.setUsers(emptyList())
        InMemory.loadTag(app)
        PianoId.testProfiles.clear()
        Composer.getInstance().testEvents.clear()
        CxenseSdk.getInstance().testItems = null
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.UNKNOWN
        ConsentForm.shown = null
        site = Host.startSite()
        // Installed last; it records exceptions from every thread without rethrowing them, and it
        // is synchronized because other threads may report while the test thread reads.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
    }

    @After
    fun stopSite() {
        // The server goes down first and the handler is cleared before the check, so a crash
        // recorded during shutdown still fails the test; only the first crash is rethrown, as the
        // cause of an AssertionError.
        site.shutdown()
        Thread.setDefaultUncaughtExceptionHandler(null)
        synchronized(crashes) { crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) } }
    }

    /**
     * The main screen, reached from the launcher as a user does.
     */
    fun startMain(): NavigationActivity {
        // Host.follow must return a NavigationActivity, or the cast throws; settle runs before the
        // screen is returned.
        Host.launch()
        return (Host.follow() as NavigationActivity).also { Host.settle() }
    }

    /**
     * Signs in as the site would: a profile for the token, and the token stored.
     */
    fun signIn(token: String = "token-1", firstName: String = "Νίκος") {
        // The profile is stored under the token before the token goes into the preferences, so any
        // read of the token finds its profile.
        PianoId.testProfiles[token] = PianoUserProfile(firstName, "Γεωργίου", "nikos@example.com", emptyList())
        prefs.pianoIdToken = token
    }

    /**
     * The intent of the next activity the app started, or null.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Checks the next activity the app started: its class and extras.
     */
    fun assertStarted(activity: Class<*>, vararg extras: Pair<String, Any?>) = nextStarted()!!.let { intent ->
        assertEquals(activity.name, intent.component!!.className)
        // nextStarted takes the intent off Robolectric's queue, so back-to-back checks see
        // back-to-back starts, and !! throws if nothing was started. Each pair is compared by
        // equals with the extra under its key; a missing extra reads as null, so a pair with null
        // asserts that the extra is absent.
        extras.forEach { (key, value) -> assertEquals(key, value, intent.extras?.get(key)) }
    }

    /**
     * The row at a position of a list, laid out as on screen.
     */
    fun Activity.row(listId: Int, position: Int): View = findViewById<RecyclerView>(listId).row(position)

    /**
     * Measures and lays out the list at exactly 1080 by 20000, so rows far below a screen's height
     * are bound; a position still beyond that area has no holder, and the !! throws.
     */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The row at one position bound to another position's item, as the list does when it reuses a row.
     */
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.reused(position: Int, other: Int): View = row(position).let { findContainingViewHolder(it)!! }
        .also { (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(it, other) }.itemView
}

/** Lays a screen out at once, as its first frame does, so that its pages are in place. */
fun Activity.laidOut() = window.decorView.run {
    // Measures and lays out the whole window at exactly 1080 by 1920.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** The home screen that the main screen shows. */
fun NavigationActivity.home() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

/** Changes the site's answers to the requests whose path starts with a prefix. */
fun SiteServer.change(prefix: String, answer: (MockResponse) -> MockResponse) {
    // The current dispatcher is captured first, so changes stack: each new one wraps the last and
    // sees its answers.
    val site = mockWebServer.dispatcher
    mockWebServer.dispatcher = object : Dispatcher() {
        // The prefix is matched against the request path including its query string, so /home
        // matches /home?x=1 too; every other request passes through unchanged.
        override fun dispatch(request: RecordedRequest) = site.dispatch(request).let { if (request.path!!.startsWith(prefix)) answer(it) else it }
    }
}

/** Changes the JSON of the site's answers to the requests whose path starts with a prefix. */
fun SiteServer.changeJson(prefix: String, change: (JsonElement) -> Unit) = change(prefix) { answer ->
    answer.setBody(JsonParser.parseString(answer.getBody()!!.readUtf8()).also(change).toString())
}

/** An answer with an error status and no body. */
fun failed(answer: MockResponse) = MockResponse().setResponseCode(500)

/** The paths, in order, of the site's requests so far that start with a prefix. */
fun SiteServer.paths(prefix: String): List<String> =
    generateSequence { mockWebServer.takeRequest(0, TimeUnit.SECONDS) }.map { it.path!! }.filter { it.startsWith(prefix) }.toList()

/** A list screen's title, list and the list's size. */
val Activity.heading: String get() = findViewById<TextView>(R.id.tvTitle).text.toString()
/**
 * Always looks up R.id.rvItems, so only screens that have that list can use it.
 */
val Activity.list: RecyclerView get() = findViewById(R.id.rvItems)
/**
 * Counts through the adapter, which must already be set, or the !! throws.
 */
val RecyclerView.size: Int get() = adapter!!.itemCount

/** Taps a view of a screen or row, as a reader does. */
fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
fun View.tap(id: Int) = findViewById<View>(id).performClick()

/** The screen the app started last, once started and settled. */
inline fun <reified T : Activity> followed(): T = (Host.follow() as T).also { Host.settle() }

/** The text a view's child shows; the title a row shows. */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
/**
 * Reads the row's tvItemTitle child; a row without one makes the lookup fail.
 */
fun View.title(): String = text(R.id.tvItemTitle)

/** Scrolls a list to its end as a swipe does, in a short window so that it can scroll. */
fun RecyclerView.scrollToEnd() {
    // A 300-pixel window keeps the content taller than the list so it can scroll; the 100000
    // pixels ask for more than that, and the layout manager stops at the last row.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 300)
    scrollBy(0, 100_000)
}

/**
 * Pulls the list down and lets go. Nothing is drawn under Robolectric, so the spinner's animation,
 * whose end calls the screen's refresh listener, never ends: the listener is called here instead.
 */
fun SwipeRefreshLayout.pull() {
    // The touch goes down at the middle of the width, moves from y 10 to 300 to 1500 and lifts
    // there; event i is stamped i milliseconds after t.
    val x = width / 2f
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 1500f,
        MotionEvent.ACTION_UP to 1500f).forEachIndexed { i, (action, y) -> dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0)) }
    // Fails with an IllegalStateException if the gesture didn't set the spinner refreshing.
    check(isRefreshing) { "the pull started no refresh" }
    // Reads the private mListener field by reflection, so a renamed field makes getDeclaredField
    // throw NoSuchFieldException.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this)
    (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

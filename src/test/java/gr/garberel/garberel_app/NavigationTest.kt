/*
 * Drives NavigationActivity's bottom bar and left drawer, checking the screen or intent each item
 * leads to. It also checks the app bar's elevation on home versus other screens, and the drawer's
 * links and search box. Back handling is tested too: the first press closes an open drawer, the
 * next shows a toast, and only a second press within two seconds finishes. The greeting test
 * shifts the default time zone so the local hour is 11 and then 12. It also checks the vocative
 * form that changeLastTwoChars makes of first names.
 */
package gr.garberel.garberel_app

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import gr.garberel.garberel_app.activities.AccountActivity
import gr.garberel.garberel_app.activities.CategoryActivity
import gr.garberel.garberel_app.activities.NewspaperActivity
import gr.garberel.garberel_app.activities.SearchActivity
import gr.garberel.garberel_app.activities.ViewAllActivity
import gr.garberel.garberel_app.activities.WebActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.adapters.OpinionNewsAdapter
import gr.garberel.garberel_app.fragments.HomeFragment
import gr.garberel.garberel_app.fragments.SettingsFragment
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * The left drawer and bottom bar; the drawer's links, greeting and back to leave; the greeting's rules.
 */
class NavigationTest : AppTest() {

    /**
     * The fragment currently in the navigation container, used to check which screen the bottom
     * bar or drawer placed there.
     */
    private fun NavigationActivity.shown() = supportFragmentManager.findFragmentById(R.id.navigation_container)

    private fun NavigationActivity.welcome() = findViewById<TextView>(R.id.txtWelcome).text.toString()


    /** Sets the default zone so that the local hour is now the given one. */
    private fun atLocalHour(hour: Int) {
        // Finds the whole-hour offset that moves UTC's current hour to the wanted one, kept in
        // 0..23, then turns offsets above 14 into negative ones, so the zone lies within -9..+14.
        // For example, wanting 11 at 20 UTC gives ((11-20)%24+24)%24 = 15, which becomes GMT-9.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        val offset = ((hour - utcHour) % 24 + 24) % 24
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(if (offset > 14) offset - 24 else offset)))
    }

    private fun NavigationActivity.openDrawer(drawer: DrawerLayout) {
        // The drawer toggle is the toolbar's first ImageButton child, so clicking it opens the
        // drawer as a reader would.
        findViewById<Toolbar>(R.id.toolbar).let { bar -> (0 until bar.childCount).map(bar::getChildAt).first { it is ImageButton } }.performClick()
        // The drawer slides open over time; computeScroll advances the slide on each poll until
        // the drawer reports open.
        assertTrue(Host.waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) })
    }

    @Test
    fun bottomBarAndLeftDrawerOpenTheirScreens() {
        val main = startMain()
        val bar = main.findViewById<BottomNavigationView>(R.id.navigation)
        val drawerMenu = main.findViewById<NavigationView>(R.id.nav_view).menu
        val appBar = main.findViewById<AppBarLayout>(R.id.appBar)
        bar.findViewById<View>(R.id.nav_opinions).performClick()
        // Leaving home raises the app bar to an elevation of 8, and returning home sets it back to
        // 0, as the end of this test checks.
        assertEquals(8f, appBar.elevation)
        val opinions = Host.follow() as CategoryActivity
        assertEquals("ΑΠΟΨΕΙΣ", opinions.intent.getStringExtra("categoryName"))
        assertTrue(opinions.findViewById<RecyclerView>(R.id.rvItems).adapter is OpinionNewsAdapter)
        bar.findViewById<View>(R.id.nav_category).performClick()
        assertStarted(ViewAllActivity::class.java, "categoryId" to "", "categoryName" to "ΡΟΗ ΕΙΔΗΣΕΩΝ", "categoryFeatures" to CategoryType.ROI.ordinal)
        bar.findViewById<View>(R.id.nav_bookmark).performClick()
        // Before sign-in, the bookmark item starts a sign-in intent instead of the account screen.
        assertEquals("io.piano.android.id.SIGN_IN", nextStarted()!!.action)
        drawerMenu.performIdentifierAction(R.id.nav_settings, 0)
        Host.settle()
        assertTrue(main.shown() is SettingsFragment)
        assertEquals(8f, appBar.elevation)
        signIn()
        bar.findViewById<View>(R.id.nav_home).performClick()
        bar.findViewById<View>(R.id.nav_bookmark).performClick()
        // After sign-in, the same item starts AccountActivity.
        assertStarted(AccountActivity::class.java)
        drawerMenu.performIdentifierAction(R.id.nav_home, 0)
        Host.settle()
        assertTrue(main.shown() is HomeFragment)
        assertEquals(0f, appBar.elevation)
    }

    @Test
    fun drawerLinksOpenTheirPages() {
        signIn()
        val main = startMain()
        main.openDrawer(main.findViewById(R.id.parent))
        // The greeting depends on the hour, so either form is accepted; the first name appears in
        // the vocative.
        assertTrue(main.welcome() in listOf("Καλημέρα Νίκε", "Καλησπέρα Νίκε"))
        mapOf(R.id.txtNewsletters to "newsletters", R.id.txtSubscriptions to "syndromes", R.id.txtFAQ to "faq",
            R.id.txtContact to "contact", R.id.txtGames to "games").forEach { (link, page) ->
            main.findViewById<View>(link).performClick()
            // Each drawer link starts WebActivity with a URL built from its page slug.
            assertStarted(WebActivity::class.java, "webUrl" to "https://www.dailynews.example/$page/")
        }
        main.findViewById<View>(R.id.txtNewspaper).performClick()
        assertStarted(NewspaperActivity::class.java)
        main.findViewById<View>(R.id.txtLatestNews).performClick()
        assertStarted(ViewAllActivity::class.java, "categoryName" to "ΡΟΗ ΕΙΔΗΣΕΩΝ", "categoryFeatures" to CategoryType.ROI.ordinal)
        val box = main.findViewById<EditText>(R.id.etSearch)
        box.setText("Βουλή")
        main.findViewById<View>(R.id.ivSearchMenu).performClick()
        assertStarted(SearchActivity::class.java, "searchChars" to "Βουλή")
        // The search box is cleared once the search screen has been started with its text.
        assertEquals("", box.text.toString())
    }

    @Test
    fun backClosesTheDrawerFirstThenLeavesOnASecondPressWithinTwoSeconds() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.parent)
        main.openDrawer(drawer)
        main.onBackPressed()
        assertTrue(Host.waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) })
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // The first back press with the drawer closed only shows the exit toast.
        assertEquals(main.getString(R.string.back_exit_text), ShadowToast.getTextOfLatestToast())
        // Idling the main looper for 2000 ms lets the window lapse, so the next press counts as a
        // first press again and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun greetingTurnsAtNoonAndFirstNamesTakeTheVocative() {
        val zone = TimeZone.getDefault()
        // The default zone is restored in finally, because TimeZone.setDefault changes it for the
        // whole JVM and for later tests.
        val main = try {
            atLocalHour(11)
            startMain().also {
                assertEquals("Καλημέρα", it.welcome())
                atLocalHour(12)
                // Pausing and resuming the activity makes it recompute the greeting at the new
                // hour without restarting.
                InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(it); callActivityOnResume(it) }
                assertEquals("Καλησπέρα", it.welcome())
            }
        } finally {
            TimeZone.setDefault(zone)
        }
        // A final ος becomes ε and ις becomes η, while ης and ας drop the ς. Names that do not end
        // in ς stay as they are, even a single letter. Each check passes the name as the failure
        // message.
        mapOf("Φανός" to "Φανέ", "Νίκος" to "Νίκε", "Χάρις" to "Χάρη", "Γιάννης" to "Γιάννη", "Ηλίας" to "Ηλία",
            "Παναγής" to "Παναγή", "Λουκάς" to "Λουκά", "Μαρία" to "Μαρία", "Ν" to "Ν").forEach { (name, vocative) ->
            assertEquals(name, vocative, main.changeLastTwoChars(name))
        }
    }
}

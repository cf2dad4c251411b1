/*
 * Opens the settings screen by selecting the bottom bar's settings item and drives its five tabs
 * through SettingsFragment's tab layout and pager. openSettings must run before tab(), since tab()
 * reads the fragment that openSettings stores in the lateinit field. tab() taps a tab, settles,
 * then returns the view of the pager's current page, so later lookups search that page only.
 * choose() clicks list items in the latest AlertDialog; this is how both the profile pickers and
 * the category chooser are answered.
 */
package gr.garberel.garberel_app

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import gr.garberel.garberel_app.activities.ViewAllActivity
import gr.garberel.garberel_app.adapters.ViewPagerAdapter
import gr.garberel.garberel_app.fragments.MyCatFragment
import gr.garberel.garberel_app.fragments.SettingsFragment
import gr.garberel.stub.host.Host
import io.piano.android.id.PianoId
import io.piano.android.id.models.CustomField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The bottom bar's settings: profile, my categories, categories, newsletters and about tabs. */
class SettingsTest : AppTest() {

    /**
     * Set by openSettings; any test that calls tab() without it first gets an
     * UninitializedPropertyAccessException.
     */
    private lateinit var settings: SettingsFragment

    private fun openSettings() {
        val main = startMain()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_settings
        Host.settle()
        settings = main.supportFragmentManager.findFragmentById(R.id.navigation_container) as SettingsFragment
    }

    /** Taps a tab and returns its page. */
    private fun tab(position: Int): View {
        settings.requireView().findViewById<TabLayout>(R.id.accountTab).getTabAt(position)!!.view.performClick()
        Host.settle()
        val pager = settings.requireView().findViewById<ViewPager>(R.id.accountPager)
        // Takes the fragment at the pager's current item from the adapter, so ids shared by
        // several tabs resolve inside the selected one.
        return (pager.adapter as ViewPagerAdapter).getItem(pager.currentItem).requireView()
    }

    private fun choose(vararg positions: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).apply {
        // Each position is clicked with its index as the id. Several positions select several
        // entries in a multi-choice list, as with the categories. The dialog is returned so that a
        // caller can press its buttons.
        positions.forEach { listView.performItemClick(null, it, it.toLong()) }
    }

    @Test
    fun theProfileShowsTheSignedInUserAndSavesAChoice() {
        signIn()
        openSettings()
        val tabs = settings.requireView().findViewById<TabLayout>(R.id.accountTab)
        assertEquals(listOf("ΠΡΟΦΙΛ", "ΟΙ ΚΑΤΗΓΟΡΙΕΣ ΜΟΥ", "ΚΑΤΗΓΟΡΙΕΣ", "NEWSLETTERS", "ΣΧΕΤΙΚΑ"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val profile = tab(0)
        assertEquals(listOf("Νίκος", "Γεωργίου", "nikos@example.com"),
            listOf(R.id.etName, R.id.etSurname, R.id.etEmail).map { profile.text(it) })

        profile.tap(R.id.tvEducation)
        choose(2)
        assertEquals("Πανεπιστήμιο", profile.text(R.id.tvEducation))
        profile.tap(R.id.tvSex)
        choose(1)
        assertEquals("Γυναίκα", profile.text(R.id.tvSex))
        profile.findViewById<EditText>(R.id.etName).setText("Νίκη")
        // A custom field placed on the stored profile before saving must survive the save
        // alongside the new fields, which containsAll checks.
        PianoId.testProfiles["token-1"]!!.customFields = listOf(CustomField("ilikia", 52))
        profile.tap(R.id.btnSave)
        Host.settle()
        assertTrue(PianoId.testProfiles["token-1"]!!.customFields.containsAll(listOf(CustomField("morfosi", listOf("Πανεπιστήμιο")),
            CustomField("fylo", listOf("Γυναίκα")), CustomField("firstName", "Νίκη"), CustomField("ilikia", 52))))
        assertEquals("Οι αλλαγές αποθηκεύτηκαν", ShadowToast.getTextOfLatestToast())

        PianoId.testProfiles.clear() // the sign-in has expired
        // With no profile left for the token, the save fails and the failure toast shows instead.
        profile.tap(R.id.btnSave)
        assertEquals("Οι αλλαγές δεν αποθηκεύτηκαν", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingBeforeMyCategoriesLoadIsHarmless() {
        val main = startMain()
        val bar = main.findViewById<BottomNavigationView>(R.id.navigation)
        bar.selectedItemId = R.id.nav_settings
        // Pending transactions are run and the screen is laid out by hand, without settling, so
        // the delayed load has not yet run when the bar switches to home.
        main.supportFragmentManager.executePendingTransactions()
        main.laidOut()
        // My categories, the tab after the profile, waits half a second before it loads; the reader leaves before that.
        assertTrue(main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
            .childFragmentManager.fragments.any { it is MyCatFragment })
        bar.selectedItemId = R.id.nav_home
        // Passing means the home feed still loads fully while the settings load is left pending.
        assertTrue(Host.waitUntil { main.findViewById<RecyclerView>(R.id.rvRecentNews)?.adapter?.itemCount == 15 })
    }

    @Test
    fun myCategoriesAreChosenThroughTheDialogAndTheirPostsListed() {
        openSettings()
        val myCat = tab(1)
        // With no categories chosen yet, the empty state shows first.
        assertTrue(Host.waitUntil { myCat.findViewById<View>(R.id.emptyCatContainer).visibility == View.VISIBLE })

        myCat.tap(R.id.ivAddCat)
        // Positions 0 and 2 are picked and confirmed; the stored list keeps the dialog's order.
        choose(0, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.settle()
        assertEquals(listOf("Πολιτική", "Κόσμος"), prefs.loadMyCategories())
        val list = myCat.findViewById<RecyclerView>(R.id.rvRecentNews)
        // The posts arrive after the choice is stored, so the list is awaited before its size is
        // compared.
        Host.waitUntil { list.size > 0 }
        assertEquals(10, list.size)
        assertEquals("Τεχνητή νοημοσύνη: η ΕΕ ενέκρινε το νέο πλαίσιο κανόνων", list.row(0).title())
        assertEquals(View.GONE, myCat.findViewById<View>(R.id.emptyCatContainer).visibility)
    }

    @Test
    fun theCategoriesGridOpensACategorysListAndTheNewslettersAndAboutListsShow() {
        openSettings()
        val grid = tab(2).findViewById<RecyclerView>(R.id.rvCategory)
        // Position 1 is both the name checked and the row opened, so the heading below must match
        // it.
        assertEquals("Οικονομία", grid.row(1).text(R.id.tvCategoryName))
        grid.row(1).performClick()
        val viewAll = followed<ViewAllActivity>()
        assertEquals("Οικονομία", viewAll.heading)
        assertEquals(5, viewAll.list.size)
        assertEquals("Πού πηγαίνουν τα χρήματα του Ταμείου Ανάκαμψης", viewAll.list.row(0).title())

        // tab(3) and tab(4) both use the rvAbout id; each lookup searches only the page that tab()
        // returned.
        assertEquals("Το πρωινό ενημερωτικό", tab(3).findViewById<RecyclerView>(R.id.rvAbout).row(0).title())
        assertEquals("Η Garberel είναι ημερήσια εφημερίδα γενικής ενημέρωσης.", tab(4).findViewById<RecyclerView>(R.id.rvAbout).row(0).title())
    }
}

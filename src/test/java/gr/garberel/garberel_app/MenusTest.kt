/*
 * Taps the main menu grid and the right drawer's expandable user menu, and checks the intent each
 * tap starts through assertStarted and nextStarted. In the last test the menus come from lists
 * written to prefs while the stub site is shut down. That test runs the same four taps against
 * both menus and expects the same dispatch from each. A home item replaces the home fragment and
 * an item naming a known screen starts it. An item with no screen but a link opens the link with
 * ACTION_VIEW, and an item naming a class the app lacks starts nothing.
 */
package gr.garberel.garberel_app

import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import gr.garberel.garberel_app.activities.AllAuthorsActivity
import gr.garberel.garberel_app.activities.CategoryActivity
import gr.garberel.garberel_app.activities.GamesActivity
import gr.garberel.garberel_app.activities.WebActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.garberel_app.network.dto.Menu
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The main menu grid and the right drawer's expandable user menu, and the order their taps are dispatched in.
 */
class MenusTest : AppTest() {

    /** The user menu's row at a flat position, laid out as on screen. */
    private fun NavigationActivity.userMenu(position: Int): View = findViewById<ExpandableListView>(R.id.navigationmenu_right).run {
        // Measuring and laying out the list makes it create its row views, so getChildAt returns
        // the row at that flat position. Flat positions also count the children of expanded
        // groups.
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 3000)
        getChildAt(position)
    }


    @Test
    fun aMainMenuTapOpensItsPage() {
        val main = startMain()
        main.row(R.id.rvMainMenu, 1).performClick()
        assertStarted(CategoryActivity::class.java, "categoryId" to "https://www.dailynews.example/politiki/",
            "categoryName" to "ΠΟΛΙΤΙΚΗ", "categoryFeatures" to CategoryType.RECENT.ordinal)
        main.row(R.id.rvMainMenu, 5).performClick()
        // The authors row starts its screen with the webUrl extra null.
        assertStarted(AllAuthorsActivity::class.java, "webUrl" to null)
        main.row(R.id.rvMainMenu, 6).performClick()
        // Row 6 has no screen, so its link is handed to the platform with ACTION_VIEW. Comparing
        // the toUri strings checks action and data together.
        assertEquals(Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("https://www.meteo.gr/")).toUri(0), nextStarted()!!.toUri(0))
        val home = main.home()
        main.row(R.id.rvMainMenu, 0).performClick()
        Host.settle()
        // The home row starts no activity; it puts a new home fragment in place of the old one.
        assertNotSame(home, main.home())
        assertNull(nextStarted())
    }

    @Test
    fun theUserMenuExpandsAndOpensItsLinks() {
        signIn()
        val main = startMain()
        val list = main.findViewById<ExpandableListView>(R.id.navigationmenu_right)
        main.userMenu(2).findViewById<View>(R.id.ivIndicator).performClick()
        assertTrue(list.isGroupExpanded(2))
        // Expanding the third group shows its four children at flat positions 3 to 6, each a row
        // with a single text.
        assertEquals(listOf("Φωτογραφία", "Σκίτσα", "Ραδιόφωνο", "Παιχνίδια"), (3..6).map { Host.texts(main.userMenu(it)).single() })
        list.performItemClick(main.userMenu(3), 3, 0)
        assertStarted(CategoryActivity::class.java, "categoryId" to "https://dailynews.example/photography/", "categoryName" to "Φωτογραφία")
        list.performItemClick(main.userMenu(5), 5, 0)
        // This child's link becomes the data of the started intent rather than opening an app
        // screen.
        assertEquals("https://www.ertecho.gr/", nextStarted()!!.dataString)
        list.performItemClick(main.userMenu(6), 6, 0)
        assertStarted(GamesActivity::class.java, "categoryFeatures" to CategoryType.RECENT.ordinal)
        main.userMenu(2).findViewById<View>(R.id.ivIndicator).performClick()
        assertFalse(list.isGroupExpanded(2))
        // Tapping a group's title opens its page, while tapping the indicator only expands or
        // collapses the group.
        main.userMenu(0).findViewById<View>(R.id.listTitle).performClick()
        assertStarted(CategoryActivity::class.java, "categoryName" to "ΕΙΔΗΣΕΙΣ")
    }

    @Test
    fun bothMenusDispatchHomeTitleThenActionThenExternal() {
        // The four items cover each dispatch case: a home title, a known screen class, no class
        // but a relative link, and a class the app does not have. The last item also holds one
        // child naming the same missing class.
        val items = arrayListOf(
            Menu(1, "ΑΡΧΙΚΗ", "https://x.example/", emptyList(), true, true, "", WebActivity::class.java.name),
            Menu(2, "ΣΤΑΥΡΟΛΕΞΟ", "https://x.example/games/", emptyList(), true, true, "", WebActivity::class.java.name),
            Menu(3, "ΚΑΙΡΟΣ", "kairos/", emptyList(), true, true, "", ""),
            Menu(4, "ΠΑΛΙΟ", "", listOf(Menu(5, "Αρχείο", "", emptyList(), true, false, "", "gr.example.Gone")), true, false, "", "gr.example.Gone"))
        prefs.persistMenu(items)
        prefs.persistUserMenu(items)
        // With the site shut down, the menus shown are the ones just persisted to prefs.
        site.shutdown()
        val main = startMain()
        val taps = listOf<(Int) -> Unit>({ main.row(R.id.rvMainMenu, it).performClick() },
            { main.userMenu(it).findViewById<View>(R.id.listTitle).performClick() })
        for (tap in taps) {
            val home = main.home()
            tap(0)
            Host.settle()
            assertNotSame(home, main.home())
            assertNull(nextStarted())
            tap(1)
            assertStarted(WebActivity::class.java, "webUrl" to "https://x.example/games/")
            tap(2)
            // The link is used as given, even though it is relative, as the data of an ACTION_VIEW
            // intent.
            assertEquals("kairos/", nextStarted()!!.apply { assertEquals(Intent.ACTION_VIEW, action) }.dataString)
            tap(3) // a screen the app does not have opens nothing
            assertNull(nextStarted())
        }
        // Once the fourth group is expanded, its child sits at flat position 4; it names the
        // missing class too and starts nothing.
        main.userMenu(3).findViewById<View>(R.id.ivIndicator).performClick()
        main.findViewById<ExpandableListView>(R.id.navigationmenu_right).performItemClick(main.userMenu(4), 4, 0)
        assertNull(nextStarted())
    }
}

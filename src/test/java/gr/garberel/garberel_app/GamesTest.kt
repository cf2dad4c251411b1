/*
 * Opens the games screen from the right drawer's user menu after signing in. The route is the
 * toolbar's newspaper action, then expanding the third group, then clicking that group's games
 * child. The test checks the screen's first tab title and the URL its own web view loaded.
 */
package gr.garberel.garberel_app

import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import com.google.android.material.tabs.TabLayout
import gr.garberel.garberel_app.activities.GamesActivity
import gr.garberel.garberel_app.fragments.WebFragment
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Games (GamesActivity with GameFragment), from the right drawer's user menu.
 */
class GamesTest : AppTest() {

    /**
     * An ExpandableListView creates its row views only when measured and laid out, so this sizes
     * it to a fixed 1080 by 3000 box before getChildAt is used.
     */
    private fun ExpandableListView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 3000)
    }

    @Test
    fun theUserMenuOpensTheWordMasterGame() {
        signIn()
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.action_newspaper)
        val menu = main.findViewById<ExpandableListView>(R.id.navigationmenu_right)
        // Expanding the group inserts its children below it, so the list is laid out again before
        // the row at flat position 6 is read.
        menu.laidOut().getChildAt(2).findViewById<View>(R.id.ivIndicator).performClick() // MULTIMEDIA
        val games = menu.laidOut().getChildAt(6) // its fourth child, Παιχνίδια
        // performItemClick is given the flat position and that position's id, as a real click on
        // the row would pass them.
        menu.performItemClick(games, 6, menu.getItemIdAtPosition(6))
        val activity = Host.follow() as GamesActivity
        Host.settle()
        assertEquals("WORD MASTER", activity.findViewById<TabLayout>(R.id.accountTab).getTabAt(0)!!.text)
        assertEquals("https://www.news-site.example/games/word-master/", shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertTrue(activity.supportFragmentManager.fragments.none { it is WebFragment }) // the game page is the game screen's own
    }
}

/*
 * Follows one post through the bookmark flow. The post is saved from a category row, toggled off
 * and on from its post page's toolbar icon, then listed, opened and removed in the account
 * screen's saved tab. After each tap the saved ids are read back from prefs. A filled icon is
 * recognised by the drawable resource it was created from. The test signs in first, so the bottom
 * bar's bookmark item leads to AccountActivity.
 */
package gr.garberel.garberel_app

import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import gr.garberel.garberel_app.activities.AccountActivity
import gr.garberel.garberel_app.activities.PostActivity
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.fragments.BookmarkFragment
import gr.garberel.garberel_app.fragments.FilterFragment
import gr.garberel.garberel_app.fragments.WebFragment
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Bookmarks: the toggle on a list row and on the post page, and the saved posts in AccountActivity's tabs.
 */
class BookmarkTest : AppTest() {

    /**
     * Ids of the bookmarks stored in prefs, in stored order; comparing against a list checks both
     * content and count.
     */
    private fun saved() = prefs.loadBookmarks().map { it.id }

    /**
     * Robolectric's shadow records the resource id a drawable was created from, which tells the
     * filled icon apart from any other.
     */
    private fun ImageView.filled() = shadowOf(drawable).createdFromResId == R.drawable.ic_bookmark_filled

    /**
     * Returns the view itself after the click, so a check can chain on it, as in tap().filled().
     */
    private fun ImageView.tap() = also { performClick() }

    @Test
    fun aPostSavedFromAListIsToggledOnItsPageAndListedInTheAccount() {
        signIn()
        val main = startMain()
        main.row(R.id.rvMainMenu, 1).performClick() // ΠΟΛΙΤΙΚΗ
        val category = Host.follow().also { Host.settle() }
        val row = category.row(R.id.rvItems, 1)
        assertTrue(row.findViewById<ImageView>(R.id.ivBookmark).tap().filled())
        assertEquals(listOf("1014"), saved())

        row.performClick()
        val icon = (Host.follow().also { Host.settle() } as PostActivity).findViewById<ImageView>(R.id.tvToolbarSave)
        assertTrue(icon.filled())
        // Each tap flips the state. The first tap clears the icon and empties the saved list; the
        // second restores both with the same id.
        assertTrue(!icon.tap().filled() && saved().isEmpty())
        assertTrue(icon.tap().filled() && saved() == listOf("1014"))

        main.findViewById<android.view.View>(R.id.nav_bookmark).performClick()
        val account = Host.follow() as AccountActivity
        Host.settle()
        val tabs = account.findViewById<TabLayout>(R.id.accountTab)
        assertEquals(listOf("ΛΟΓΑΡΙΑΣΜΟΣ", "ΑΠΟΘΗΚΕΥΜΕΝΑ", "ΤΙ ΔΙΑΒΑΖΩ"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The account tab loads the account page into the activity's own web view.
        assertEquals("https://www.news-site.example/my-account/", shadowOf(account.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // None of these fragments are attached to the account screen.
        assertTrue(account.supportFragmentManager.fragments.none { it is WebFragment || it is BookmarkFragment || it is FilterFragment })

        tabs.getTabAt(1)!!.view.performClick()
        Host.settle()
        account.row(R.id.rvAbout, 0).performClick()
        // The saved row opens PostActivity with the post serialised as JSON in the postItem extra,
        // so the id is matched as a substring.
        assertTrue((Host.follow().also { Host.settle() } as PostActivity).intent.getStringExtra("postItem")!!.contains("\"id\":\"1014\""))
        account.row(R.id.rvAbout, 0).findViewById<ImageView>(R.id.ivBookmark).performClick()
        assertEquals(0, account.findViewById<RecyclerView>(R.id.rvAbout).adapter!!.itemCount)
        // Removing the post from the saved tab empties the adapter, prefs and the InMemory store
        // together.
        assertTrue(saved().isEmpty() && InMemory.bookmarks.isEmpty())

        tabs.getTabAt(2)!!.view.performClick()
        // The third tab fills its list asynchronously, so the test waits until it holds 15 items.
        assertTrue(Host.waitUntil { account.findViewById<RecyclerView>(R.id.rvRecentNews)?.adapter?.itemCount == 15 })
    }
}

/*
 * Writes every kind of stored value through one Preference and reads each back through a second
 * instance built on the same app context. A pass therefore shows the values reached storage and
 * were not only held by the first object. Lists are checked with single(), which also fails if a
 * list came back with extra or missing items.
 */
package gr.garberel.garberel_app

import com.google.gson.Gson
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.network.dto.Category
import gr.garberel.garberel_app.network.dto.Menu
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.dto.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Stored state the screens rest on: Preference's lists and flags read back. */
class PreferenceTest : AppTest() {

    @Test
    fun whatIsPersistedReadsBackFromANewPreference() {
        // A child menu nested inside a user menu checks that children survive the round trip; they
        // are read back through itemChildren.
        val child = Menu(21, "ΠΟΛΙΤΙΚΗ", "politiki/", null, true, false, "", "")
        Preference(app).apply {
            persistCategories(arrayListOf(Category(3, "Πολιτική", "politiki", "/politiki/", 5)))
            persistUsers(arrayListOf(User(11, "Μαρία Παπαδάκη", "/author/maria-papadaki/")))
            persistMenu(arrayListOf(Menu(1, "ΑΡΧΙΚΗ", "", emptyList(), true, false, "", "")))
            persistUserMenu(arrayListOf(Menu(2, "ΕΙΔΗΣΕΙΣ", "", listOf(child), true, false, "", "")))
            persistMyCategories(arrayListOf("Πολιτική", "Κόσμος"))
            persistBookmarks(listOf(Gson().fromJson("{\"id\":\"1004\",\"title\":\"Δημοσκόπηση\"}", PostItem::class.java)))
            pianoIdToken = "token-1"
            setGdprPageShown(true)
            setInterstitialAdCounter(4)
        }

        val stored = Preference(app)
        assertEquals("politiki", stored.loadCategories().single().slug)
        assertEquals("Μαρία Παπαδάκη", stored.loadUsers().single().name)
        assertEquals("ΑΡΧΙΚΗ", stored.loadMenu().single().itemTitle)
        assertEquals("politiki/", stored.loadUserMenu().single().itemChildren!!.single().itemUrl)
        // Compared as a whole list, so the order in which the categories were written must be
        // kept.
        assertEquals(listOf("Πολιτική", "Κόσμος"), stored.loadMyCategories())
        assertEquals("1004", stored.loadBookmarks().single().id)
        assertEquals("token-1", stored.pianoIdToken)
        assertTrue(stored.isGdprPageShown())
        // The counter comes back as the exact int stored, 4.
        assertEquals(4, stored.getInterstitialAdCounter())
    }
}

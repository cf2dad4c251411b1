/*
 * Starts the app through the launcher and checks what the start sync leaves in InMemory and in the
 * main menu list, with the site answering normally, answering errors, or down. The failure tests
 * run one normal start first so that stored data exists. They then empty the InMemory lists, so
 * the counts checked can only come back from storage.
 */
package gr.garberel.garberel_app

import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.activities.PostActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The launcher syncs categories, users and menus, then opens the main screen.
 */
class StartTest : AppTest() {

    @Test
    fun launcherSyncsThenOpensTheMainScreen() {
        val main = startMain()
        // 6 categories, 5 users and 7 menu rows are the counts every test in this class expects.
        assertEquals(6, InMemory.getCategoryList(app).size)
        assertEquals(listOf("ΑΡΧΙΚΗ", "ΠΟΛΙΤΙΚΗ"), InMemory.getMenu(app).take(2).map { it.itemTitle })
        assertEquals(5, InMemory.getUsers(app).size)
        assertEquals(7, main.findViewById<RecyclerView>(R.id.rvMainMenu).adapter!!.itemCount)
    }

    @Test
    fun aPushNotificationOpensItsPostOverTheMainScreen() {
        val postUrl = site.baseUrl + "kosmos/1007/vinteo-ektoxefsi-protou-ellinikou-mikrodoryforou/"
        // A bare intent carries the push extras, the same marker and post address the notification
        // puts on its intent.
        Host.launch(android.content.Intent().putExtra("fcm_notification", "Y").putExtra("click_action", postUrl))
        // The post is started last, so it is on top of the main screen.
        val post = Host.follow() as PostActivity
        assertTrue(Host.follow() is NavigationActivity)
        // The id is read from the postItem JSON with the page's own gson.
        val item = post.gson.fromJson(post.intent.getStringExtra("postItem"), PostItem::class.java)
        assertEquals("1007", item.id)
    }

    @Test
    fun withTheSiteAnsweringErrorsTheStoredDataIsUsed() {
        startMain()
        site.change("/wp-json/app/v1/categories", ::failed)
        // One path prefix fails every request under it.
        site.change("/wp-json/site/v1/", ::failed) // menus and users
        // Emptied after the first start, so the categories counted below must be reloaded from
        // storage.
        InMemory.setCategoryList(ArrayList())
        InMemory.setUsers(emptyList())
        val main = startMain()
        assertEquals(6, InMemory.getCategoryList(app).size)
        assertEquals(5, InMemory.getUsers(app).size)
        assertEquals(7, main.findViewById<RecyclerView>(R.id.rvMainMenu).adapter!!.itemCount)
    }

    @Test
    fun withTheSiteUnreachableTheStoredDataIsUsed() {
        startMain()
        site.shutdown()
        // Only the categories are emptied here; the menu rows still reach 7 with the site down.
        InMemory.setCategoryList(ArrayList())
        val main = startMain()
        assertEquals(6, InMemory.getCategoryList(app).size)
        assertEquals(7, main.findViewById<RecyclerView>(R.id.rvMainMenu).adapter!!.itemCount)
    }
}

/*
 * Calls the network and sync layers directly, without screens. result() turns any ResultListener
 * call into a return value: it collects every value given, waits until one arrives, fails if none
 * does, and returns the first. The tests then make the site fail or shut it down and check that
 * each sync call still calls back, with null, an empty list or false. SyncApi.sync runs first
 * where stored categories and menus are needed.
 */
package gr.garberel.garberel_app

import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncApi
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.stub.host.Host
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

/** Rules the start and the screens rest on: Result's mapping, SyncPost's null and failure paths, SyncApi's fallback. */
class SyncTest : AppTest() {

    /** What a listener is given, once it is called. */
    private fun <T> result(start: (ResultListener<T>) -> Unit): T? {
        val got = ArrayList<T?>()
        start(object : ResultListener<T> {
            // null is collected too, so a listener called with null still ends the wait.
            override fun onResult(value: T?) { got.add(value) }
        })
        assertTrue("the listener was not called", Host.waitUntil { got.isNotEmpty() })
        return got[0]
    }

    @Test
    fun aResponseIsASuccessAnErrorAFailureAndSyncPostGivesNullOrEmptyOnFailure() {
        val service = RetrofitClientInstance.getRetrofitStickyInstance(app)!!.create(PostsService::class.java)
        val home = service.getHomePosts()
        // execute() runs the call synchronously on the sticky Retrofit instance's service; the
        // home body holds 15 items under fifteen.
        assertEquals(15, Result(home, home.execute()).response.body()!!.fifteen!!.size)
        val unknown = site.baseUrl + "politiki/9999/none/"
        val missing = service.getPostsById(unknown)
        val notFound: Result<*> = Result(missing, missing.execute())
        // A 404 still maps to Success, so Result only separates answered calls from unanswered
        // ones; the status is read from the response.
        assertTrue(notFound is Result.Success && notFound.response.code() == 404)
        // Only an exception, here an IOException, gives Failure.
        assertTrue(Result(home, IOException("offline")) is Result.Failure)
        // For a post the site does not know, SyncPost hands the listener null.
        assertNull(result<PostItem> { SyncPost.getPostById(app, unknown, it) })

        site.shutdown()
        // With the site down, list calls give an empty list, not null.
        assertEquals(emptyList<PostItem>(), result<List<PostItem>> { SyncPost.getPostsList(app, site.baseUrl + "politiki/", 1, it) })
        assertEquals(emptyList<PostItem>(), result<List<PostItem>> { SyncPost.getPostsSearch(app, "Ευρώπη", null, listener = it) })
        assertNull(result<PostItem> { SyncPost.getPostById(app, site.baseUrl + "politiki/1004/dimoskopisi-mikri-diafora/", it) })
    }

    @Test
    fun myCategoriesGiveTheirPostsOnceWhenOneOfThemFails() {
        // A first full sync stores the categories that the favorites call below looks up by name.
        assertEquals(true, result<Boolean> { SyncApi.sync(app, it) })
        prefs.persistMyCategories(arrayListOf("Πολιτική", "Κόσμος"))
        // Only requests under the Κόσμος path drop the connection, so that category fails while
        // Πολιτική answers.
        site.change("/kosmos") { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        val given = ArrayList<Int?>()
        SyncPost.getPostsFavoriteList(app, object : ResultListener<List<PostItem>> {
            override fun onResult(value: List<PostItem>?) { given.add(value?.size) }
        })
        Host.waitUntil { given.isNotEmpty() }
        // Settling after the first callback gives any second one time to arrive, so the list
        // assertion proves there was exactly one.
        Host.settle()
        assertEquals(listOf(5), given) // Πολιτική's posts
    }

    @Test
    fun withTheSiteUnreachableSyncKeepsTheStoredUsersAndMenusAndReportsFalse() {
        assertEquals(true, result<Boolean> { SyncApi.sync(app, it) })
        Host.settle()
        site.shutdown()
        InMemory.setUsers(emptyList())
        // The sync reports false, yet users and menus come back into InMemory after setUsers
        // emptied them.
        assertEquals(false, result<Boolean> { SyncApi.sync(app, it) })
        Host.settle()
        assertEquals(5, InMemory.getUsers(app).size)
        assertEquals(7, InMemory.getMenu(app).size)
        assertEquals(listOf("ΕΙΔΗΣΕΙΣ", "ΑΠΟΨΕΙΣ", "MULTIMEDIA"), InMemory.getUserMenu(app).map { it.itemTitle })
    }
}

/*
 * Checks the tag screen along two routes. The first taps the first hashtag of a post found by its
 * title and expects a TagActivity that shows the tag's name as heading and lists exactly two
 * posts. The other tests start TagActivity directly through europi, then scroll the list to its
 * end. They check which paged requests reach the site. They also check that a failed later page
 * leaves the list and hides the empty view. Each action is followed by Host.settle so that the
 * requests and their results on the main thread have finished before anything is asserted.
 */
package gr.garberel.garberel_app

import android.content.Intent
import android.view.View
import android.widget.TextView
import gr.garberel.garberel_app.activities.TagActivity
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test

/** A post's hashtag opens the tag's page with its posts; its paging. */
class TagTest : AppTest() {

    @Test
    fun aPostsHashtagListsTheTagsPosts() {
        val post = openFirstFound("Δημοσκόπηση")
        // Taps the hashtag view in row 0 of the post's tag list; followed<TagActivity>() is then
        // expected to give the screen that tap started.
        post.row(R.id.rvTags, 0).tap(R.id.tvHashTag)
        val tag = followed<TagActivity>()
        assertEquals("Εκλογές", tag.heading)
        assertEquals(2, tag.list.size)
        assertEquals("Εκλογές στη Γερμανία: τα πρώτα αποτελέσματα", tag.list.row(1).title())
    }

    /**
     * Starts the tag screen as another screen would, with the tag's URL on the test site and its
     * display name as extras, and settles so that the first page has loaded before the test acts.
     */
    private fun europi() = Host.start(Intent(app, TagActivity::class.java)
        .putExtra("tagUrl", site.baseUrl + "tag/europi/").putExtra("tagName", "Ευρώπη")).also { Host.settle() }

    @Test
    fun theFirstLoadAsksForPage1AndTheNextScrollForPage2() {
        val tag = europi()
        tag.list.scrollToEnd()
        Host.settle()
        // The recorded paths under /tag/ must equal exactly these two, in this order, so a page
        // numbering that starts at 0, a repeated request or a skipped page all fail.
        assertEquals(listOf("/tag/europi/?page=1", "/tag/europi/?page=2"), site.paths("/tag/"))
        assertEquals(6, tag.list.size)
    }

    @Test
    fun aLaterPageThatFailsKeepsTheListedPosts() {
        val tag = europi()
        // Shutting the site down after the first load makes the next page's request fail; the list
        // must still hold six rows and the empty-posts view must stay gone, so the failure neither
        // clears the list nor shows the empty state.
        site.shutdown()
        tag.list.scrollToEnd()
        Host.settle()
        assertEquals(View.GONE, tag.findViewById<View>(R.id.emptyPostsContainer).visibility)
        assertEquals(6, tag.list.size)
    }
}

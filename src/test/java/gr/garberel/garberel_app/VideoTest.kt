/*
 * Opens item 6 from the home screen, clicks the first page of its video pager and expects a
 * VideoActivity. The extra videoUrl of that activity must carry the video's URL, and its WebView
 * must have loaded that same URL, as read from Robolectric's shadow, which records the last URL
 * given to loadUrl.
 */
package gr.garberel.garberel_app

import android.view.View
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import gr.garberel.garberel_app.activities.common.VideoActivity
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * A post's video pager opens VideoActivity, which loads the video.
 */
class VideoTest : AppTest() {

    @Test
    fun aVideoOfThePostOpensThePlayer() {
        val pager = openFromHome(startMain(), 6).findViewById<ViewPager>(R.id.videoPager) // post 1007
        // performClick runs the page's click listener directly; Host.follow then builds the
        // activity that the click asked for.
        pager.getChildAt(0).findViewById<View>(R.id.videoParent).performClick()
        val video = Host.follow() as VideoActivity
        val url = "https://www.youtube.com/watch?v=Xk3dQ9pLm2A"
        assertEquals(url, video.intent.getStringExtra("videoUrl"))
        assertEquals(url, shadowOf(video.findViewById<WebView>(R.id.videoView)).lastLoadedUrl)
    }
}

/*
 * Drives the newspaper screen from the main screen's drawer entry and checks what it shows and
 * what its taps start. The first test waits for the front-page image and compares the shown date
 * with today's, formatted as dd/MM/yyyy. It then taps the image and each link, reading one started
 * intent per tap. The other two tests break the site first, one by failing the front page's source
 * and one by shutting the site down, and check that no image appears.
 */
package gr.garberel.garberel_app

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import gr.garberel.garberel_app.activities.common.LoupeActivity
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The newspaper page (NewspaperActivity): today's front page and date, zoom, links, digital.
 */
class NewspaperTest : AppTest() {

    @Test
    fun theDrawerOpensTodaysFrontPage() {
        startMain().findViewById<View>(R.id.txtNewspaper).performClick()
        val paper = Host.follow()
        val image = paper.findViewById<ImageView>(R.id.imgNewspaper)
        // The wait's result is asserted, so a front page that never loads fails here and not at a
        // later, less clear line.
        assertTrue(Host.waitUntil { image.drawable != null })
        // Both sides format the current time, so the comparison can only differ if the test runs
        // across midnight.
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(Date()), paper.findViewById<TextView>(R.id.mainDate).text.toString())

        image.performClick()
        val zoom = nextStarted()!!
        assertEquals(LoupeActivity::class.java.name, zoom.component!!.className)
        assertEquals(site.baseUrl + "images/frontpage.png", zoom.getStringExtra("newspapaerUrl"))
        // Each button is paired with the address its ACTION_VIEW intent must carry; one
        // nextStarted read per tap keeps every assertion on its own tap's intent.
        for ((id, url) in listOf(R.id.ivSyndromes to "https://subscription.newspaper.example/", R.id.ivEpaper to "https://epaper.newspaper.example/")) {
            paper.findViewById<View>(id).performClick()
            assertEquals(Intent.ACTION_VIEW to url, nextStarted()!!.let { it.action to it.dataString })
        }
        paper.findViewById<View>(R.id.ivDigital).performClick()
        // The digital button is checked only by the screen finishing.
        assertTrue(paper.isFinishing)
    }

    @Test
    fun anErrorPageForTheFrontPageLeavesThePageWithoutAnImage() {
        site.change("/wp-content/themes/nxtheme/homepage.txt", ::failed)
        startMain().findViewById<View>(R.id.txtNewspaper).performClick()
        val paper = Host.follow().also { Host.settle() }
        assertNull(paper.findViewById<ImageView>(R.id.imgNewspaper).drawable)
    }

    @Test
    fun aTapBeforeTheFrontPageHasLoadedOpensAnEmptyZoomScreen() {
        val main = startMain()
        // The site goes down after the main screen is up, so the newspaper screen still opens but
        // its image can never arrive; the image tap then reaches the zoom screen with nothing to
        // show.
        site.shutdown()
        main.findViewById<View>(R.id.txtNewspaper).performClick()
        Host.follow().findViewById<View>(R.id.imgNewspaper).performClick()
        val zoom = Host.follow()
        assertTrue(zoom is LoupeActivity)
        assertNull(zoom.findViewById<ImageView>(R.id.imgLoupe).drawable)
    }
}

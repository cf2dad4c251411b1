/*
 * Feeds data messages straight to the messaging service's onMessageReceived and reads the posted
 * notifications from Robolectric's NotificationManager shadow. receive() sends the same title,
 * body and post address each time and varies only the image address, which decides the path. An
 * empty address posts at once. An image address posts only after the download ends, and a download
 * that fails still posts, without a picture.
 */
package gr.garberel.garberel_app

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import gr.garberel.garberel_app.activities.SplashActivity
import gr.garberel.garberel_app.firebase.MyFirebaseMessagingService
import gr.garberel.stub.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A push data message becomes a notification that opens the app on its post.
 */
class PushTest : AppTest() {

    private val postUrl get() = site.baseUrl + "kosmos/1007/vinteo-ektoxefsi-protou-ellinikou-mikrodoryforou/"

    private fun receive(image: String): List<Notification> {
        val data = Bundle().apply {
            putString("title", "Εκτόξευση"); putString("body", "Δείτε το βίντεο"); putString("image", image); putString("click_action", postUrl)
        }
        // setupService creates the service through its lifecycle, so onMessageReceived runs as on
        // a device; the notifications posted so far are returned right after the call.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data))
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    }

    /**
     * Either extras key counts as a picture, so the check holds whichever one the notification's
     * style uses.
     */
    private fun Notification.picture() = extras.get(Notification.EXTRA_PICTURE) ?: extras.get(Notification.EXTRA_PICTURE_ICON)

    @Test
    fun aMessageWithAnImageBecomesANotificationOnceTheImageLoads() {
        val shown = receive(site.baseUrl + "images/red.png?push") // not in the image loader's cache
        // Nothing is posted while the image is still to be downloaded.
        assertTrue(shown.isEmpty())
        shadowOf(Looper.getMainLooper()).idle() // the download starts
        System.gc() // the image loader holds its target weakly
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(Host.waitUntil { manager.allNotifications.size == 1 })
        val notification = manager.allNotifications[0]
        assertEquals("Εκτόξευση", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertNotNull(notification.picture())
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        // The notification opens the splash screen with a marker and the post address, the same
        // two extras that StartTest hands the launcher.
        assertEquals("Y" to postUrl, open.getStringExtra("fcm_notification") to open.getStringExtra("click_action"))
    }

    @Test
    fun anImageThatDoesNotLoadLeavesATextOnlyNotification() {
        // The image fails to load, yet a notification still comes, after the wait below.
        receive(site.baseUrl + "images/missing.png")
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(Host.waitUntil { manager.allNotifications.size == 1 })
        assertNull(manager.allNotifications[0].picture())
    }

    @Test
    fun withoutAnImageATextOnlyNotificationComesAtOnce() {
        // single() checks that exactly one notification exists right after receive, with no
        // waiting, and returns it.
        val notification = receive("").single()
        assertEquals("Δείτε το βίντεο", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNull(notification.picture())
    }
}

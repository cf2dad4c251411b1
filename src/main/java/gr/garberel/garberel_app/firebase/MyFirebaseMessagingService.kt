/*
 * Turns incoming data messages into a single notification that reopens the splash screen.
 * onMessageReceived reads body, title, image and click_action from the message data. When an image
 * is given, it first downloads the bitmap with Picasso on the main thread and then calls
 * sendNotification; otherwise it calls sendNotification at once. sendNotification calls
 * initChannel to set up the channel, then builds a notification whose tap hands click_action to
 * SplashActivity. The companion set targets keeps pending download callbacks alive until they
 * finish.
 */
package gr.garberel.garberel_app.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.SplashActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data

        // Messages without a data payload get no handling in this method.
        if (data.isNotEmpty()) {

            var message_body = "0"
            var message_title = "0"
            var message_image = "0"
            var click_action = "0"

            if (remoteMessage.data.size > 0) {
                message_body = remoteMessage.data["body"]!!
                message_title = remoteMessage.data["title"]!!
                message_image = remoteMessage.data["image"]!!
                click_action = remoteMessage.data["click_action"]!!
            }

            // Only an empty string skips the download; any other value is passed to Picasso as the
            // image location.
            if (message_image != "") {
                // Picasso must be started from the main thread. It holds its target weakly, so the
                // target is kept in targets until the download ends.
                Handler(Looper.getMainLooper()).post(Runnable {
                    Picasso.get()
                            .load(message_image)
                            .into(object : Target {
                                // Both outcomes drop the target from targets and post exactly one
                                // notification, so an image message never ends without one.
                                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {

                                    targets.remove(this)
                                    sendNotification(message_body, message_title, bitmap, click_action)
                                }

                                // An image that cannot be loaded leaves a text-only notification.
                                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                                    targets.remove(this)
                                    sendNotification(message_body, message_title, null, click_action)
                                }

                                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                            }.also { targets.add(it) })
                })
            }

            else {
                sendNotification(message_body, message_title, null, click_action)
            }
        }
    }

    internal fun sendNotification(
            messageBody: String,
            title: String,
            image: Bitmap?,
            click_action: String,
    ) {

        val CHANNEL_ID = "KCHANNELID"
        val CHANNEL_NAME = "KCHANNEL"

        initChannel(CHANNEL_ID, CHANNEL_NAME)

        val context = this

        val intent = Intent(context, SplashActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already on top instead of stacking
        // another. NEW_TASK is needed because a service, not an activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("fcm_notification", "Y")
        intent.putExtra("click_action", click_action)

        // Keeps the low 8 bits of the clock, so request codes fall in 0..255. For example, a time
        // ending in 0x1234 gives 0x34 = 52. Different codes keep PendingIntents apart, so
        // FLAG_UPDATE_CURRENT only replaces extras when a code repeats.
        val random = (System.currentTimeMillis() and 0xffL).toInt()
        val pendingIntent = PendingIntent.getActivity(applicationContext, random, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_b)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The fixed id means each new notification replaces the one shown before.
        val notificationId = 0

        notificationManager.notify(notificationId, builder.build())
    }

    companion object {
        /**
         * Held in the companion so that callbacks outlive any one call. It is changed only inside
         * code posted to the main looper.
         */
        private val targets = HashSet<Target>()
    }

    private fun initChannel(CHANNEL_ID: String, CHANNEL_NAME: String) {

        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists leaves its settings unchanged, so running this for every notification is
        // harmless.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)

        notificationManager.createNotificationChannel(notificationChannel)
    }
}

/*
 * Builds a high-priority message notification with the given title and text and the default
 * notification sound, then posts it. On Android O and later it first registers channel "1", which
 * the builder also targets, with high importance and public lock-screen visibility.
 */
package gr.garberel.garberel_app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import gr.garberel.garberel_app.R

object NotificationUtil {
    fun showNotification(context: Context, title: String?, description: String?) {
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager: NotificationManager
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "1")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setChannelId("1")
            .setContentText(description)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setDefaults(Notification.DEFAULT_ALL)
            .setSound(ringtoneUri)

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel: NotificationChannel
        // Channels exist only from API 26, so on older devices the priority, defaults and sound
        // set on the builder take effect directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "News"
            channel = NotificationChannel("1", channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(channel)
        }

        // Every call posts under id 0, so a new notification replaces the one still showing rather
        // than stacking.
        notificationManager.notify(0, builder.build())
    }
}

/*
 * Turns incoming Firebase Cloud Messaging data messages into a system notification that opens
 * SplashActivity when tapped. onMessageReceived drops messages with an empty data map and passes
 * the rest to sendNotification. sendNotification builds the notification from the "body" entry and
 * may add a picture downloaded by getBitmapFromURL. It then makes sure the channel exists on
 * Android O and later and posts the notification. Token refreshes are only logged.
 */
package com.evmetor.fentarex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evmetor.fentarex.activities.SplashActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("FCM", "RemoteMessage: $remoteMessage")
        // Check if message contains a data payload.
        if (remoteMessage.data.size > 0) {
            Log.e("Remote Message", "RemoteMessage: ${remoteMessage.data}")
            sendNotification(remoteMessage)
        }


    }


    private fun sendNotification(message: RemoteMessage) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be fired only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT)
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher2)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(message.data["body"])
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val attachmentUrl = message.data["attachment-url"]
        val mediaUrl = message.data["mediaUrl"]
        // "mediaUrl" takes precedence, and "attachment-url" is tried only when the "mediaUrl" key
        // is absent. If the "mediaUrl" download fails, the attachment URL is not tried as a
        // fallback.
        if (mediaUrl != null) {
            var bmp: Bitmap? = null
            // The download runs on the calling thread before the notification is posted. Any
            // failure is only printed, and the notification is then shown without a picture.
            try {
                bmp = getBitmapFromURL(mediaUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (bmp != null) {
                notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(bmp)
                )
            }

        } else if (attachmentUrl != null) {
            var bmp: Bitmap? = null
            try {

                bmp = getBitmapFromURL(attachmentUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (bmp != null) {
                notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(bmp)
                )
            }
        }
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists is allowed, so this can run on
            // every message.
            val channel = NotificationChannel(channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 means each new message replaces the notification currently shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    // Downloads the image at the given URL; fails if it cannot be decoded.
    @Throws(IOException::class)
    private fun getBitmapFromURL(attachmentUrl: String): Bitmap {
        // A malformed URL throws MalformedURLException, which is an IOException and is caught by
        // the caller's catch block.
        val url = URL(attachmentUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.doInput = true
        try {
            connection.connect()
            val input = connection.inputStream
            // use closes the stream after decoding, and the finally block disconnects even if
            // connect or decoding throws.
            return input.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Called if the FCM registration token is updated. This is also called when the token
     * is initially generated.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")

        // Only a log line results; the token itself is neither logged nor stored.
        sendRegistrationToServer(token)
    }


    /**
     * Only logs that a new token is available; nothing is sent to a server.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer()")
    }

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }
}

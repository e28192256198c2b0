/*
 * Receives the hourly alarm and posts a notification with a custom layout only when the local hour
 * is 8, 11, 14, 17 or 20; tapping it opens NavigationActivity in a fresh task.
 */
package com.ixdalor.screencall.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ixdalor.screencall.R
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {


    private val CHANNEL_ID = "WallpaperChannel"
    private val hours = setOf(8, 11, 14, 17, 20)

    override fun onReceive(context: Context, intent: Intent) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)

        // Alarms arrive every hour, so this filter limits posts to the hours in the set, judged by
        // when the alarm actually fires; at 9:05 the receiver returns without posting.
        if (!hours.contains(hour)) return

        showNotif(context)
    }

    private fun showNotif(context: Context) {
        // NEW_TASK is needed to start an activity from a receiver context, and with CLEAR_TASK any
        // existing task of the app is replaced.
        val notificationIntent = Intent(context, NavigationActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntent = PendingIntent.getActivities(
            context, 0, arrayOf(notificationIntent),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val contentView = RemoteViews(context.getPackageName(), R.layout.item_notification)
        // The llRoot view and the notification both fire the same PendingIntent, and auto-cancel
        // removes the notification once tapped.
        contentView.setOnClickPendingIntent(R.id.llRoot, pendingIntent)

        val builder =
            NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.ic_wallpaper)
                .setContent(contentView).setContentIntent(pendingIntent).setAutoCancel(true)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating one that already exists
            // keeps it and only updates its name and description.
            val name = context.getString(R.string.channel_name)
            val description = context.getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            notificationManager?.createNotificationChannel(channel)
        }

        // A fixed id makes each new post replace the previous one instead of stacking.
        val notificationId = 3
        notificationManager!!.notify(notificationId, builder.build())
    }

}

/*
 * Builds and posts the download service's notifications: determinate progress, progress without a
 * percent, installing, and a final dismissible one for manual completion. The channel is
 * registered in init, so a notifier must exist before anything is posted. On Android 8 and later,
 * a notification on an unregistered channel is not shown. shouldPublishProgress keeps the last
 * percent as per-instance state, so callers can skip re-posting an unchanged value.
 */
package com.cytavia.store.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.cytavia.store.R

/**
 * Used by the channel and every builder. A changed id creates a new channel, and the system keeps
 * the old one's user settings under the old id.
 */
private const val CHANNEL_ID = "store_downloads"

/**
 * The download service's notifications, on one low-importance channel created here.
 */
class StoreDownloadNotifier(private val context: Context) {
    private val manager = NotificationManagerCompat.from(context)
    /**
     * Null until the first publish, so the first call to shouldPublishProgress returns true, even
     * for -1.
     */
    private var lastPublishedPercent: Int? = null

    init {
        // Channels exist only from API 26. Below that, NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.store_download_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            ).apply { description = context.getString(R.string.store_download_channel_desc) }
            // Creating a channel whose id already exists only updates its name and description, so
            // building several notifiers does not add channels.
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Posting again with the same id replaces the earlier notification, which is how successive
     * progress updates overwrite each other.
     */
    fun notify(id: Int, notification: Notification) {
        manager.notify(id, notification)
    }

    fun cancel(id: Int) {
        manager.cancel(id)
    }

    /**
     * The maximum is 100, so percent is read as 0 to 100. For example, 42 draws the bar at 42
     * percent and formats 42 into the content text.
     */
    fun progressNotification(appName: String, percent: Int): Notification =
        builder(context.getString(R.string.store_downloading, appName))
            .setContentText(context.getString(R.string.store_download_percent, percent))
            .setProgress(100, percent, false)
            .build()

    /**
     * Maximum 0 with indeterminate true shows a moving bar with no value.
     */
    fun indeterminateProgressNotification(appName: String): Notification =
        builder(context.getString(R.string.store_downloading, appName))
            .setProgress(0, 0, true)
            .build()

    fun installingNotification(appName: String): Notification =
        builder(context.getString(R.string.store_installing, appName))
            .setProgress(0, 0, true)
            .build()

    /**
     * Built directly, not through builder, so it is neither ongoing nor alert-once. The user can
     * swipe it away, and a tap removes it.
     */
    fun completedManualNotification(appName: String): Notification =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_download)
            .setContentTitle(context.getString(R.string.store_download_complete_manual, appName))
            .setAutoCancel(true)
            .build()

    /** True when [percent] differs from the last one published (-1 for unknown), which it records. */
    fun shouldPublishProgress(percent: Int): Boolean {
        // Calls with 10, 10, 11 and then -1 return true, false, true and true.
        if (percent == lastPublishedPercent) return false
        lastPublishedPercent = percent
        return true
    }

    /**
     * setOngoing keeps the in-progress notifications from being swiped away. setOnlyAlertOnce
     * mutes sound and vibration when a notification is replaced under the same id.
     */
    private fun builder(title: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_download)
            .setContentTitle(title)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
}

/*
 * Turns a broadcast carrying title, org, lastDate and id string extras into a notification on the
 * "job-reminders" channel. Tapping it opens MainActivity with openJobs set, and the hash of id
 * keys both the PendingIntent and the notification.
 */
package com.garsarex.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A scheduled receiver that raises the "last date near" notification.
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // This runs before anything is posted, because on Android 8 and later a notification is
        // dropped if its channel does not exist.
        Jobs.ensureChannel(context)
        val title = intent.getStringExtra("title") ?: "Sarkari job"
        val org = intent.getStringExtra("org") ?: ""
        val last = intent.getStringExtra("lastDate") ?: ""
        // When id is missing, the title is used instead. Two reminders with the same key share one
        // hash, so the later one replaces the earlier.
        val id = intent.getStringExtra("id") ?: title

        // Tapping the reminder opens the app with the "openJobs" extra set.
        val open = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("openJobs", true)
        }
        // FLAG_UPDATE_CURRENT refreshes extras on an existing PendingIntent with the same request
        // code, and Android 12 requires a mutability flag.
        val pi = PendingIntent.getActivity(
            context, id.hashCode(), open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notif = Notification.Builder(context, "job-reminders")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Last date near: $org")
            .setContentText("$title — last date $last. Apply on the official site.")
            .setStyle(
                Notification.BigTextStyle()
                    .bigText("$title\n$org\nLast date: $last\nApply only on the official website.")
            )
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            nm.notify(id.hashCode(), notif)
        } catch (e: Exception) {
        }
    }
}

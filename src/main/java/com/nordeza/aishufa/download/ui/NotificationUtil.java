/*
 * Shows ongoing download progress notifications on a low-importance channel.
 * createProgressNotification stores the manager and keeps a builder under the id.
 * updateNotification reuses that builder to move the bar, and cancelNotification drops the builder
 * and removes the notification. An update for an id that was never created, or was already
 * cancelled, is ignored.
 */
package com.nordeza.aishufa.download.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.nordeza.aishufa.R;

/**
 * The progress notification of a download, kept by its id until cancelled.
 */
public class NotificationUtil
{
    private static final String CHANNEL_ID = "download";
    /**
     * Static, so builders stay available to any caller until their id is cancelled.
     */
    private static final SparseArray<NotificationCompat.Builder> builders = new SparseArray<>();
    private static NotificationManager manager;

    public static void createProgressNotification(Context context, String title, String content, int icon, int id)
    {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.own_download_channel), NotificationManager.IMPORTANCE_LOW));
        // Ongoing stops the user from swiping it away. Only-alert-once keeps repeated progress
        // updates silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(icon)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        builders.put(id, builder);
        manager.notify(id, builder.build());
    }

    /** progress is the percentage done. */
    public static void updateNotification(int id, float progress)
    {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder == null)
            return;
        // The percentage is truncated, so 42.7 shows as 42 of 100.
        builder.setProgress(100, (int) progress, false);
        manager.notify(id, builder.build());
    }

    public static void cancelNotification(int id)
    {
        builders.remove(id);
        // manager stays null until a notification has been created; cancelling before then only
        // clears the map.
        if (manager != null)
            manager.cancel(id);
    }
}

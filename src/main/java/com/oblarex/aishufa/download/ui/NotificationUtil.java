/*
 * Static helper that keeps one NotificationCompat.Builder per id in a SparseArray, so an update
 * changes only the progress on the notification that the create call built. On Android 8 and
 * later, the create call first registers a low-importance channel named with the title. The stored
 * context is shared by all ids, and updateNotification ignores ids that were never created or were
 * already cancelled.
 */
package com.oblarex.aishufa.download.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * A download progress notification per id. The context of the create call is kept for the
 * updates and the cancel.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "download";

    private static Context context;
    private static final SparseArray<NotificationCompat.Builder> builders = new SparseArray<>();

    public static void createProgressNotification(Context context, String title, String content, int iconRes, int id) {
        // Stores the application context so that the static field does not hold an activity.
        NotificationUtil.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Calling this again with the same channel id updates the channel's name instead of
            // adding a channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        builders.put(id, builder);
        notify(id, builder);
    }

    /** progress is in percent, 0 to 100. */
    public static void updateNotification(int id, float progress) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder == null) {
            return;
        }
        // The cast truncates and the maximum is fixed at 100, so 42.7 shows as 42.
        builder.setProgress(100, (int) progress, false);
        notify(id, builder);
    }

    public static void cancelNotification(int id) {
        builders.remove(id);
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(id);
        }
    }

    /**
     * Relies on the context that an earlier create call set.
     */
    private static void notify(int id, NotificationCompat.Builder builder) {
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}

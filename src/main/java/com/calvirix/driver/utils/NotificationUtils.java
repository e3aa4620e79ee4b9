package com.calvirix.driver.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels of the app.
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * Creates the quiet channel of the per-tag temperature notifications; creating it again
     * changes nothing. Before API 26 there are no channels.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("RF_TAG_CHANNEL", "RF tags",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}

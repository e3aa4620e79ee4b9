/*
 * Runs as a foreground service that keeps one notification per RF tag showing that tag's latest
 * temperature. onCreate sets up the channel through NotificationUtils, stores the
 * NotificationManager and goes foreground with a fixed status notification. onStartCommand takes
 * "UPDATE_TAG" intents and passes their extras to updateTagNotification, which posts or replaces
 * that tag's notification. updateTagNotification relies on the manager that onCreate stores, so it
 * posts nothing if it is called before onCreate has run.
 */
package com.calvirix.driver.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.calvirix.driver.R;
import com.calvirix.driver.utils.NotificationUtils;

public class RfTagNotificationService extends Service {

    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationUtils.createChannel(this);
        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // Id 1 belongs to the status notification that keeps the service in the foreground; tag
        // notifications use their own hash-based ids.
        startForeground(1, createServiceNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification createServiceNotification() {
        return new NotificationCompat.Builder(this, "RF_TAG_CHANNEL")
                .setContentTitle("RF Tag Scanner Running")
                .setContentText("Scanning temperatures…")
                .setSmallIcon(R.drawable.ic_temperature_foreground)
                .build();
    }

    public void updateTagNotification(String tagId, String tagName, double temperature) {
        // A given tag id always gives the same hash, so each update replaces that tag's previous
        // notification instead of adding another. A null tagId throws a NullPointerException here.
        int notifId = tagId.hashCode();


        Notification notification = new NotificationCompat.Builder(this, "RF_TAG_CHANNEL")
                .setContentTitle(tagName)
                .setContentText("Temperature: " + temperature + "°C")
                .setSmallIcon(R.drawable.ic_temperature_foreground)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        if (notificationManager != null) {
            notificationManager.notify(notifId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as a sticky restart delivers, or any other action leaves the service
        // running with nothing posted.
        if (intent != null && "UPDATE_TAG".equals(intent.getAction())) {
            String tagId = intent.getStringExtra("tagId");
            String tagName = intent.getStringExtra("tagName");
            // If the extra is missing, the notification shows a temperature of 0.
            double temperature = intent.getDoubleExtra("temperature", 0);

            updateTagNotification(tagId, tagName, temperature);
        }

        // START_STICKY makes the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }
}

package com.calvirix.driver.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.Tags;
import com.calvirix.driver.WliDriverApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfTagNotificationServiceTest {

    @Test
    public void aTagTemperatureUpdatePostsOneNotificationPerTag() {
        Fleet.signIn("driver2");
        WliDriverApplication app = WliDriverApplication.getApp();
        app.onTagTemperatureUpdate("266", "Tag 1", 4.5);
        app.onTagTemperatureUpdate("1854", "Tag 2", -1.5);
        app.onTagTemperatureUpdate("266", "Tag 1", 5.0);

        RfTagNotificationService service = Robolectric.buildService(RfTagNotificationService.class,
                Tags.started(RfTagNotificationService.class)).create().startCommand(0, 1).get();
        for (Intent next; (next = Tags.started(RfTagNotificationService.class)) != null; ) {
            service.onStartCommand(next, 0, 2);
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("RF_TAG_CHANNEL", manager.getNotificationChannel("RF_TAG_CHANNEL").getId());
        Notification tag1 = shadowOf(manager).getNotification("266".hashCode());
        assertEquals("Tag 1", tag1.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Temperature: 5.0°C", tag1.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Temperature: -1.5°C", shadowOf(manager).getNotification("1854".hashCode()).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}

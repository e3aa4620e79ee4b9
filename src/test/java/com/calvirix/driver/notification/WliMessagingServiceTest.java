/*
 * Exercises the push handler WliMessagingService by building RemoteMessage bundles with a single
 * key that names the push kind and a JSON payload, and passing them to onMessageReceived. Each
 * test then inspects what followed: notifications held by the shadow NotificationManager, banner
 * text in PreferenceUtil, sent broadcasts and started activities, stored alerts and messages, or
 * server state. Most tests sign in first through Fleet.signIn; the one that only re-initialises
 * PreferenceUtil expects the alert to be dropped. The last test checks that onNewToken reaches the
 * server's devices record.
 */
package com.calvirix.driver.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.controllers.WliNotificationManager;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import messagingmodule.calvirix.com.WliMessagingApplication;
import messagingmodule.calvirix.com.db.DatabaseHandler;

@RunWith(RobolectricTestRunner.class)
public class WliMessagingServiceTest {
    /**
     * The MdtId placed in the alert and scoreboard payloads, and the key under which stored alerts
     * are read back.
     */
    static final long MDT = 1234567890123L;

    /**
     * Each call sets up a new service instance, so no service object is shared between pushes
     * within a test.
     */
    static void push(String key, String json) {
        Bundle data = new Bundle();
        data.putString(key, json);
        Robolectric.setupService(WliMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Reads every notification the shadow manager holds; tests take index 0 when only one push has
     * been made.
     */
    static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alertPushPostsNotificationStoresBannerAndAlertAndBringsUpMain() {
        Fleet.signIn("driver1");
        MainActivity.isInForeground = false; // the app is in the background
        push("alert", "{\"Id\":7,\"Title\":\"Door open\",\"Text\":\"Rear door open 5 min\",\"MdtId\":" + MDT
                + ",\"CreatedOn\":1700000000000,\"SoundDuration\":1}");

        Notification n = posted().get(0);
        assertEquals("Door open", shadowOf(n).getContentTitle());
        assertEquals("Rear door open 5 min", shadowOf(n).getContentText());
        assertEquals("Door open", PreferenceUtil.getLocalNotificationTitle());
        assertEquals("Rear door open 5 min", PreferenceUtil.getLocalNotificationMessage());
        // findFirst().get() fails the test if no broadcast with ACTION_NOTIFICATION_INCOME was
        // sent for the alert.
        Intent income = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> MainActivity.ACTION_NOTIFICATION_INCOME.equals(i.getAction())).findFirst().get();
        assertEquals("Door open", income.getStringExtra("title"));
        // Stored alerts are read back by MdtId through the manager for the current auth token; Id
        // 7 at the head of the sorted list shows that this push was saved.
        assertEquals(7, WliNotificationManager.instance(RuntimeEnvironment.getApplication(), PreferenceUtil.getAuthToken())
                .getSortedList(MDT).get(0).Id);
        // With isInForeground set to false above, the push is expected to start MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertWithoutSessionIsDropped() {
        // Only PreferenceUtil is re-initialised and no sign-in is made, so there is no session;
        // the push must then post nothing and leave the banner title empty.
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
        push("alert", "{\"Id\":8,\"Title\":\"Door open\",\"Text\":\"x\",\"MdtId\":" + MDT + "}");
        assertTrue(posted().isEmpty());
        assertEquals("", PreferenceUtil.getLocalNotificationTitle());
    }

    @Test
    public void scoreboardPushPostsNotificationThatOpensScoreboard() {
        Fleet.signIn("driver1");
        push("scoreboard", "{\"Id\":3,\"Title\":\"Harsh braking\",\"Text\":\"Review it\",\"MdtId\":" + MDT
                + ",\"TimeStampLocal\":\"2026-12-10 08:15:00\"}");

        Notification n = posted().get(0);
        assertEquals("Harsh braking", shadowOf(n).getContentTitle());
        // The intent saved behind the notification's content PendingIntent must open MainActivity
        // and carry the scoreboard payload as a string extra that includes the pushed
        // TimeStampLocal.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("scoreboard").contains("2026-12-10 08:15:00"));

        // This second push has no TimeStampLocal; its notification is found by title because
        // posted() now holds both, and its extra must still carry this push's own payload.
        push("scoreboard", "{\"Id\":4,\"Title\":\"Speeding\",\"Text\":\"Review it\",\"MdtId\":" + MDT + "}");
        Notification second = posted().stream().filter(p -> "Speeding".equals(shadowOf(p).getContentTitle())).findFirst().get();
        assertTrue(shadowOf(second.contentIntent).getSavedIntent().getStringExtra("scoreboard").contains("Speeding"));
    }

    @Test
    public void wliMessagePushPostsNotificationAndFetchesTheMessage() {
        Fleet.signIn("driver1");
        push("wliMessage", "{\"Id\":11,\"Title\":\"Dispatch\",\"Text\":\"Please call dispatch\"}");

        assertEquals("Dispatch", shadowOf(posted().get(0)).getContentTitle());
        DatabaseHandler db = WliMessagingApplication.getApp().getDatabaseHandler();
        // The message is fetched and saved asynchronously, so the test polls the database for the
        // group and driver; startsWith allows text after the pushed body.
        assertTrue(Fleet.await(() -> db.getMessages(Fleet.GROUP, "driver1").stream()
                .anyMatch(m -> m.Data.startsWith("Please call dispatch"))));
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() {
        Fleet.signIn("driver1");
        Robolectric.setupService(WliMessagingService.class).onNewToken("fcm-token-1");
        // Registration finishes off the calling thread, so the test polls the server's devices
        // state until the token appears in it.
        assertTrue(Fleet.await(() -> Fleet.server().state().getAsJsonObject("devices").toString().contains("fcm-token-1")));
    }
}

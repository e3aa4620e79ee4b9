/*
 * Pushes alerts through the messaging service, then drops the notification manager's in-memory
 * singleton, so the next instance call must rebuild its list from the stored files. Alerts are
 * read back per auth token for MdtId 5. A long text in three-byte characters must come back intact
 * through the file.
 */
package com.calvirix.driver.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.notification.WliMessagingService;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WliNotificationManagerTest {

    @Test
    public void pushedAlertsSurviveRestartUnderTheirToken() {
        Context app = RuntimeEnvironment.getApplication();
        Fleet.signIn("driver1");
        Bundle data = new Bundle();
        data.putString("alert", "{\"Id\":21,\"Title\":\"Low battery\",\"Text\":\"Tag 3\",\"MdtId\":5,\"CreatedOn\":1700000000000}");
        Robolectric.setupService(WliMessagingService.class).onMessageReceived(new RemoteMessage(data));

        // the process ends: what is in memory goes, the files stay
        WliNotificationManager.instance = null;
        assertEquals("Low battery", WliNotificationManager.instance(app, PreferenceUtil.getAuthToken()).getSortedList(5).get(0).Title);
        // A different token finds no alerts, so the stored alerts are kept apart per token.
        assertTrue(WliNotificationManager.instance(app, "another-token").getSortedList(5).isEmpty());
    }

    @Test
    public void aLongAlertInAnotherScriptComesBackUnchangedAfterRestart() {
        Context app = RuntimeEnvironment.getApplication();
        Fleet.signIn("driver1");
        // some 2,500 bytes of three-byte characters: the file is read in 1,024-byte chunks
        String text = "冷藏车厢温度超过上限，请立即检查。".repeat(50);
        // 17 characters repeated 50 times make 850 characters, 2,550 bytes in UTF-8; 1,024 bytes
        // is 341 characters and one byte, so the first chunk ends inside a character.
        Bundle data = new Bundle();
        data.putString("alert", "{\"Id\":22,\"Title\":\"高温\",\"Text\":\"" + text + "\",\"MdtId\":5,\"CreatedOn\":1700000000000}");
        Robolectric.setupService(WliMessagingService.class).onMessageReceived(new RemoteMessage(data));

        WliNotificationManager.instance = null;
        assertEquals(text, WliNotificationManager.instance(app, PreferenceUtil.getAuthToken()).getSortedList(5).get(0).Text);
    }
}

/*
 * Drives the beacon path end to end: the test turns on the beacon service for a selected vehicle
 * and feeds scan results for two tags into the callback EddystoneService registers. It then reads
 * back the notifications RfTagNotificationService posts for them. Service starts the app asks for
 * are collected through Tags.started and replayed by hand, because Robolectric records a start
 * request but does not run the service. The service field keeps one instance across calls of text,
 * so every replayed intent reaches the same object. The last step checks that a later reading for
 * a tag updates its existing notification instead of adding one.
 */
package com.calvirix.driver.notification;

import static com.calvirix.driver.Tags.TAG1;
import static com.calvirix.driver.Tags.TAG2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.Tags;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.eddystone.EddystoneService;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RfTagNotificationServiceTest {
    /**
     * Null until text first finds a queued start; it is built from that intent and reused after
     * that.
     */
    RfTagNotificationService service;

    /** Hands the service each start the app asked for, as the system would. */
    String text(ShadowNotificationManager manager, String tagId) {
        // Drains every queued start before reading, so the notification reflects all readings
        // handed over so far; the loop ends when Tags.started returns null.
        for (Intent next; (next = Tags.started(RfTagNotificationService.class)) != null; ) {
            if (service == null) service = Robolectric.buildService(RfTagNotificationService.class, next).create().get();
            service.onStartCommand(next, 0, 1);
        }
        // The notification id is the hash code of the tag id string, so the lookup derives it the
        // same way; a null result means nothing has been posted for that tag yet.
        Notification tag = manager.getNotification(tagId.hashCode());
        return tag == null ? null : tag.extras.getString(Notification.EXTRA_TITLE) + " / " + tag.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void aVehicleTagSeenByTheBeaconServicePostsItsTemperatureAndALaterReadingReplacesIt() {
        Tags.selectVehicle("driver1", "T7");
        PreferenceUtil.setEnableBeaconsService(true);
        // These settings are stored before startBeaconService, so they are in place when the
        // service is started.
        PreferenceUtil.setBeaconConnectTimeout(0);
        PreferenceUtil.setAutoUploadRfTagTemperatureHistory(false);
        WliDriverApplication app = WliDriverApplication.getApp();
        app.startBeaconService();
        // The app only records a request for the beacon service; the test builds the service from
        // that intent and runs onStartCommand, after which a scan callback appears on the shadow
        // scanner.
        ServiceController<EddystoneService> beacons = Robolectric.buildService(EddystoneService.class, Tags.started(EddystoneService.class)).create().startCommand(0, 1);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The callback may be registered after startCommand returns, so the test waits for one
        // before taking the first.
        assertTrue(Fleet.await(() -> !scanner.getScanCallbacks().isEmpty()));
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        for (int sighting = 0; sighting < 2; sighting++) {
            // TLM frames: 3000 mV and 3.75 °C, then -7.0 °C
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG1, 0, 0x20, 0, 0x0B, 0xB8, 0x03, 0xC0));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG2, 0, 0x20, 0, 0x0B, 0xB8, 0xF9, 0x00));
        }

        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(Fleet.await(() -> text(manager, "266") != null && text(manager, "1854") != null));
        assertEquals("Tag 1 / Temperature: 3.75°C", text(manager, "266"));
        assertEquals("Tag 2 / Temperature: -7.0°C", text(manager, "1854"));
        // The count of posted notifications is kept so the later update can be shown to replace a
        // notification rather than add one.
        int shown = manager.size();

        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, Tags.advertisement(TAG1, 0, 0x20, 0, 0x0B, 0xB8, 0x09, 0x80));
        // the service refreshes connected tags on its 10 s tick (at most once in each 10 s window)
        BooleanSupplier replaced = () -> text(manager, "266").endsWith("9.5°C");
        // One Fleet.await may end before the next 10 s tick, so up to three waits are chained, and
        // the || stops at the first that succeeds.
        assertTrue(Fleet.await(replaced) || Fleet.await(replaced) || Fleet.await(replaced));
        // An unchanged count proves the new reading replaced the tag's notification rather than
        // posting a second one.
        assertEquals(shown, manager.size());
        // Destroying the beacon service in the same test keeps its scanning from running into
        // later tests.
        beacons.destroy();
    }
}

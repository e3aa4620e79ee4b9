/*
 * Tests the tag handling of EddystoneService through the BeaconService members it exposes. It
 * checks when a seen tag switches to CONNECT, when unseen tags leave beaconsFound, and when a
 * temperature change enters lastTempSend. Each test resets the app's statics, builds a new service
 * and feeds tags in through handleFound.
 */
package com.calvirix.driver.beacons;

import static com.calvirix.driver.Tags.TAG1;
import static com.calvirix.driver.Tags.TAG2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvirix.driver.Tags;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.eddystone.EddystoneFound;
import com.calvirix.driver.eddystone.EddystoneService;
import com.calvirix.driver.gpstracking.StartMoveStopTracker;
import com.calvirix.driver.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    BeaconService service;
    /**
     * A single clock reading for all the times a test sets up, so their offsets are exact.
     */
    long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        Tags.freshProcess();
        service = Robolectric.buildService(EddystoneService.class).create().get();
    }

    /** A tag last seen at shownTime with a TLM frame of that temperature, in the service's map. */
    EddystoneFound tag(String mac, long foundedTime, long shownTime, int status, double celsius) {
        // The temperature is in 1/256 degree, big-endian: 4.5 gives 1152, which is written as 0x04
        // then 0x80.
        int t = (int) Math.round(celsius * 256);
        byte[] tlm = {0x20, 0, 0x0B, (byte) 0xB8, (byte) (t >> 8), (byte) t};
        EddystoneFound tag = new EddystoneFound(foundedTime, mac, -60, tlm, null, false);
        tag.SetBeacon(shownTime, mac, -60, tlm, null);
        tag.status = status;
        service.handleFound(mac, tag);
        return tag;
    }

    @Test
    public void aTagConnectsOnceSeenForTheConnectTimeoutWhileRollingAndDropsWhenUnseen() {
        // Found 89 seconds ago against 90 seconds in the next step, so the assertions pin the
        // connect boundary between the two.
        EddystoneFound early = tag(TAG1, now - 89_000, now, BeaconForm.Status.DISCONNECT, 4.5);
        service.handleConnect(TAG1, early);
        assertEquals(BeaconForm.Status.DISCONNECT, early.status);

        EddystoneFound due = tag(TAG1, now - 90_000, now, BeaconForm.Status.DISCONNECT, 4.5);
        // With roll-off tracking on, a STOPPED vehicle keeps the due tag disconnected, and only
        // MOVING lets it connect.
        PreferenceUtil.setRollOffTracking(true);
        WliDriverApplication.getApp().getRollOffTracking().state = StartMoveStopTracker.TrackingState.STOPPED;
        service.handleConnect(TAG1, due);
        assertEquals(BeaconForm.Status.DISCONNECT, due.status);
        WliDriverApplication.getApp().getRollOffTracking().state = StartMoveStopTracker.TrackingState.MOVING;
        service.handleConnect(TAG1, due);
        assertEquals(BeaconForm.Status.CONNECT, due.status);

        // TAG1 now unseen for 31 seconds is dropped, while TAG2 unseen for 10 seconds stays.
        due.shownTime = now - 31_000;
        tag(TAG2, now - 100_000, now - 10_000, BeaconForm.Status.CONNECT, -1.5);
        service.handleDisconnected();
        assertFalse(service.beaconsFound.containsKey(TAG1));
        assertTrue(service.beaconsFound.containsKey(TAG2));

        // seen again, warmer, but not yet connected: no temperature jump is reported for it
        tag(TAG1, now, now, BeaconForm.Status.DISCONNECT, 10.0);
        service.timeStamp = now;
        service.HandlePeriodic();
        // 266 is TAG1's id, its MAC 01:0A read as hex.
        assertFalse(service.lastTempSend.containsKey(266L));
    }

    @Test
    public void aTemperatureJumpOverTheThresholdIsReportedAndBecomesTheBaseline() {
        tag(TAG1, now, now, BeaconForm.Status.CONNECT, 22.5);
        tag(TAG2, now, now, BeaconForm.Status.CONNECT, 21.9);
        // Baselines of 20 °C: TAG1 at 22.5 is 2.5 away and gets reported, while TAG2 at 21.9 is
        // 1.9 away and keeps its baseline, so the threshold lies between the two.
        service.lastTempSend.put(266L, 20.0);
        service.lastTempSend.put(1854L, 20.0);
        service.timeStamp = now;
        service.HandlePeriodic();
        assertEquals(22.5, service.lastTempSend.get(266L), 0);
        assertEquals(20.0, service.lastTempSend.get(1854L), 0);
    }
}

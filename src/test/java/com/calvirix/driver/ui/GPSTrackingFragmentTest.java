/*
 * Runs MainActivity's tracking screen against GPSTrackingService for a signed-in driver with a
 * truck. One fed location and then a fused location result with two fixes drive the driving,
 * tracking, signal, odometer and score texts. Next the test checks that the scoreboard view starts
 * ScoreboardActivity. Last, a long press on the emergency button must show the emergency dialog
 * and upload a Location entry with alarm type 0 for the truck at the fed position. The service is
 * destroyed and the activity paused in finally, so a failed assertion does not leave them running.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.gpstracking.GPSTrackingService;
import com.calvirix.driver.gpstracking.GPSTrackingServiceTest;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackingFragmentTest {

    /**
     * Builds a GPS-provider fix at the given point with speed 15 (metres per second for Location),
     * accuracy 4 and the current time.
     */
    static Location fused(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(15);
        l.setAccuracy(4);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Reads the current text of the view with the given id, which must be a TextView or the cast
     * throws.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingScreenShowsTheDriveAndScoreAndHoldingEmergencySendsAnAlarm() {
        GPSTrackingServiceTest.signInWithTruck();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ServiceController<GPSTrackingService> service = GPSTrackingServiceTest.startTracking();
        try {
            GPSTrackingServiceTest.feed(40.7357, -74.1724, 15);
            // Screen texts change after the service handles a fix, so each one is polled with
            // Fleet.await.
            assertTrue(Fleet.await(() -> text(activity, R.id.textViewDrivingStatus).equals("DRIVING")));
            // Play services' fused provider calls back here: two fixes 0.5 mi apart while driving.
            WliDriverApplication.getLocationManager().onLocationResult(LocationResult.create(Arrays.asList(
                    fused(40.7357, -74.1724), fused(40.7429, -74.1724))));
            assertTrue(Fleet.await(() -> text(activity, R.id.textViewStatus).equals("Tracking on")));
            assertEquals("Strong", text(activity, R.id.textViewSignal));
            // Expected odometer is the server odometer plus the 0.5 mi between the two fixes, at
            // one decimal: a server value of 12345.6 gives 12346.1; startsWith allows a unit after
            // the number.
            assertTrue(Fleet.await(() -> text(activity, R.id.textViewOdometerStatus).startsWith(String.format("%.1f", PreferenceUtil.getOdometerFromServer() + 0.5))));
            assertTrue(Fleet.await(() -> text(activity, R.id.tv_score).equals("Score: 87.50 - Great (85-95)")));
            assertEquals("Last Event: Speeding - 72 MPH", text(activity, R.id.tv_event));
            activity.findViewById(R.id.view_scoreboard).performClick();
            assertEquals(ScoreboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Number of Location uploads before the long press, passed to awaitUpload so the alarm
            // entry is looked for after these.
            int sent = Fleet.uploads("Location").size();
            // The emergency action is started by a long press; the dialog it opens is checked
            // through the latest shadow AlertDialog.
            activity.findViewById(R.id.btnEmergency).performLongClick();
            assertEquals(activity.getString(R.string.emergency_title),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
            JsonObject alarm = GPSTrackingServiceTest.awaitUpload(sent, e -> e.get("alarmType").getAsString().equals("0"));
            assertEquals("T7", alarm.get("truckNum").getAsString());
            // The alarm carries the first fed latitude, matched to within 1e-6.
            assertEquals(40.7357, alarm.get("latitude").getAsDouble(), 1e-6);
        } finally {
            service.destroy();
            controller.pause();
        }
    }
}

/*
 * Tests the RFID card scanner used on school bus routes. Setup reuses the route test's sign-in,
 * opens the scanner and waits until it has loaded two students. scan types a card number the way
 * the reader does, then reads the name and status from the bottom sheet. moveOn forces the bus
 * tracker into a new moving state, and that change is what sends the collected stop. The tests
 * check card lookup, the uploaded stop form, that other AsyncTasks still run, and which driver a
 * stop is sent for.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.gpstracking.StartMoveStopTracker;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDScannerActivityTest {

    RFIDScannerActivity scanner;

    @Before
    public void openScanner() {
        // Calls the other test's @Before method on a new instance to share its setup: driver3, the
        // route, school bus and reader flags, and Truck 7.
        new RouteActivityTest().signIn();
        scanner = Robolectric.buildActivity(RFIDScannerActivity.class).setup().get();
        // The scanner's students arrive from the server, so the count of two is awaited rather
        // than checked once.
        assertTrue(Fleet.await(() -> scanner.GetAllStudents().size() == 2));
    }

    /** The reader types the card number and a newline; returns the card's name and answer. */
    String scan(String wiegand34) {
        // The trailing newline is what submits the number. 50 ms of main looper time lets the
        // posted lookup run and fill the bottom sheet.
        TextView field = scanner.findViewById(R.id.editTextTextId);
        field.append(wiegand34 + "\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View card = scanner.findViewById(R.id.bottomSheet);
        return ((TextView) card.findViewById(R.id.textViewName)).getText() + ": "
                + ((TextView) card.findViewById(R.id.textViewStatus)).getText();
    }

    @Test
    public void aScannedCardIsValidUnknownOrExpired() {
        assertEquals("Ann Lee: Valid", scan("0001234567"));
        // A card with no match shows its number, leading zeros dropped, as its name.
        assertEquals("1: ID does not exist", scan("0000000001"));
        assertEquals("Bob Stone: Invalid expiration date", scan("0001507370"));
        // Bits above the 24th (the reader's parity and facility bits) don't change the card.
        assertEquals("Ann Lee: Valid", scan("0018011783"));
        // Ten characters that aren't all digits are no card: nothing is added.
        scan("00012345AB");
        // The five scans leave three entries in the stop, and the last scan adds none. The field
        // is empty again afterwards.
        assertEquals(3, WliDriverApplication.getApp().getOrCreateNewStop().students.size());
        assertEquals("", ((TextView) scanner.findViewById(R.id.editTextTextId)).getText().toString());
    }

    @Test
    public void theCollectedStopReachesTheServerWhenTheBusMovesOn() {
        RouteActivityTest.loadRoutes();
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class).setup().get();
        // Before any scan, the first route shows 0 of 4 students picked up.
        assertEquals("0/4", RouteActivityTest.text(RouteActivityTest.row(routes, R.id.list, 0), R.id.studentCount));
        scan("0001234567");
        scan("0000000001");
        // The first moveOn sends the two cards just scanned.
        moveOn();
        // the bus's next change into moving, with no card read since, sends nothing
        moveOn();
        // The stop is emptied once it has been sent.
        assertEquals(0, WliDriverApplication.getApp().getOrCreateNewStop().students.size());
        assertTrue(Fleet.await(() -> Fleet.uploads("Stop").size() == 1));
        JsonObject form = Fleet.uploads("Stop").get(0).getAsJsonObject();
        assertEquals("driver3", form.get("driverId").getAsString());
        // utcTime values vary from run to run, so the regex strips them before comparing. The
        // cards are listed in scan order as ids.
        assertEquals("[{\"id\":\"1854919\"},{\"id\":\"1\"}]", form.getAsJsonArray("cards").toString().replaceAll(",\"utcTime\":\\d+", ""));

        // The sender never ends, yet the app's other uploads (AsyncTask.execute) still run.
        AsyncTask<Void, Void, Void> other = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute();
        // This unrelated AsyncTask finishing shows that the stop sender does not hold up
        // AsyncTask.execute.
        assertTrue(Fleet.await(() -> other.getStatus() == AsyncTask.Status.FINISHED));

        // Pulled down, the route list shows the route started and Ann picked up.
        routes.onRefresh();
        // After the pull to refresh, the count is awaited until it reaches 1 of 4.
        assertTrue(Fleet.await(() -> RouteActivityTest.text(RouteActivityTest.row(routes, R.id.list, 0), R.id.studentCount).equals("1/4")));
        assertEquals("In progress", RouteActivityTest.text(RouteActivityTest.row(routes, R.id.list, 0), R.id.tv_status_title));
        assertEquals("AM run", WliDriverApplication.getApp().getActiveRoute().RouteName);
    }

    /** The bus tracker's next change into moving: a first fix at 15 m/s. */
    static void moveOn() {
        // A fix with speed 15 m/s counts as moving.
        Location moving = new Location(LocationManager.GPS_PROVIDER);
        moving.setSpeed(15);
        // Resetting the tracker to UNKNOWN makes each call a fresh change into moving, even when
        // the last state was already moving.
        WliDriverApplication.getApp().getBusTracking().state = StartMoveStopTracker.TrackingState.UNKNOWN;
        WliDriverApplication.getApp().getBusTracking().NextState(moving);
    }

    @Test
    public void aStopIsSentForTheDriverWhoCollectedItAfterADriverChange() {
        scan("0001234567");
        moveOn();
        // The first stop is sent for driver3, who scanned it.
        assertTrue(Fleet.await(() -> Fleet.uploads("Stop").size() == 1));

        Fleet.signIn("driver1");
        scan("0001234567");
        moveOn();
        assertTrue(Fleet.await(() -> Fleet.uploads("Stop").size() == 1));
        // After driver1 signs in and scans, the one Stop upload seen carries driver1.
        assertEquals("driver1", Fleet.uploads("Stop").get(0).getAsJsonObject().get("driverId").getAsString());
    }
}

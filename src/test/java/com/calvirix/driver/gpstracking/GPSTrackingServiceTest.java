/*
 * Drives GPS tracking from location to upload: a signed-in driver with a selected truck, locations
 * simulated on the shadow LocationManager, and entries awaited in the test server's Location
 * uploads. Other tests set fields on an uncreated GPSTrackingService to check its stop, drive and
 * course-change choices. Still others cover GPSTracker freshness, the stored location table,
 * RNYLocationManager's running GPS time and the toll road lookup.
 */
package com.calvirix.driver.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.gpstracking.db.LocationDatabaseHandler;
import com.calvirix.driver.gpstracking.db.LocationEntry;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackingServiceTest {

    /** Behind the login gate in app mode 0 with GPS tracking on and Truck 7 (13-digit mdt id) selected. */
    public static void signInWithTruck() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GPSTracker.instance().gpsLocation = null; // a fix of an earlier test in this process
        Fleet.signIn("driver1");
        PreferenceUtil.setAppMode(0);
        PreferenceUtil.setEnableGpsTracking(true);
        PreferenceUtil.setEnableScoreboard(true);
        // The selected vehicle is the server's own first vehicle, converted from its JSON.
        PreferenceUtil.setSelectedVehicle(JsonUtils.fromJson(truck().toString(), Vehicles.Vehicle.class));
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Harbor Rd, Newark, NJ");
        address.setLocality("Newark");
        address.setAdminArea("NJ");
        address.setCountryName("United States");
        // The shadow geocoder returns this one address for any lookup, and the stop entry below
        // carries it.
        shadowOf(GPSTracker.geocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /** Truck 7 as the stand-in has it now: its odometer moves with the entries it receives. */
    public static JsonObject truck() {
        // The first vehicle in the server's fleet state, read again on each call.
        return Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("vehicles").get(0).getAsJsonObject();
    }

    /** Starts the service the way MainActivity asks the system to. */
    public static ServiceController<GPSTrackingService> startTracking() {
        Intent started;
        // Started services are taken off the queue until the tracking service's intent turns up;
        // any others are dropped, and an empty queue gives null and the loop throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GPSTrackingService.class.getName()));
        return Robolectric.buildService(GPSTrackingService.class, started).create().startCommand(0, 1);
    }

    static Location fix(String provider, double lat, double lon, float speed) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(4);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    public static void feed(double lat, double lon, float speed) {
        Location l = fix(LocationManager.GPS_PROVIDER, lat, lon, speed);
        // Idling the main looper 2 seconds runs posted work and moves the clock, so each fed
        // location is stamped at least 2 seconds after the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(l);
    }

    /** The first location entry the stand-in received from index from on that matches. */
    public static JsonObject awaitUpload(int from, Predicate<JsonObject> match) {
        JsonObject[] found = new JsonObject[1];
        assertTrue(Fleet.await(() -> {
            JsonArray all = Fleet.uploads("Location");
            // Scans from index from and stops at the first match; each poll rescans the list past
            // from.
            for (int i = from; i < all.size() && found[0] == null; i++) {
                if (match.test(all.get(i).getAsJsonObject())) found[0] = all.get(i).getAsJsonObject();
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void fedLocationsReachTheServerAsStopThenDriveEntriesWithAddress() {
        signInWithTruck();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<GPSTrackingService> service = startTracking();
        try {
            // Starting the search at this count skips uploads already there.
            int sent = Fleet.uploads("Location").size();
            // Waiting for the odometer sync first lets the stop entry's totalDistance be compared
            // with the server odometer.
            assertTrue(Fleet.await(PreferenceUtil::isOdometerSynced));
            feed(40.7357, -74.1724, 0);
            JsonObject stop = awaitUpload(sent, e -> e.get("type").getAsInt() == LocationEntry.STATE_START_SERVICE);
            assertEquals("12 Harbor Rd, Newark, NJ", stop.get("rgpsAddress").getAsString());
            assertEquals("NJ", stop.get("rgpsState").getAsString());
            assertEquals(PreferenceUtil.getOdometerFromServer(), stop.get("totalDistance").getAsDouble(), 0.01);

            feed(40.7360, -74.1720, 15);
            JsonObject drive = awaitUpload(sent, e -> e.get("reason").getAsInt() == GPSTrackingService.REASON_START_MOVE);
            assertEquals(LocationEntry.STATE_DRIVE, drive.get("type").getAsInt());
            // 15 m/s is 15 × 3600 / 1609.344 = 33.55 miles per hour.
            assertEquals(33.55, drive.get("speed").getAsDouble(), 0.05);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void fiveSlowMinutesWhileDrivingConfirmAStopAndSpeedThenStartsAMove() {
        // Built without create, so the test sets the decision fields itself; lastSentLocation at
        // now keeps the 120-second drive interval from running out.
        GPSTrackingService service = Robolectric.buildService(GPSTrackingService.class).get();
        service.driveSendIntervalTime = 120_000;
        service.lastSentLocation = System.currentTimeMillis();
        Location fast = fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 10), still = fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 0);
        assertEquals(LocationEntry.STATE_DRIVE, service.checkNextMessageState(fast));
        // A still location while driving sends nothing yet.
        assertEquals(-1, service.checkNextMessageState(still));
        // Moving stopSince 300,000 ms back makes the slow spell five minutes long.
        service.stopSince -= 300_000;
        assertEquals(LocationEntry.STATE_STOP, service.checkNextMessageState(still));
        assertEquals(GPSTrackingService.REASON_STOP, service.reason);
        assertTrue(PreferenceUtil.isStopTimeConfirmed());
        // The next fast location ends the confirmed stop and resets the stored stop time to 0.
        assertEquals(LocationEntry.STATE_DRIVE, service.checkNextMessageState(fast));
        assertEquals(GPSTrackingService.REASON_START_MOVE, service.reason);
        assertEquals(0, PreferenceUtil.getStopTime());
    }

    @Test
    public void aTurnAcrossNorthWhileDrivingIsACourseChange() {
        GPSTrackingService service = Robolectric.buildService(GPSTrackingService.class).get();
        service.driveSendIntervalTime = 120_000;
        service.lastSentLocation = System.currentTimeMillis();
        service.sendGpsOnCourseChanged = 45;
        // Threshold 45 degrees from a last sent heading of 330.
        service.lastSentLocationHeading = 330;
        Location fast = fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 10);
        assertEquals(LocationEntry.STATE_DRIVE, service.checkNextMessageState(fast));
        fast.setBearing(340);
        // Bearing 340 is 10 degrees off, under 45, so nothing is sent.
        assertEquals(-1, service.checkNextMessageState(fast));
        fast.setBearing(30);
        // Bearing 30 is 60 degrees from 330 across north, over 45, so a moving entry is sent.
        assertEquals(LocationEntry.STATE_DRIVE, service.checkNextMessageState(fast));
        assertEquals(GPSTrackingService.REASON_MOVING, service.reason);
    }

    @Test
    public void storedLocationsAreReadAndDeletedForTheirOwnDriver() {
        LocationDatabaseHandler db = new LocationDatabaseHandler(RuntimeEnvironment.getApplication());
        long time = System.currentTimeMillis();
        // Each driver's entry is read back under that driver's id.
        for (String driver : new String[]{"driver1", "driver2"}) {
            LocationEntry entry = new LocationEntry();
            entry.setDriverID(driver);
            entry.setUtcTimeMs(time);
            db.addLocEntry(entry);
            assertEquals(driver, db.getAllLocationEntries(driver).get(0).getDriverID());
        }
        assertEquals(1, db.getAllLocationEntries("driver2").size());
        // Deleting driver2's entry at that time leaves driver1's in place.
        db.deleteEntryDriver("driver2", time);
        assertEquals(1, db.getAllLocationEntries("driver1").size());
    }

    @Test
    public void whileDrivingOnlyAFreshGpsFixIsTheLocation() {
        GPSTracker tracker = new GPSTracker();
        tracker.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 40.7, -74.1, 0));
        // While driving the network location is not taken; when not driving it is.
        assertNull(tracker.getLocation(true));
        assertEquals(LocationManager.NETWORK_PROVIDER, tracker.getLocation(false).getProvider());
        tracker.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 9));
        assertEquals(LocationManager.GPS_PROVIDER, tracker.getLocation(true).getProvider());
        // Moving both arrival times 61 seconds back makes both locations too old, even when not
        // driving.
        tracker.gpsArrived -= 61_000;
        tracker.networkArrived -= 61_000;
        assertNull(tracker.getLocation(false));
    }

    @Test
    public void betweenFixesTheGpsTimeRunsOnTenSecondsATick() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RNYLocationManager manager = new RNYLocationManager(Robolectric.buildActivity(Activity.class).get());
        manager.restartListen();
        Location last = fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 0);
        manager.onLocationChanged(last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 seconds of idling are three ten-second ticks, so the GPS time runs 30,000 ms past the
        // location time.
        assertEquals(last.getTime() + 30_000, manager.getGpsTime());
    }

    @Test
    public void aTurnpikeIsATollRoad() {
        Address address = new Address(Locale.US);
        address.setThoroughfare("New Jersey Turnpike");
        shadowOf(GPSTracker.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
        assertEquals(1, GPSTracker.getIsTollRoad(40.7, -74.1));
        // Tolland Street contains the letters Toll but is not a toll road, so a plain substring
        // test on toll would not pass.
        address.setThoroughfare("Tolland Street");
        assertEquals(0, GPSTracker.getIsTollRoad(40.7, -74.1));
    }
}

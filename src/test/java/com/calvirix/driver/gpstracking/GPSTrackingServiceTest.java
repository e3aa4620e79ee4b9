package com.calvirix.driver.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.gpstracking.db.LocationEntry;
import com.calvirix.driver.models.Vehicles;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.JsonElement;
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

@RunWith(RobolectricTestRunner.class)
public class GPSTrackingServiceTest {

    /** Behind the login gate with GPS tracking on and Truck 7 (13-digit mdt id) selected. */
    public static void signInWithTruck(int appMode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Fleet.signIn("driver1");
        PreferenceUtil.setAppMode(appMode);
        PreferenceUtil.setEnableGpsTracking(true);
        PreferenceUtil.setEnableScoreboard(true);
        JsonElement truck = Fleet.server().state().getAsJsonObject("fleet").getAsJsonArray("vehicles").get(0);
        PreferenceUtil.setSelectedVehicle(JsonUtils.fromJson(truck.toString(), Vehicles.Vehicle.class));
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Harbor Rd, Newark, NJ");
        address.setLocality("Newark");
        address.setAdminArea("NJ");
        address.setCountryName("United States");
        shadowOf(GPSTracker.geocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /** Starts the service the way MainActivity asks the system to. */
    public static ServiceController<GPSTrackingService> startTracking() {
        Intent started;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(l);
    }

    static JsonObject lastLocationUpload(int count) {
        assertTrue(Fleet.await(() -> Fleet.uploads("Location").size() >= count));
        return Fleet.uploads("Location").get(count - 1).getAsJsonObject();
    }

    @Test
    public void fedLocationsReachTheServerAsStopThenDriveEntriesWithAddress() {
        signInWithTruck(1);
        // TEMP until activity_main lands
        com.calvirix.driver.WliDriverApplication.getApp().syncOdometer();
        RuntimeEnvironment.getApplication().startForegroundService(new Intent(RuntimeEnvironment.getApplication(), GPSTrackingService.class));
        ServiceController<GPSTrackingService> service = startTracking();
        try {
            feed(40.7357, -74.1724, 0);
            JsonObject stop = lastLocationUpload(1);
            assertEquals(LocationEntry.STATE_START_SERVICE, stop.get("type").getAsInt());
            assertEquals("12 Harbor Rd, Newark, NJ", stop.get("rgpsAddress").getAsString());
            assertEquals("NJ", stop.get("rgpsState").getAsString());
            assertEquals(12345.6, stop.get("totalDistance").getAsDouble(), 0.01);

            feed(40.7360, -74.1720, 15);
            JsonObject drive = lastLocationUpload(2);
            assertEquals(LocationEntry.STATE_DRIVE, drive.get("type").getAsInt());
            assertEquals(GPSTrackingService.REASON_START_MOVE, drive.get("reason").getAsInt());
            assertEquals(33.55, drive.get("speed").getAsDouble(), 0.05);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void fiveSlowMinutesWhileDrivingConfirmAStopAndSpeedThenStartsAMove() {
        GPSTrackingService service = Robolectric.buildService(GPSTrackingService.class).get();
        service.driveSendIntervalTime = 120_000;
        service.lastSentLocation = System.currentTimeMillis();
        Location fast = fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 10), still = fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 0);
        assertEquals(LocationEntry.STATE_DRIVE, service.checkNextMessageState(fast));
        assertEquals(-1, service.checkNextMessageState(still));
        service.stopSince -= 300_000;
        assertEquals(LocationEntry.STATE_STOP, service.checkNextMessageState(still));
        assertEquals(GPSTrackingService.REASON_STOP, service.reason);
        assertTrue(PreferenceUtil.isStopTimeConfirmed());
        assertEquals(LocationEntry.STATE_DRIVE, service.checkNextMessageState(fast));
        assertEquals(GPSTrackingService.REASON_START_MOVE, service.reason);
        assertEquals(0, PreferenceUtil.getStopTime());
    }

    @Test
    public void whileDrivingOnlyAFreshGpsFixIsTheLocation() {
        GPSTracker tracker = new GPSTracker();
        tracker.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 40.7, -74.1, 0));
        assertNull(tracker.getLocation(true));
        assertEquals(LocationManager.NETWORK_PROVIDER, tracker.getLocation(false).getProvider());
        tracker.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 40.7, -74.1, 9));
        assertEquals(LocationManager.GPS_PROVIDER, tracker.getLocation(true).getProvider());
        tracker.gpsArrived -= 61_000;
        tracker.networkArrived -= 61_000;
        assertNull(tracker.getLocation(false));
    }

    @Test
    public void aTurnpikeIsATollRoad() {
        Address address = new Address(Locale.US);
        address.setThoroughfare("New Jersey Turnpike");
        shadowOf(GPSTracker.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
        assertEquals(1, GPSTracker.getIsTollRoad(40.7, -74.1));
        address.setThoroughfare("Tolland Street");
        assertEquals(0, GPSTracker.getIsTollRoad(40.7, -74.1));
    }
}

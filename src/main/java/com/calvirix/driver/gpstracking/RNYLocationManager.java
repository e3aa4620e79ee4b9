/*
 * Receives fused location fixes on the main looper, filters them by accuracy and speed, and keeps
 * the latest accepted fix, its speed and its timing for other code to read. startListen registers
 * this object as the callback and starts a repeating ten-second tick. Each delivered batch goes
 * one fix at a time through onLocationChanged, which resets the tick count, records GPS time and
 * its offset from the device clock, and adds travelled distance to the odometer while driving.
 * Readers such as getSpeed and hasValidLocation judge staleness against the device clock.
 */
package com.calvirix.driver.gpstracking;

import static com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The instance itself is the callback passed to requestLocationUpdates and removeLocationUpdates,
 * so one object owns both registration and received state.
 */
public class RNYLocationManager extends LocationCallback {
    public static final String ACTION_GOT_LOCATION = "com.calvirix.driverlink.action.gotlocation";

    public static final String EXTRA_LOCATION = "com.calvirix.driverlink.extra.location";
    private static final long MIN_TIME_BW_UPDATES = 1000; // 1 second
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter
    Location location; // location
    private static final Object monitor = new Object();
    /**
     * Static, so shared by every instance; set when an accepted fix carries a GPS time earlier
     * than lastValidGPSTime, and while set getGpsTimeDelta reports 0.
     */
    private static boolean isGpsTimeJumpedBack;
    private final Activity baseActivity;
    SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private long gpsTime;
    /**
     * Static, written through the class-locked setGpsTimeDelta and read under the same lock in
     * getGpsTimeDelta.
     */
    private static long _gpsTimeDelta; // tablet_time - gps_time

    private Location prevLocation;
    protected FusedLocationProviderClient locationManager;
    private float gpsSpeed = 0; // meter/second
    private float networkSpeed = 0; // meter/second
    private long lastGotSpeedTime = 0;
    private long lastGotNetworkSpeedTime = 0;
    private long lastGotSecondTime = 0;
    private long lastGotGPSTime = 0; // last good GPS returned
    private long lastGotGPSTabletTime = 0; // tablet time of last good GPS
    private long lastValidGPSTime = 0;
    private final long MAX_DIFF_TIME = 20 * 60 * 1000; // 20 min max
    private final int MAX_VALID_GPS_TIME = 60 * 1000; // 60 sec max
    private final int MAX_VALID_SPEED = 5000;

    private static final Object tickMonitor = new Object();
    /**
     * Counts ten-second periods since the last fix; each fix resets it to 0.
     */
    private int ticks;
    private boolean onGoing = false;
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    // While listening, one tick every 10 seconds moves getGpsTime on between fixes.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setTicks(false);
            tickHandler.postDelayed(this, 10 * 1000);
        }
    };

    public RNYLocationManager(Activity activity) {
        this.baseActivity = activity;
        locationManager = LocationServices.getFusedLocationProviderClient(activity);
    }

    private void setTicks(boolean reset) {
        synchronized (tickMonitor) {
            if (reset)
                ticks = 0;
            else
                ticks++;
        }
    }

    public long getGpsTime() {
        if (gpsTime <= 0) return 0;
        // Extrapolates from the last fix time, e.g. gpsTime 1,000,000 with 3 ticks gives
        // 1,030,000; returns 0 before any fix.
        return (gpsTime + ticks * 10000); // time update every 10 seconds
    }

    // tablet time and gps time are different more than 20 min ? => invalid
    public boolean isTabletTimeValid() {
        long gpsTime = getGpsTime();
        // True when no GPS time is known yet; otherwise a device clock 25 minutes off gives
        // 1,500,000 ms, above 1,200,000, so false.
        return gpsTime == 0 || Math.abs(System.currentTimeMillis() - gpsTime) < MAX_DIFF_TIME;
    }

    public static long getGpsTimeDelta() {
        synchronized (RNYLocationManager.class) {
            // Example: device 90 s ahead of GPS gives 90,000, but 0 while a backwards GPS jump is
            // flagged.
            return isGpsTimeJumpedBack ? 0 : _gpsTimeDelta;
        }
    }

    private static synchronized void setGpsTimeDelta(long gpsTimeDelta) {
        _gpsTimeDelta = gpsTimeDelta;

    }

    // return speed in mph
    public float getSpeed(boolean useGPSOnly) {
        float mps_speed;
        if (useGPSOnly) {
            // In GPS-only mode a stale reading also zeroes the stored gpsSpeed, so later callers
            // see 0 until a new accepted fix.
            if (System.currentTimeMillis() - lastGotSpeedTime > 5000) { // 5 sec
                gpsSpeed = 0;
                mps_speed = 0; // expire in 5 sec
            } else
                mps_speed = gpsSpeed;
        } else {
            // Otherwise a GPS speed fresher than 5 s wins, then a network speed fresher than 5 s,
            // else 0.
            if (System.currentTimeMillis() - lastGotSpeedTime < 5000) { // 5 sec
                mps_speed = gpsSpeed;
            } else if (System.currentTimeMillis() - lastGotNetworkSpeedTime < 5000) { // 5 sec
                mps_speed = networkSpeed;
            } else {
                return 0;
            }

        }
        // m/s to mph
        float mph_speed = mps_speed * 3.6f / 1.609f;
        // m/s to km/h, then km to miles: 10 m/s gives 36 km/h, about 22.37 mph.
        return mph_speed;
    }

    /**
     * Returns the last accepted location
     */
    public Location getLocation() {

        return location;
    }

    public String getLocationTime() {
        // Formats the GPS time of the last accepted fix, which may be device time if that fix was
        // corrected.
        return timeFormat.format(new Date(lastGotGPSTime));
    }

    /**
     * Checks whether a location was accepted within the last minute
     *
     * @return boolean
     */
    public synchronized boolean hasValidLocation() {
        if (lastGotGPSTime <= 0 || location == null){
            return false;
        }

        // last good GPS > 1 min?
        if ((System.currentTimeMillis() - lastGotGPSTabletTime) > MAX_VALID_GPS_TIME) {
            lastGotGPSTime = 0;
            location = null;
            gpsSpeed = 0;
            return false;
        } else {
            return true;
        }
    }

    public boolean canGetLocation() {
        return true;
    }

    public void stopListen(Runnable runnable) {
        if (locationManager != null) {
            // Stops updates and the tick only when a client exists; the runnable then runs
            // synchronously on this thread.
            locationManager.removeLocationUpdates(this);
            onGoing = false;
            tickHandler.removeCallbacks(tick);
            if (runnable != null)
                runnable.run();
        }
    }

    void startListen() {

        // Needs fine or coarse permission; without both it returns silently, with no updates, no
        // tick and onGoing still false.
        if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // Smart grouping asks for fixes as often as every 1 ms; otherwise every 10 s, accepting
        // them down to every 5 s.
        LocationRequest request = new LocationRequest.Builder(PRIORITY_HIGH_ACCURACY, PreferenceUtil.isSmartGpsGroupingEnable() ? 1 : 10 * 1000).setMinUpdateIntervalMillis(PreferenceUtil.isSmartGpsGroupingEnable() ? 1 : 5 * 1000).build();

        locationManager.requestLocationUpdates(request, this, Looper.getMainLooper());
        onGoing = true;
        // The tick reposts itself, so it keeps running until stopListen removes it.
        tickHandler.postDelayed(tick, 10 * 1000);
    }

    public synchronized void restartListen() {
        // Removing first avoids a second registration and a second tick loop.
        stopListen(() -> {
            startListen();
        });
    }

    public void onLocationChanged(@NonNull Location location) {
        synchronized (monitor) {
            // A new fix supplies fresh time, so extrapolation restarts from zero.
            setTicks(true);
            gpsTime = location.getTime();
            long tabletTime = System.currentTimeMillis();
            boolean gpsTimeCorrected = false;
            // use tablet time if gps time is not between +-100 days
            if (Math.abs(tabletTime - gpsTime) / 86400000 > 100 && tabletTime > 1546318800000L) {
                // Example: with the device clock past the fixed threshold, a fix 150 days off
                // gives 150 > 100, so device time is used and the delta becomes 0.
                gpsTime = tabletTime;
                gpsTimeCorrected = true;
            }
            // Positive when the device clock is ahead of GPS time.
            setGpsTimeDelta(tabletTime - gpsTime);

            Logger.i("RNYLocation", "Got location from GPS: " + timeFormat.format(new Date(location.getTime()))
                    + String.format("[%s:%s]", location.getLatitude(), location.getLongitude()) + " Accuracy:" + location.getAccuracy() + " Speed:" + location.getSpeed() * 3.6f / 1.609f);

            if (gpsTimeCorrected) {
                Logger.i("RNYLocation", "GPS time corrected to from tablet time: " + timeFormat.format(new Date(tabletTime)));
            }

            if (Math.abs(getGpsTimeDelta()) >= 60 * 1000) {
                Logger.i("RNYLocation", String.format("Got time from GPS: %s (%s) - tablet time:%s (%s) delta:%s sec", timeFormat.format(new Date(gpsTime)), gpsTime, timeFormat.format(new Date(tabletTime)), tabletTime, Math.abs(getGpsTimeDelta()) / 1000));
            }

            // Fixes worse than 12 m accuracy or faster than 50 m/s are logged and update GPS time
            // and delta, but are not stored.
            if (location.getAccuracy() > 12) {
                return;
            } else if (location.getSpeed() > 50) {
                return; // 50m/s => 180 km/hr
            }

            this.location = location;
            lastGotGPSTime = gpsTime;
            lastGotGPSTabletTime = tabletTime;
            // mps
            gpsSpeed = location.getSpeed();
            lastGotSpeedTime = tabletTime;
            // The first accepted fix seeds lastValidGPSTime; later fixes only compare against it
            // to detect a backwards jump.
            if (lastValidGPSTime == 0) {
                lastValidGPSTime = gpsTime;
            } else {
                if (!isGpsTimeJumpedBack) {
                    if (gpsTime < lastValidGPSTime) {
                        // gps time jumped back
                        isGpsTimeJumpedBack = true;
                    }
                }
            }

            // if jumped back, reset
            if (isGpsTimeJumpedBack && Math.abs(gpsTime - System.currentTimeMillis()) < 5 * 60 * 1000) {
                // Once GPS time is within 5 minutes of the device clock, the flag clears and the
                // delta is reported again.
                lastValidGPSTime = gpsTime;
                isGpsTimeJumpedBack = false;
            }

            GPSTrackingService gps = GPSTrackingService.instance();
            // Distance is added only while the service reports driving, but prevLocation advances
            // on every accepted fix, so each addition covers one step between consecutive accepted
            // fixes.
            if (gps != null && gps.isDrivingNow()) {
                // calculate distance
                if (location != null && prevLocation != null) {
                    PreferenceUtil.addDistanceToOdometer(location.distanceTo(prevLocation));
                }
            }
            prevLocation = location;
        }

    }

    public void getLastKnownLocation(OnLastKnownResult listener) {
        // Uses a client built from the application context and only a success listener, so the
        // listener is never called without permission or when the task fails.
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(WliDriverApplication.getApp());

        if (ActivityCompat.checkSelfPermission(WliDriverApplication.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(WliDriverApplication.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Task<Location> task = locationClient.getLastLocation();
        task.addOnSuccessListener(location -> {
            if (location != null) {
                listener.done(location);
            } else {
                listener.done(null);
            }
        });
    }


    @Override
    public void onLocationResult(@NonNull LocationResult locationResult) {
        if (locationResult != null) {
            // Batched fixes are processed in delivery order, so prevLocation and odometer steps
            // follow that order.
            for (Location location : locationResult.getLocations()) {
                onLocationChanged(location);
            }
        }

    }


    @Override
    public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
        locationAvailability.isLocationAvailable();
    }

    public interface OnGeocodingDone {
        void done(boolean status, RNYAddress address);
    }

    public interface OnLastKnownResult {
        void done(Location location);
    }
}

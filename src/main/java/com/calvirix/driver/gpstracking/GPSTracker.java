package com.calvirix.driver.gpstracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Location source of GPSTrackingService: keeps the last fixes of the GPS and network providers of
 * Android's LocationManager. Its statics serve the uploaders: the network check, reverse geocoding
 * through Android's Geocoder and the toll-road flag.
 */
public class GPSTracker implements LocationListener {
    private static final String TAG = "GPSTracker";
    private static final GPSTracker instance = new GPSTracker();
    // A fix that arrived longer ago than this is no longer the current location.
    private static final long MAX_VALID_TIME = 60 * 1000;
    private static Geocoder geocoder;

    LocationManager locationManager;
    Location gpsLocation;
    Location networkLocation;
    long gpsArrived;
    long networkArrived;

    public static GPSTracker instance() {
        return instance;
    }

    /**
     * Listens to both providers on the main looper, a fix a second at most. Calling it again
     * replaces the earlier registration.
     */
    @SuppressLint("MissingPermission")
    public void init() {
        locationManager = (LocationManager) WliDriverApplication.getApp().getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.e(TAG, "No location updates", e);
        }
    }

    public boolean canGetLocation() {
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The GPS fix of the last minute. Unless gpsOnly (while driving, when a network fix's speed
     * would mislead the stop detection), a network fix of the last minute stands in for it.
     */
    public synchronized Location getLocation(boolean gpsOnly) {
        long now = System.currentTimeMillis();
        if (gpsLocation != null && now - gpsArrived < MAX_VALID_TIME) return gpsLocation;
        if (!gpsOnly && networkLocation != null && now - networkArrived < MAX_VALID_TIME) return networkLocation;
        return null;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            gpsLocation = location;
            gpsArrived = System.currentTimeMillis();
        } else {
            networkLocation = location;
            networkArrived = System.currentTimeMillis();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return Logger.isNetworkAvailable(context);
    }

    static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        return geocoder;
    }

    /** The first address the geocoder gives for the point, or null. Blocks the calling thread. */
    static Address addressOf(Context context, double lat, double lon) {
        try {
            List<Address> addresses = geocoder(context).getFromLocation(lat, lon, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Fills result's State, City, Country and Address from the point's address; false when the
     * geocoder has none. Missing state or city keep their "Unknown".
     */
    public static boolean reverseGeocodeFor(Context context, double lat, double lon, GeocodeResult result, String tag) {
        Address address = addressOf(context, lat, lon);
        if (address == null) {
            Logger.i(TAG, tag + ": no address for " + lat + "," + lon);
            return false;
        }
        if (address.getAdminArea() != null) result.State = address.getAdminArea();
        if (address.getLocality() != null) result.City = address.getLocality();
        result.Country = address.getCountryName();
        result.Address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getThoroughfare();
        return true;
    }

    /** 1 when the road at the point is named as a toll road (toll, tollway, turnpike), else 0. */
    public static int getIsTollRoad(double lat, double lon) {
        Address address = addressOf(WliDriverApplication.getApp(), lat, lon);
        String road = address == null ? null : address.getThoroughfare();
        return road != null && road.toLowerCase(Locale.US).matches(".*\\b(toll|tollway|turnpike)\\b.*") ? 1 : 0;
    }
}

// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.gpstracking;

import android.content.Context;
import android.location.Location;

public class GPSTracker {
    private static final GPSTracker instance = new GPSTracker();

    public static GPSTracker instance() {
        return instance;
    }

    public void init() {
    }

    public boolean canGetLocation() {
        return false;
    }

    public Location getLocation(boolean stopped) {
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return false;
    }

    public static boolean reverseGeocodeFor(Context context, double lat, double lon, GeocodeResult result, String tag) {
        return false;
    }

    public static int getIsTollRoad(double lat, double lon) {
        return 0;
    }
}

// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.utils;

import android.location.Location;

import com.calvirix.driver.gpstracking.db.LocationEntry;

import java.util.ArrayList;
import java.util.List;

public class StackLocation {
    private static final StackLocation instance = new StackLocation();

    public static StackLocation instance() {
        return instance;
    }

    public boolean isExist(Location location) {
        return false;
    }

    public void add(Location location, float odometer) {
    }

    public List<LocationPoint> getFilteredList() {
        return new ArrayList<>();
    }

    public void clear() {
    }

    public static class LocationPoint {
        public LocationEntry getLocationEntry(String driverId, String truckNum) {
            return null;
        }
    }
}

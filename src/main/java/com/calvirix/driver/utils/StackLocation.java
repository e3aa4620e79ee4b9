package com.calvirix.driver.utils;

import android.location.Location;

import com.calvirix.driver.gpstracking.GPSTrackingService;
import com.calvirix.driver.gpstracking.db.LocationEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart GPS grouping: the driving fixes between two sent entries. The filtered list keeps the
 * first and the last fix and each one whose course turned by more than the smartGpsGroupingFilter
 * degrees from the fix kept before it, so a straight road gives no points and each turn one.
 */
public class StackLocation {
    private static final StackLocation instance = new StackLocation();
    private final List<LocationPoint> points = new ArrayList<>();

    public static StackLocation instance() {
        return instance;
    }

    /** True when the fix (same time and place) is already stacked. */
    public synchronized boolean isExist(Location location) {
        for (LocationPoint p : points) {
            if (p.location.getTime() == location.getTime() && p.location.getLatitude() == location.getLatitude()
                    && p.location.getLongitude() == location.getLongitude()) return true;
        }
        return false;
    }

    /** odometer in miles, negative while not synced with the server. */
    public synchronized void add(Location location, float odometer) {
        points.add(new LocationPoint(location, odometer));
    }

    public synchronized List<LocationPoint> getFilteredList() {
        int filter = PreferenceUtil.getSmartGpsGroupingFilter();
        List<LocationPoint> list = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            LocationPoint p = points.get(i);
            if (list.isEmpty() || i == points.size() - 1
                    || turn(list.get(list.size() - 1).location.getBearing(), p.location.getBearing()) > filter)
                list.add(p);
        }
        return list;
    }

    public synchronized void clear() {
        points.clear();
    }

    /** Degrees between two courses, 0 to 180: 350 and 10 are 20 apart. */
    static float turn(float a, float b) {
        float d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }

    public static class LocationPoint {
        final Location location;
        final float odometer;

        LocationPoint(Location location, float odometer) {
            this.location = location;
            this.odometer = odometer;
        }

        /** A driving entry at the fix's own time, sent for smart grouping. */
        public LocationEntry getLocationEntry(String driverId, String truckNum) {
            LocationEntry entry = new LocationEntry();
            entry.setDriverID(driverId);
            entry.setTruckNum(truckNum);
            entry.setAltitude(location.getAltitude());
            entry.setLongitude(location.getLongitude());
            entry.setLatitude(location.getLatitude());
            entry.setBearingDeg(location.getBearing());
            entry.setTotalDistance(odometer);
            entry.setUtcTimeMs(location.getTime());
            entry.setSpeedMeterPerSec(location.getSpeed() >= 1 ? location.getSpeed() : 0);
            entry.setType(LocationEntry.STATE_DRIVE);
            entry.set_reason(GPSTrackingService.REASON_MOVING_SMART);
            return entry;
        }
    }
}

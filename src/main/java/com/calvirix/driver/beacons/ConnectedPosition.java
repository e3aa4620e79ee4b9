/*
 * Stores the position where a beacon connected and checks whether a later position lies more than
 * 800 metres from it, using Android's Location distance calculation.
 */
package com.calvirix.driver.beacons;

import android.location.Location;

public class ConnectedPosition {
    public double lat;
    public double lng;

    public ConnectedPosition(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Builds two Location objects from the stored and given coordinates and returns true only when
     * distanceTo gives more than 800 m. A distance of exactly 800 m returns false.
     */
    public boolean isDistanceOver800Meter(double lat, double lng){
        Location location1 = new Location("Point 1");
        location1.setLatitude(this.lat);
        location1.setLongitude(this.lng);

        Location location2 = new Location("Point 2");
        location2.setLatitude(lat);
        location2.setLongitude(lng);

        // Calculate the distance between the points in meters
        float distanceInMeters = calculateDistance(location1, location2);

        if(distanceInMeters > 800)
            return true;
        return false;
    }


    static float calculateDistance(Location location1, Location location2) {
        return location1.distanceTo(location2);
    }
}

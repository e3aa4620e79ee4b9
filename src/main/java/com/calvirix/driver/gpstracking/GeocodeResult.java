/*
 * Holds a geocoding result for one coordinate pair, set at construction; State and City start as
 * "Unknown" and the other text fields start null.
 */
package com.calvirix.driver.gpstracking;

import android.location.Location;

public class GeocodeResult {
    public String State ="Unknown";
    public String City ="Unknown";
    public String Country;
    public double latitude;
    public double longitude;
    public String Address;

    private GeocodeResult() {};
    public GeocodeResult(double latitude, double longitude){
	this.latitude=latitude;
	this.longitude=longitude;
    }
    public GeocodeResult(Location location){
	this.latitude=location.getLatitude();
	this.longitude=location.getLongitude();
    }
}

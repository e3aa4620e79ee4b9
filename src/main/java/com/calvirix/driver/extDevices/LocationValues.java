/*
 * Holds one location sample with sentinel defaults: 360 for latitude and longitude, outside any
 * valid coordinate, -1 for time, speed and odometer, and an empty driver ID. The copy constructor
 * carries over all six fields.
 */
package com.calvirix.driver.extDevices;

public class LocationValues {

	private String driverID = "";
	private double longitude = 360;
	private double latitude = 360;
	private long timeUtc = -1;
	private float speedMps = -1;
	/**
	 * Whole miles, unlike the double odometer in JBusValues.
	 */
	private long odometerMiles = -1;

	public LocationValues() {
	}

	public LocationValues(LocationValues jd) {
		driverID = jd.driverID;
		longitude = jd.longitude;
		latitude = jd.latitude;
		timeUtc = jd.timeUtc;
		speedMps = jd.speedMps;
		odometerMiles = jd.odometerMiles;
	}

	/**
	 * Returns the same value as getSpeedMps.
	 */
	public float getFloatSpeedMps() {
		return speedMps;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getTimeUtc() {
		return timeUtc;
	}

	public void setTimeUtc(long timeUtc) {
		this.timeUtc = timeUtc;
	}

	public float getSpeedMps() {
		return speedMps;
	}

	public void setSpeedMps(float speedMps) {
		this.speedMps = speedMps;
	}

	public long getOdometerMiles() {
		return odometerMiles;
	}

	public void setOdometerMiles(long odometerMiles) {
		this.odometerMiles = odometerMiles;
	}

	public String getDriverID() {
		return driverID;
	}

	public void setDriverID(String driverID) {
		this.driverID = driverID;
	}
}

/*
 * One snapped point: a Location plus the int originalIndex and the placeId string.
 */
package com.calvirix.driver.gpstracking.googleClasses;

public class Snappedpoint {

	public Location location;
	public int originalIndex;
	public String placeId;
}

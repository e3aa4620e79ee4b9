/*
 * A float speed limit for a placeId, with its units kept as a string.
 */
package com.calvirix.driver.gpstracking.googleClasses;

public class Speedlimit {

	public String placeId;
	public float speedLimit;
	public String units;

}

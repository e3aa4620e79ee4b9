/*
 * Plain latitude and longitude pair, stored as floats, giving a snapped point's position.
 */
package com.calvirix.driver.gpstracking.googleClasses;

public class Location {

	public float latitude;
	public float longitude;

}

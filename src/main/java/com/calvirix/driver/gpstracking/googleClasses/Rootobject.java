/*
 * Top-level holder that pairs an array of snapped points with an array of speed limits.
 */
package com.calvirix.driver.gpstracking.googleClasses;

public class Rootobject {

	public Snappedpoint[] snappedPoints;
	public Speedlimit[] speedLimits;
}

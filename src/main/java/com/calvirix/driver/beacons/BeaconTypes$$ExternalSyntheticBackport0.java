/*
 * Declares an empty final class with no members.
 */
package com.calvirix.driver.beacons;

public final class BeaconTypes$$ExternalSyntheticBackport0 {
}

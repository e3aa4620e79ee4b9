/*
 * Plain holder for one row of the beacons table, copied field by field by BeaconsDatabaseHandler.
 */
package com.calvirix.driver.beacons.db;

public class BeaconEntry {
    public String groupId;
    public String driverId;
    public long date;
    public String data;
}

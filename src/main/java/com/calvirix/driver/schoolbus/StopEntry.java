/*
 * Holds one cached upload row: group and driver ids, the millisecond time it was stored (used as
 * its delete key), and the batch's JSON.
 */
package com.calvirix.driver.schoolbus;

public class StopEntry {
    public String groupId;
    public String driverId;
    public long date;
    public String data;
}

/*
 * Holds one beacon report in a flat form that is serialized to JSON for the server. Location,
 * reading and door fields use -1 or other fixed defaults when no value was set.
 */
package com.calvirix.driver.beacons;

import com.calvirix.driver.utils.JsonUtils;

public class BeaconForm {

    /**
     * Codes for the status field. PERIODIC marks a report of a beacon whose link state has not
     * changed.
     */
    public static class Status {
        public static final int DISCONNECT = 0;
        public static final int CONNECT = 1;
        public static final int PERIODIC = -1;
    }

    public long id;
    public int rssi;
    public double temp;
    public int batteryPercentage;
    public double lat;
    public double lon;
    /**
     * A value of -1 means no humidity reading; both door fields below use -1 the same way.
     */
    public double humidity = -1;
    public String state;
    public String city;
    public String address;
    public String country;
    public long time;
    public String driverId;
    public long mdtId;
    public int isTlmHistory;
    public int status; //0-disconnect, 1-connect, -1=not change
    public boolean isDoorSensorChanged;
    public String truckNumber;
    public int doorMagnetStatus = -1;
    public int doorTamperStatus = -1;

    /**
     * Serializes the whole object through JsonUtils; ServerSendBeaconsData wraps this output in
     * brackets to store a one-element array.
     */
    public String toJson(){
        return JsonUtils.toJson(this);
    }

}

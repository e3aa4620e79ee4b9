/*
 * Holds one bracelet report that BraceletService passes to ServerSendBraceletData. toJson
 * serialises the public fields. status carries one of the Status constants, chosen by the event
 * that produced the report.
 */
package com.calvirix.driver.bracelet;

import com.calvirix.driver.utils.JsonUtils;

public class BraceletForm {
    public long id;
    public int rssi;
    public long mdtId;
    public String driverId;
    public String country;
    public String state;
    public String city;
    public String truckNumber;
    public long time;
    public int status;
    public double lat;
    public double lon;
    public double temp;
    public int batteryPercentage;
    public String address;

    public static class Status {
        public static final int CONNECT = 1;
        public static final int DISCONNECT = 0;
        public static final int PERIODIC = -1;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}

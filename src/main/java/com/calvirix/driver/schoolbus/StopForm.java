/*
 * Holds one stop's upload record: ids, time, position (360.0 when unknown), scanned cards and the
 * address fields sendStop fills by reverse geocoding.
 */
package com.calvirix.driver.schoolbus;

import com.calvirix.driver.utils.JsonUtils;

import java.util.ArrayList;

public class StopForm {
    public long id;
    public String truckNumber;
    public long mdtId;
    public String driverId;
    public long time;
    public double lat;
    public double lon;
    public ArrayList<Card> cards;

    public String country;
    public String state;
    public String city;
    public String address;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}

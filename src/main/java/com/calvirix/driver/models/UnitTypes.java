/*
 * String identifiers for a unit's connection type, including one for having none.
 */
package com.calvirix.driver.models;

public class UnitTypes {
    public static final String BLE = "ble";
    public static final String WIFI_DIRECT = "wifi_direct";
    public static final String USB = "usb";
    public static final String WIFI = "wifi";
    public static final String NO_ECM = "none";
}

/*
 * Snapshot of a tag's status, built from a BeaconForm reading plus a connection flag and stamped
 * with the time it was built. Getters turn the raw values into display text, using the temperature
 * unit and time zone stored in PreferenceUtil. The no-argument constructor leaves every field at
 * its default, so lastUpdate is 0.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.beacons.BeaconForm;
import com.calvirix.driver.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InternalTagStatus {
    public boolean isConnected;
    public double temperature;
    public int voltage;
    public int rssi;
    public double humidity;
    public int doorMagnetStatus;
    public int doorTamperStatus;
    public long lastUpdate;
    public double connectionLat;
    public double connectionLng;

    public InternalTagStatus() {
    }

    /**
     * The battery percentage is stored in voltage; connectionLat and connectionLng stay 0.
     */
    public InternalTagStatus(boolean isConnected, BeaconForm beaconData) {
        temperature = beaconData.temp;
        voltage = beaconData.batteryPercentage;
        this.isConnected = isConnected;
        rssi = beaconData.rssi;
        humidity = beaconData.humidity;
        doorMagnetStatus = beaconData.doorMagnetStatus;
        doorTamperStatus = beaconData.doorTamperStatus;
        lastUpdate = System.currentTimeMillis();
    }

    public String getVoltageString() {
        return "" + voltage;
    }
    public String getStatusString() {
        return isConnected ? "Connected" : " Disconnected";
    }

    public String getLastUpdateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastUpdate);
        // The output zone comes from the formatter's zone; the pattern gives an unpadded month, a
        // 12-hour clock and an AM or PM marker.
        calendar.setTimeZone(PreferenceUtil.getTimeZone());
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa");
        dateFormat.setTimeZone(PreferenceUtil.getTimeZone());
        return dateFormat.format(calendar.getTime()) ;
    }

    /**
     * The stored value is Celsius and is converted unless the preferred unit is C, then rounded to
     * two places, so 21.456 gives 70.6208 and then 70.62.
     */
    public double getTemperature() {
        double  val = PreferenceUtil.getTempUnit().equalsIgnoreCase( "C"  ) ?
                temperature:   9 * temperature/5 +32;

        return Math.round(val * 100) / 100D;
    }

    /**
     * Returns voltage, which holds the battery percentage.
     */
    public int getButtery() {
        return voltage;
    }
}

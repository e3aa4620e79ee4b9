/*
 * Parses one fixed-layout sensor record. Byte 0 picks the record kind, and unless that kind is
 * NONE the constructor reads big-endian fields from bytes 1 to 10. The record time is fixed once,
 * at construction, by subtracting the age from the current clock. The presentation and time-string
 * methods read the unit and time zone from PreferenceUtil on each call.
 */
package com.calvirix.driver.bluetooth;

import android.util.Log;

import com.calvirix.driver.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HistoryData {
    public long id;

    /**
     * When byte 0 is not NONE the array must hold at least 11 bytes, or an
     * ArrayIndexOutOfBoundsException is thrown; a NONE record leaves every other field at zero.
     */
    public HistoryData(byte[] rawData) {

        Log.i("HistoryData", "rawData: " + byteArrayToHexString(rawData));

        dataType = DataType.fromValue(rawData[0]);
        if (dataType == DataType.NONE) {
            //No historical records
            return;
        }

        //Battery status
        battery = (rawData[1] << 8) | (rawData[2] & 0xff);

        //Temperatures
        temperature = getTemperature(rawData[3], rawData[4]);

        //Historical data age (seconds)
        dataAge = (long) rawData[5] << 24;
        // Bytes 5 to 8 hold the age in seconds, most significant first; masking with 0xffL keeps
        // the low bytes from sign-extending, so 00 00 01 2C gives 300.
        dataAge |= (rawData[6] & 0xffL) << 16;
        dataAge |= (rawData[7] & 0xffL) << 8;
        dataAge |= (rawData[8] & 0xffL);

        // An age of 300 seconds places the record five minutes before this constructor ran.
        time = System.currentTimeMillis() - dataAge * 1000L;

        //Number of unread records
        numOfUnreadRecords = (rawData[9] << 8) | (rawData[10] & 0xff);
    }

    private DataType dataType;
    private int battery;
    private double temperature;
    private long dataAge;
    private long time;
    private int numOfUnreadRecords;

    public int getBattery() {
        return battery;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getTemperaturePresentation() {
        double value = temperature;
        // Any unit other than C, in any letter case, is shown in Fahrenheit.
        if (!PreferenceUtil.getTempUnit().equalsIgnoreCase("C"))
            value = temperature * 9 / 5 + 32; //Convert degree C to F

        // Rounds to two decimals: 25.5 °C becomes 25.5 * 9 / 5 + 32 = 77.9.
        return  Math.round(value * 100.0) / 100.0;
    }

    public long getDataAge() {
        return dataAge;
    }

    public long getTime() {
        return time;
    }

    public int getNumOfUnreadRecords() {
        return numOfUnreadRecords;
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isCurrentData() {
        return dataType == DataType.CURRENT;
    }

    public boolean isHistoricalData() {
        return dataType == DataType.HISTORICAL;
    }

    public boolean isEnd() {
        return dataType == DataType.NONE;
    }

    public String getTimeString() {

        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(time);
        dateTime.setTimeZone(PreferenceUtil.getTimeZone());

        SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());
        return sdf.format(dateTime.getTime());
    }

    @Override
    public String toString() {
        return "SensorData{" +
                "dataType=" + dataType +
                ", battery=" + battery +
                ", temperature=" + temperature +
                ", dataAge=" + dataAge +
                ", numOfUnreadRecords=" + numOfUnreadRecords +
                '}';
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte e : b) {
            sb.append(String.format("%02X", e));
            sb.append("-");
        }
        // Drops the trailing dash, so {0x01, 0xAB} gives "01-AB", and an empty array gives an
        // empty string.
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Treats the signed high byte and the unsigned low byte as 8.8 fixed point: 0x19 and 0x80 give
     * 0x1980 = 6528, and 6528 / 256.0 = 25.5.
     */
    private double getTemperature(byte byte1, byte byte2) {
        // byte1 is integer part, byte2 is fraction part
        int value = (byte1 << 8) | (byte2 & 0xff);
        if (value >= 0x8000) {
            // Folds a 16-bit value of 0x8000 or more into its negative form, e.g. 0xFF80 becomes
            // -128, which is -0.5 degrees.
            value = -(1 + 0xffff - value);
        }

        return  value / 256.0;
    }
}

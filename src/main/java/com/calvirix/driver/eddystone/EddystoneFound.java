/*
 * Decodes one BLE advertisement into the inherited beacon fields, using one of two layouts chosen
 * by the inherited isiBeacon flag: an iBeacon-style manufacturer block, or a frame whose first
 * byte selects type 0x20 or 0x21. SetBeacon is the entry point. It overwrites address, time and
 * RSSI, then the decoded id, battery, temperature, humidity and door state, and last calls
 * setLocation. getBeaconForm copies that state, plus driver, MDT and vehicle values from
 * PreferenceUtil, into a BeaconForm. Two static helpers convert between bytes and hex text.
 */
package com.calvirix.driver.eddystone;

import android.util.Log;

import com.calvirix.driver.beacons.BeaconForm;
import com.calvirix.driver.beacons.BeaconFound;
import com.calvirix.driver.utils.PreferenceUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class EddystoneFound extends BeaconFound {

    /**
     * Uppercase hex digits, indexed in bytesToHex by a nibble value from 0 to 15.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    public EddystoneFound(long shownTime, String macAddress, int rssi, byte[] bytes, byte[] bytes1, boolean iBeacon) {
        super(shownTime, macAddress, rssi, bytes, bytes1, iBeacon);
    }

    @Override
    public String toString() {
        return "EddystoneFound{" +
                "macAddress='" + macAddress + '\'' +
                ", id=" + id +
                ", rssi=" + rssi +
                ", batteryMv=" + batteryMv +
                ", temp=" + temp +
                ", foundedTime=" + foundedTime +
                ", shownTime=" + shownTime +
                '}';
    }


    /**
     * Fields that the frame does not carry keep their earlier values, so repeated calls on one
     * object build up state; the door-change flag depends on this. In the iBeacon branch, a short
     * frame or a wrong header returns before setLocation runs. An unrecognized non-iBeacon frame
     * still reaches setLocation.
     */
    @Override
    public void SetBeacon(long shownTime, String macAddress, int rssi, byte[] frame, byte[] serviceData){
        this.macAddress = macAddress;
        this.shownTime = shownTime;
        this.rssi = rssi;

        if(isiBeacon){
            // 23 bytes are needed: type, length, 16 UUID bytes, 2 major bytes, 2 minor bytes and
            // the power byte at index 22.
            if (frame == null || frame.length < 23) {
                return;
            }
            // Wrap the byte array in a ByteBuffer and set the byte order to big-endian
            ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.BIG_ENDIAN);
            // Read the type of the beacon (iBeacon is typically 0x02)
            int beaconType = buffer.get(0) & 0xFF;
            // Read the length of the subsequent data (should be 0x15 for iBeacon)
            int length = buffer.get(1) & 0xFF;
            if (beaconType != 0x02 || length != 0x15) {
                return;
            }
            // Bytes 2-17 give 32 hex characters, and the regex splits them 8-4-4-4-rest, so
            // 00112233445566778899AABBCCDDEEFF becomes 00112233-4455-6677-8899-AABBCCDDEEFF.
            String UUID16Bytes = bytesToHex(Arrays.copyOfRange(frame, 2, 18));
            String uuid16Str = UUID16Bytes.replaceFirst(
                    "(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)",
                    "$1-$2-$3-$4-$5"
            );
            super.UUID = uuid16Str;
            // Keeps the first 8 hex digits, which is the part before the first dash.
            super.startUUID = super.UUID.substring(0,8);
            // Read the major, minor, and power
            int major = ((frame[18] & 0xFF) << 8) | (frame[19] & 0xFF);
            // The mask clears bit 15, so groupIdNumber stays within 0..32767; for example, major
            // 0x8005 gives 5.
            int bin = ~(1 << 15);
            super.groupIdNumber = major & bin;
            int minor = ((frame[20] & 0xFF) << 8 | (frame[21] & 0xFF));
            // Packs the full major, bit 15 included, above the 16-bit minor: major 0x8005 and
            // minor 0x0010 give id 0x80050010.
            long majorMinorId = (((long) major) << 16) + minor;
            super.id = majorMinorId;
            // The byte is read as signed, so raw values above 127 become negative here.
            int power = frame[22];

            // If the service data has more than two bytes, its first byte read unsigned is the
            // battery percentage, capped at 100. Otherwise a non-negative power byte is used, and
            // a negative one leaves batteryPercentage unchanged.
            if(serviceData != null && serviceData.length > 2){
                batteryPercentage =  serviceData[0] & 0xFF;
                if(batteryPercentage > 100){
                    batteryPercentage = 100;
                }
            }else{
                if(power >= 0){
                    batteryPercentage = power;
                }
            }
            // -127 marks the temperature as unavailable
            double temperature = -127;
            super.temp = temperature;
        }else if (frame != null && frame.length > 0) {
            // The first byte is read as signed, but 0x20 and 0x21 are both below 0x80, so the
            // comparisons are unaffected.
            int frameType = frame[0];
            if (frameType == 0x20 && frame.length >= 6) {
                // The id is the MAC address read as hex without its colons, so AA:BB:CC:DD:EE:FF
                // gives 0xAABBCCDDEEFF, which fits in a long.
                super.id = Long.parseLong(macAddress.replace(":", ""), 16);
                // Bytes 2-3 are big-endian millivolts; for example, 0x0B 0xB8 gives 3000.
                super.batteryMv = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
                int temp = frame[4];
                double temperature;
                if (temp == -45) {         // a high byte of -45 means no temperature; -127 marks it as unavailable
                    temperature = -127;
                } else {
                    // Bytes 4-5 are signed 8.8 fixed point: 0x19 0x80 gives 6528/256 = 25.5, and
                    // 0xFF 0x00 gives -1.0.
                    short tempShort = (short) ((temp & 0xFF) << 8 | (frame[5] & 0xFF));
                    temperature = tempShort / 256.0;
                }
                super.temp = temperature;
            } else if (frameType == 0x21 && frame.length >= 3) {
                super.id = Long.parseLong(macAddress.replace(":", ""), 16);
                // Bytes 1-2 form a flag word: bit 0 is battery, bit 1 temperature, bit 2 humidity
                // and bit 4 door. A field is read only if its bit is set and the frame is long
                // enough; otherwise the old value stays. For example, flag 0x0003 reads battery
                // and temperature only.
                int dataFlag = (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF);
                int dataType1 = (dataFlag >> 1) & 0x01;
                int dataType2 = (dataFlag >> 2) & 0x01;
                int dataType3 = (dataFlag >> 4) & 0x01;

                boolean dataType0 = (dataFlag & 0x01) == 1;
                if (dataType0 && frame.length >= 5) {
                    batteryMv = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
                }
                if (dataType1 == 1 && frame.length >= 7) {
                    short tempShort = (short) ((frame[5] & 0xFF) << 8 | (frame[6] & 0xFF));
                    double temp = (double) tempShort / 256.0;
                    super.temp = temp;
                }
                // Humidity uses the same signed 8.8 layout, at bytes 7-8.
                if (dataType2 == 1 && frame.length >= 9) {
                    short humidityShort = (short) ((frame[7] & 0xFF) << 8 | (frame[8] & 0xFF));
                    double humidity = (double) humidityShort / 256.0;
                    super.humidity = humidity;
                }
                if (dataType3 == 1 && frame.length >= 8) {
                    double prev = doorSensorStatus;
                    // Adds 160 to byte 7, so raw values 0..3 map to 160..163. Each of these sets a
                    // tamper/magnet pair below, and any other value leaves both unchanged.
                    doorSensorStatus = frame[7] + 160;
                    // The check is skipped while the previous value is -1. Once a difference is
                    // seen, the flag stays true on later calls.
                    if (prev != -1 && !isDoorSensorChanged) {
                        isDoorSensorChanged = (prev != doorSensorStatus);
                    }
                    if (doorSensorStatus == 160) {
                        doorTamperStatus = 1;
                        doorMagnetStatus = 1;
                    } else if (doorSensorStatus == 161) {
                        doorTamperStatus = 1;
                        doorMagnetStatus = 0;
                    } else if (doorSensorStatus == 162) {
                        doorTamperStatus = 0;
                        doorMagnetStatus = 1;
                    } else if (doorSensorStatus == 163) {
                        doorTamperStatus = 0;
                        doorMagnetStatus = 0;
                    }
                    Log.i("Beacons", "Cutoff:" + doorSensorStatus + " prev:" + prev);
                }
            }
        }

        // Every path reaches this call except the early returns in the iBeacon branch.
        this.setLocation();
    }

    public long getId(){
        return id;
    }

    @Override
    public long getFoundedTime() {
        return foundedTime;
    }

    /**
     * Each byte becomes two uppercase characters, high nibble first: {0x0A, 0xFF} gives "0AFF",
     * and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            // Get the current byte as an unsigned integer
            int v = bytes[i] & 0xFF;

            // Convert the byte value to two hex characters
            hexChars[i * 2] = EddystoneFound.HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = EddystoneFound.HEX_ARRAY[v & 0x0F];
        }

        return new String(hexChars);
    }


    /**
     * Reads each pair of hex digits into one element, so "ab12" gives {171, 18}. An odd length
     * makes the last pair read past the end and throw StringIndexOutOfBoundsException.
     */
    public static long[] hexStringToByteArray(String s) {
        int len = s.length();
        long[] data = new long[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16);
        }
        return data;
    }


    public int getBatteryMv(){
        return batteryMv;
    }

    public double getTemperature(){
        return temp;
    }

    public int getRssi(){
        return rssi;
    }




    /**
     * A positive batteryPercentage is preferred; otherwise batteryMv fills the same form field, so
     * that field can hold either unit. truckNumber is empty when no vehicle is selected.
     */
    @Override
    public BeaconForm getBeaconForm(int status, long time) {
        BeaconForm form = new BeaconForm();
        form.id = this.getId();
        form.rssi = this.getRssi();
        form.driverId = PreferenceUtil.getDriverId();
        form.mdtId = PreferenceUtil.getSelectedMdtId();
        form.truckNumber = PreferenceUtil.getSelectedVehicle() != null ? PreferenceUtil.getSelectedVehicle().vehicleId : "";
        form.time = time;
        form.status = status;
        form.temp = this.getTemperature();
        form.batteryPercentage = batteryPercentage > 0 ? batteryPercentage : this.getBatteryMv();
        form.lat = this.lat;
        form.lon = this.lon;
        form.humidity = this.humidity;
        form.isDoorSensorChanged = this.isDoorSensorChanged;
        form.doorTamperStatus = this.doorTamperStatus;
        form.doorMagnetStatus = this.doorMagnetStatus;
        return form;
    }
}

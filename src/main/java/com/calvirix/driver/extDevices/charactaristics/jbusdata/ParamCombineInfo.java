/*
 * Decodes the combined vehicle record from one GATT characteristic into shared state: the static
 * UnitConnectorBase.mJBusValues, written under its own lock, the connector's blueLinkResponse and
 * its location values. A successful read runs readCombinedInfo, which calls fixed-offset decoders
 * for RPM, odometer, fuel, engine load and oil pressure, engine hours, engine state and speed,
 * then location when the record is at least 35 bytes long. The decoders turn unknown raw values
 * into -1, and some raise UnitConnectorBase.sendBroadcast when a value changes. The JBus and
 * odometer timestamps are refreshed only when every decoder succeeds.
 */
package com.calvirix.driver.extDevices.charactaristics.jbusdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.DeviceResponse;
import com.calvirix.driver.extDevices.JBusValues;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.utils.Logger;

import java.util.UUID;

public class ParamCombineInfo extends Param {

    /**
     * Shared by all instances; it starts at 0, so the first successful decode logs the full
     * response.
     */
    static long lastPrintTime;

    public ParamCombineInfo(BluetoothGattService s) {
        super(s);

        uuid = UUID.fromString("00001b02-cb73-437d-8fad-842c16c7aa6f");
        name="COMBINED BT INFO";
        once=false;
        skipOnSpeedMode = false;
        isWritable=false;
        isNotification=false;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic charac, int status) {
        super.onCharacteristicRead(gatt, charac, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {

            if (readCombinedInfo(charac)) {
                UnitConnectorBase.setLastJBusInfoTime();
                UnitConnectorBase.setLastOdometerInfo();
            }
        }

    }

    protected boolean readCombinedInfo(BluetoothGattCharacteristic charac) {
        try {
            // An exception from any decoder skips the rest and returns false, e.g. unboxing the
            // null that getIntValue gives for an offset past the end of a short value. Fields
            // decoded before it keep their new values.
            Logger.i("Characteristic", "Combine info length:"+charac.getValue().length);
            // Offsets: 0 RPM, 2 speed, 4 odometer, 8 fuel, 14 load and oil pressure, 16 engine
            // hours, 20 state byte, 27 and 31 location.
            readRPM(charac, 0,false);
            readOdometer(charac, 4,false);

            readFuelInfo(charac, 8,false);
            readEngineInfo(charac, 14,false);
            readEngineTotalHoures(charac, 16,false);
            // From 25 bytes on, the state is the byte at 20; shorter records derive it from the
            // RPM word at 0.
            if (charac.getValue().length >=25){
                readEngineStateFromCombineNew(charac,20,false);
            }else{
                readEngineStateFromCombine(charac,0,false);
            }
            // Runs after the state is set, because readSpeed reports 0 unless the state is
            // VEHICLE_MOVING.
            readSpeed(charac, 2,false);
            if(charac.getValue().length >=35){
                readLocationFromCombine(charac,false);
            }
        }
        catch(Exception e){
            Logger.e(context, BLEConnector.TAG, "readCombinedInfo error", e);
            return false;
        }

        // Within a minute of the last full dump only the changes are logged
        if (System.currentTimeMillis() - lastPrintTime < 60000) {
            // An unchanged "{}" delta is not logged; prev becomes a clone of the response as the
            // baseline for the next delta.
            DeviceResponse response = connector.blueLinkResponse;
            String difference = response.toString(UnitConnectorBase.prev);
            if (!difference.equals("{}")) {
                Logger.v(context, BLEConnector.TAG, "Combine info delta:" + response.toString(UnitConnectorBase.prev));
            }

            UnitConnectorBase.prev = response.clone();
        }
        else {
            // Starts a new 60-second window; prev is not touched on this path.
            lastPrintTime = System.currentTimeMillis();
            Logger.v(context, BLEConnector.TAG, "Combine info:" +  connector.blueLinkResponse.toString(null));
        }


        return true;
    }

    private void readLocationFromCombine(
            BluetoothGattCharacteristic charac,
            boolean log) {

        Integer value = null;

        // Signed 32-bit latitude and longitude at bytes 27 and 31, in units of 1/600000 degree, so
        // 24600000 gives 41.0.
        value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 27);
        int latitude = value;

        value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 31);
        int longitude = value;

        synchronized (UnitConnectorBase.mJBusValues) {
            // Integer.MIN_VALUE in either field stores 360 for both, which lies outside any valid
            // degree range, and skips setLastLocationInfo and the time update.
            if(latitude==Integer.MIN_VALUE || longitude==Integer.MIN_VALUE){
                connector.getLocationValues().setLatitude(360);
                connector.getLocationValues().setLongitude(360);
            }else {
                UnitConnectorBase.setLastLocationInfo();

                connector.getLocationValues().setLatitude(latitude / 600000.0);
                connector.getLocationValues().setLongitude(longitude / 600000.0);
                connector.getLocationValues().setTimeUtc(System.currentTimeMillis());
            }
        }

        if(log){
            Logger.v(context, BLEConnector.TAG, String.format("Location:[%s:%s]", latitude, longitude));
        }

    }

    private void readEngineStateFromCombineNew(BluetoothGattCharacteristic charac, int offset, boolean log) {
        // The state byte is stored as read; State in the response is then copied back from
        // mJBusValues.
        int value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        synchronized (UnitConnectorBase.mJBusValues) {
            UnitConnectorBase.mJBusValues.setVehicleState(value);
        }
        super.connector.blueLinkResponse.State = UnitConnectorBase.mJBusValues.getVehicleState();

        if (log) {
            Logger.v(context, BLEConnector.TAG, " EngineState:" + value);
        }
    }

    private void readEngineStateFromCombine(BluetoothGattCharacteristic charac, int offset, boolean log) {

        // The RPM word at 0.125 per count, truncated by the compound multiply, gives state 1 from
        // 8 counts up, 0 below that, and -1 for 0xFFFF.
        int value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        if (value == 65535 || value < 0) {
            value = -1;
        } else {
            value *= 0.125;
        }

        if (value != -1) {
            if (value > 0) {
                value = 1;
            } else {
                value = 0;
            }
        }

        synchronized (UnitConnectorBase.mJBusValues) {
            UnitConnectorBase.mJBusValues.setVehicleState(value);
        }
        super.connector.blueLinkResponse.State = UnitConnectorBase.mJBusValues.getVehicleState();

        if (log) {
            Logger.v(context, BLEConnector.TAG, " EngineState:" + value);
        }
    }

    protected void readRPM(BluetoothGattCharacteristic charac, int offset, boolean log) {

        // 0.125 rpm per count, so 9600 gives 1200; 0xFFFF gives -1.
        int value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        if (value == 65535 || value < 0) {
            value = -1;
        } else {
            value *= 0.125;
        }

        synchronized (UnitConnectorBase.mJBusValues) {
            UnitConnectorBase.mJBusValues.setRpm(value);

            // sendBroadcast is raised when RPM turns unknown while the stored status is not -1, or
            // when the stored status was -1. The status then becomes 1 for unknown RPM and 0
            // otherwise, and CLOST copies it.
            if(value==-1 && UnitConnectorBase.mJBusValues.getJbusStatus() != value) {
                UnitConnectorBase.sendBroadcast = true;
            }
            else if(UnitConnectorBase.mJBusValues.getJbusStatus()==-1){
                UnitConnectorBase.sendBroadcast = true;
            }

            UnitConnectorBase.mJBusValues.setJbusStatus(value == -1 ? 1 : 0);

        }
        super.connector.blueLinkResponse.RPM = value;
        super.connector.blueLinkResponse.CLOST = UnitConnectorBase.mJBusValues.getJbusStatus();

        if (log) {
            Logger.v(context, BLEConnector.TAG, " RPM:" + value);
        }
    }

    protected void readSpeed(BluetoothGattCharacteristic charac, int offset, boolean log) {

        // Speed word at bytes 2-3, 0.0024228 mph per count, so 20000 gives 48.456; counts above
        // 49438, about 119.8 mph, are treated as unknown.
        long value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
        Logger.i("Characteristic", "speed:"+value);
        float tempValue;
        if (value == 65535 || value < 0 || value > 49438) {
            tempValue = -1.f;
        } else {
            tempValue = value * 0.0024228f;
        }

        // Any state other than VEHICLE_MOVING forces 0, even for an unknown speed of -1.
        if (UnitConnectorBase.mJBusValues.getVehicleState() != JBusValues.VEHICLE_MOVING) {
            tempValue = 0;
        }

        int newSpeed;
        synchronized (UnitConnectorBase.mJBusValues) {
            int originalSpeed = UnitConnectorBase.mJBusValues.getMph();
            newSpeed = (int) tempValue;

            // A broadcast is raised only when the truncated speed differs from the whole value
            // that getMph() returns.
            if(originalSpeed != newSpeed) {
                UnitConnectorBase.sendBroadcast = true;
            }
            UnitConnectorBase.mJBusValues.setMph(tempValue);
        }
        super.connector.blueLinkResponse.V = newSpeed;

        if (log) {
            Logger.v(context, BLEConnector.TAG, "Speed:" + value + " mph");
        }
    }

    protected void readOdometer(BluetoothGattCharacteristic charac, int offset, boolean log)
    {
        // The mask gives the unsigned 32-bit count. At 5 m per count, 321869 gives 1609345 m,
        // about 1000 miles, and all-ones gives -1.
        long value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset).intValue() & 0xffffffffL;
        double tempValue = value;
        if (tempValue != 4294967295L && tempValue >= 0) {
            tempValue = value * 5.0F / 1609.344F;
        } else {
            tempValue = -1;
        }
        synchronized (UnitConnectorBase.mJBusValues) {

            UnitConnectorBase.mJBusValues.setOdometerMiles(tempValue);
            UnitConnectorBase.setLastOdometerInfo();
        }
        super.connector.blueLinkResponse.ODO = tempValue;

        if (log) {
            Logger.v(context, BLEConnector.TAG, " Odometer:" + tempValue + " miles");
        }
    }

    protected void readEngineTotalHoures(BluetoothGattCharacteristic charac, int offset, boolean log){
        // Engine hours are kept in raw counts; only all-ones becomes -1.
        long value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset).intValue() & 0xffffffffL;
        long tempValue = value;
        if (value == 4294967295L || value < 0) {
            tempValue = -1;
        }
        synchronized (UnitConnectorBase.mJBusValues) {
            UnitConnectorBase.mJBusValues.setEngineHours(tempValue);
        }
        super.connector.blueLinkResponse.ENGRUN = tempValue;

        if(log){
            Logger.v(context, BLEConnector.TAG, " Engine Hours:" + UnitConnectorBase.mJBusValues.getEngineHoursStr());
        }
    }

    protected void readEngineState(BluetoothGattCharacteristic charac, boolean log) {
        // Plain state byte at 0, with 0xFF becoming -1; blueLinkResponse is not updated here.
        int value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        if (value == 255 || value < 0) {
            value = -1;
        }

        synchronized (UnitConnectorBase.mJBusValues) {
            UnitConnectorBase.mJBusValues.setVehicleState(value);
        }

        if (log) {
            Logger.v(context, BLEConnector.TAG, " State:" + UnitConnectorBase.mJBusValues.getEngineStateStr());
        }
    }

    protected void readEngineInfo(BluetoothGattCharacteristic charac, int offset, boolean log){

        // Load is the byte at offset as read; oil pressure at offset+1 is 0.5802 psi per count,
        // truncated, so 100 gives 58.
        int value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        if (value == 255 || value < 0) {
            value = -1;
        }
        int temp = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset+1);
        if (temp == 255 || temp < 0) {

            temp = -1;
        } else {
            temp = (int)(temp*0.5802);
        }

        synchronized (UnitConnectorBase.mJBusValues) {
            UnitConnectorBase.mJBusValues.setEngineLoad(value);
            UnitConnectorBase.mJBusValues.setEngineOilPressure(temp);
        }

        if(log){
            Logger.v(context, BLEConnector.TAG, " Engine Load:" + value+"% Oil Pressure: "+temp+" psi");
        }
    }

    protected void readFuelInfo(BluetoothGattCharacteristic charac, int offset, boolean log) {

        // Fuel used is a UINT32 scaled by 264e-6 and truncated, so 1000000 gives 264. Counts of
        // 0x80000000 and above come back negative in the Integer and become -1.
        long value = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
        long tempValue_long = value;
        if (value == -1 || value < 0) {
            tempValue_long = -1;
        } else {
            tempValue_long = (long) (value*264e-6d);
        }


        // Two tank levels at offset+4 and offset+5, 0.4% per count truncated, so 250 gives 100 and
        // 0xFF gives -1.
        int value_int = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4);
        int tempValue_int;
        if (value_int == 255 || value_int < 0) {
            tempValue_int = -1;
        } else {
            tempValue_int = (int) (0.4*value_int);
        }

        value_int = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5);
        int tempValue_int2;
        if (value_int == 255 || value_int < 0) {
            tempValue_int2 = -1;
        } else {
            tempValue_int2 = (int) (0.4 * value_int);
        }
        synchronized (UnitConnectorBase.mJBusValues) {
            UnitConnectorBase.mJBusValues.setFuelUsedGl(tempValue_long);
            UnitConnectorBase.mJBusValues.setFuelLeftMain(tempValue_int);
            UnitConnectorBase.mJBusValues.setFuelLeftSec(tempValue_int2);
        }

        if(log){
            Logger.v(context, BLEConnector.TAG, " Fule Tank 1:" + tempValue_int+"% Fule Tank 2: "+tempValue_int2+"%");
        }
    }

    @Override
    protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic charac) {
        return null;
    }
}

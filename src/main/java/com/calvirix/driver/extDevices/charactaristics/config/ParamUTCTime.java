/*
 * Keeps the unit's clock in step with the tablet. Each successful read takes a 32-bit seconds
 * count from the unit, scales it to milliseconds and compares it with System.currentTimeMillis.
 * When the unit is more than 10 seconds off, or its value is out of range, the tablet's current
 * seconds are written back in four bytes. lastRead and hasValue are set on an in-step read, or
 * later by onCharacteristicWrite when that write succeeds.
 */
package com.calvirix.driver.extDevices.charactaristics.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ParamUTCTime extends Param {

    public ParamUTCTime(BluetoothGattService s) {
        super( s);

        order=2;
        uuid = UUID.fromString("00000301-86d6-11e5-af63-feff819cdc9f");
        name="UTC TIME";
        once=true;
        // 900000 ms, a quarter of an hour.
        readInterval = 3600*1000/4;
        skipOnSpeedMode = true;
        isWritable=false;
        isNotification=false;
    }
    //Fetching Values
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic charac, int status) {
        super.onCharacteristicRead(gatt, charac, status);

        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }

        // Unsigned little-endian seconds at offset 0; the multiply below puts the value in
        // milliseconds for the comparison.
        long utcTime = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        Logger.i(BLEConnector.TAG, "Unit    Utc time:" + utcTime * 1000L + "(" + new SimpleDateFormat("M/d/yyyy hh:mm:ss").format(new Date(utcTime * 1000L)) + ")");
        utcTime *= 1000L;
        // For example, a unit 12000 ms behind the tablet exceeds 10000 and triggers the write; one
        // 9000 ms behind does not.
        long currentTime = System.currentTimeMillis();
        Logger.i(BLEConnector.TAG, "Tablet  Utc time:" + currentTime + "(" + new SimpleDateFormat("M/d/yyyy hh:mm:ss").format(new Date(currentTime)) + ")");

        // Unit clock invalid or more than 10 seconds off: write the tablet time to the unit
        if ((utcTime==0xffffffffL) || utcTime < 0 || Math.abs(utcTime - currentTime) > 10000L) {
            // A missing characteristic is logged and the read ends with hasValue unset.
            BluetoothGattCharacteristic utcCharac = this.service.getCharacteristic(uuid);
            if (utcCharac == null) {
                Logger.e(context, BLEConnector.TAG, "onCharacteristicRead no UUID_UTC_TIME");
                return;
            }

            // Back to seconds, split low byte first to match the read format, e.g. 0x12345678 goes
            // out as 0x78, 0x56, 0x34, 0x12.
            currentTime = System.currentTimeMillis() / 1000L;
            byte[] value_byte = new byte[]{(byte) ((int) (currentTime & 255L)),
                    (byte) ((int) (currentTime >> 8 & 255L)),
                    (byte) ((int) (currentTime >> 16 & 255L)),
                    (byte) ((int) (255L & currentTime >> 24))};
            utcCharac.setValue(value_byte);
            Logger.i(BLEConnector.TAG, "Set Utc time:" + currentTime + "(" + new SimpleDateFormat("M/d/yyyy hh:mm:ss").format(new Date(currentTime * 1000L)) + ")");
            wrote = true;
            connector.mBluetoothGatt.writeCharacteristic(utcCharac);
            return;
        }

        lastRead = System.currentTimeMillis();
        hasValue = true;

    }


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt , BluetoothGattCharacteristic charac, int status)
    {
        super.onCharacteristicWrite(gatt, charac, status);

        Logger.i(BLEConnector.TAG, "Set Utc time response:" + status);

        // Only a successful write marks the time as set.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            lastRead = System.currentTimeMillis();
            hasValue = true;
        }
    }

    @Override
    protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic charac) {
        return null;
    }
}

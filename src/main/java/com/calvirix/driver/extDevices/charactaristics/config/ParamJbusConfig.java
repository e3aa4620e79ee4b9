/*
 * Reads a JBUS configuration block and makes sure bit 0 of byte 6, logged as JBUS history, is set.
 * If the bit is clear, the read handler sets it and writes the whole block back, and
 * onCharacteristicWrite marks the value as held once that write succeeds. If the bit was already
 * set, the read itself marks it.
 */
package com.calvirix.driver.extDevices.charactaristics.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.utils.Logger;

import java.util.UUID;

public class ParamJbusConfig  extends Param {

    public ParamJbusConfig(BluetoothGattService s) {
        super( s);

        order=2;
        uuid = UUID.fromString("00000103-86d6-11e5-af63-feff819cdc9f");
        name="JBUS Conifg";
        once=true;
        // 3600*1000/4 is 900000 ms, a quarter of an hour.
        readInterval = 3600*1000/4;
        skipOnSpeedMode = true;
        isWritable=true;
        isNotification=false;
    }
    //Fetching Values
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,   BluetoothGattCharacteristic charac, int status) {
        super.onCharacteristicRead(gatt, charac, status);

        // A failed read returns before the value is touched.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }

        final byte[] data = charac.getValue();
        // Empty or all-zero data is only logged and leaves hasValue unset, so no write is built
        // from a blank block.
        if (data.length == 0) {
            Logger.i(BLEConnector.TAG, "JBUS config returns 0 bytes");
            return;
        }

        boolean allZero = true;
        for(int i=0; i<data.length; i++) {
            if (data[i] != 0) {
                allZero = false;
                break;
            }
        }

        if (allZero) {
            Logger.i(BLEConnector.TAG, "All bytes in JBUS config zero!");
            return;
        }


        // Only bit 0 of byte 6 changes, e.g. 0x02 becomes 0x03; the other bytes are written back
        // as they were read.
        if ((data[6] & 1) == 0) {
            Logger.i(BLEConnector.TAG, "JBUS History:Disable trying to set it to Enable");
            data[6] |= 1;

            // Write the config back with history enabled
            BluetoothGattCharacteristic jbusCharac = service.getCharacteristic(uuid);
            jbusCharac.setValue(data);

            wrote = true;
            connector.mBluetoothGatt.writeCharacteristic(jbusCharac);

            return;
        }

        Logger.i(BLEConnector.TAG, "JBUS History:Enable");
        lastRead = System.currentTimeMillis();
        hasValue = true;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt , BluetoothGattCharacteristic charac, int status)
    {
        super.onCharacteristicWrite(gatt, charac, status);

        Logger.i(BLEConnector.TAG, "Set Jbus Config response:" + status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A failed write leaves hasValue and lastRead unchanged.
            lastRead = System.currentTimeMillis();
            hasValue = true;
        }
    }

    @Override
    protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic charac) {
        return null;
    }
}

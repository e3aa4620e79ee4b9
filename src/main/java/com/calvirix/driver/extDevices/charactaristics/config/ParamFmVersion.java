/*
 * Fetches the unit's firmware version string from one GATT characteristic of the given service and
 * passes it to the connector through setBleFw. The constructor sets the inherited Param fields as
 * read-only, no notifications, read once.
 */
package com.calvirix.driver.extDevices.charactaristics.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.Utils;

import java.util.UUID;

public class ParamFmVersion  extends Param {


    public ParamFmVersion(BluetoothGattService service) {
        super(service);

        order=3;
        uuid = UUID.fromString("00000102-86d6-11e5-af63-feff819cdc9f");
        name="FM VERSION";
        once=true;
        skipOnSpeedMode = true;
        isWritable=false;
        isNotification=false;
    }
    //Fetching Values
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic charac, int status) {
        super.onCharacteristicRead(gatt, charac, status);

        String  fwVersion = charac.getStringValue(0);
        // hasValue is set only for a non-empty string, so an empty read leaves the param without a
        // value.
        if (!Utils.isNullOrEmpty(fwVersion)) {
            hasValue = true;
            connector.setBleFw(fwVersion);
            Logger.i(context, BLEConnector.TAG, "FM Version:" + fwVersion);
        }

    }

    @Override
    protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic charac) {
        // No value object is built; the version reaches the connector instead.
        return null;
    }
}

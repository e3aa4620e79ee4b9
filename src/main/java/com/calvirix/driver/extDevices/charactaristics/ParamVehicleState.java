/*
 * Tracks the vehicle state from change notifications carrying one unsigned byte. The value 255 is
 * ignored. Any other value is stored in the shared JBusValues, and a device-changes broadcast is
 * sent first when it differs from the stored state. Read results get only the base bookkeeping.
 */
package com.calvirix.driver.extDevices.charactaristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.utils.Logger;

import java.util.UUID;

public class ParamVehicleState extends Param {

	public ParamVehicleState(BluetoothGattService service) {
		super(service);
		uuid = UUID.fromString("00001a01-cb73-437d-8fad-842c16c7aa6f");
		name = "VEHICLE STATE";
		once = true;
		skipOnSpeedMode = false;
		isWritable = false;
		isNotification = true;
	}

	@Override
	protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic characteristic) {

		return null;
	}
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
		super.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		// Byte 0 is read as an unsigned 8-bit value.
		int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		Logger.v(context, BLEConnector.TAG, "Vehicle state:" + state);
		// State 255 is neither stored nor broadcast.
		if (state != 255) {
			// The old state is compared before it is overwritten, so only real changes broadcast;
			// e.g. stored 1, incoming 2 broadcasts and then stores 2, and a second 2 broadcasts
			// nothing.
			if (UnitConnectorBase.mJBusValues.getVehicleState() != state) {
				context.sendBroadcast(new Intent("com.calvirix.driverlink.action.devicechanges"));
			}
			mJBusValues.setVehicleState(state);
		}

	}

}

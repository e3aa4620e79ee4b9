/*
 * Reads the vehicle identification string, stores it in the shared JBusValues, and marks hasValue
 * only when the VIN extracted from it passes validation. The one VIN matched below only produces a
 * log line. Order 4 places this param after developer mode.
 */
package com.calvirix.driver.extDevices.charactaristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.Utils;
import com.calvirix.driver.utils.VIN;

import java.util.UUID;

public class ParamVehicleId extends Param {

	public ParamVehicleId(BluetoothGattService service) {
		super(service);
		order = 4;
		uuid = UUID.fromString("00001b01-cb73-437d-8fad-842c16c7aa6f");
		name = "VEHICLE ID";
		once = true;
		skipOnSpeedMode = true;
		isWritable = false;
		isNotification = false;
	}

	@Override
	protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic characteristic) {

		return null;
	}

	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// The whole value is decoded as a string starting at offset 0.
			String vehicleId = characteristic.getStringValue(0);
			Logger.i(BLEConnector.TAG, "Vehicle Id:" + vehicleId);
			if (vehicleId != null && vehicleId.length() > 0) {
				// Storing the id and checking its VIN run under the shared JBusValues monitor, the
				// same lock other code synchronizing on it holds.
				synchronized (UnitConnectorBase.mJBusValues) {
					UnitConnectorBase.mJBusValues.setVehicleID(vehicleId);
					String vin = Utils.extractVIN(vehicleId);

					// The match ignores case; this VIN is only logged and hasValue stays false, so
					// the param is not marked done.
					if (vin.equalsIgnoreCase("4V5RC9DG0CN560960")) {
						//test vin
						Logger.i(BLEConnector.TAG, "Filter developer mode vin " + vin);
					} else if (VIN.isValid(vin).status == 0) {
						// Only a validation status of 0 marks the value done; any other status
						// leaves hasValue false.
						hasValue = true;
					}
				}
			}

		}
	}


}

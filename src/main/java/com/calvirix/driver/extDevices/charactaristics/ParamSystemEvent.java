/*
 * Handles a writable system-event characteristic whose read value carries two little-endian 16-bit
 * fields at offsets 2 and 4. When the first is nonzero and the second is zero, the first is
 * written back through BLEConnector.writeShortAt and wrote is set. When both are nonzero, or the
 * value is shorter than six bytes, the param is marked as having its value. Change notifications
 * are decoded only when they are two bytes long.
 */
package com.calvirix.driver.extDevices.charactaristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;

import java.util.UUID;

public class ParamSystemEvent extends Param {

	public ParamSystemEvent(BluetoothGattService service) {
		super(service);
		uuid = UUID.fromString("00001b03-cb73-437d-8fad-842c16c7aa6f");
		name = "SYSTEM EVENT";
		once = true;
		skipOnSpeedMode = false;
		isWritable = true;
		isNotification = false;
	}

	@Override
	protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic characteristic) {

		return null;
	}

	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Values shorter than six bytes cannot hold both fields, so they count as done without
			// parsing.
			if (characteristic.getValue().length < 6) {
				hasValue = true;
				return;
			}
			final int firstShort = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
			final int secondShort = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
			// A first field of 0 leaves both hasValue and wrote unchanged.
			if (firstShort > 0) {
				if (secondShort == 0) {
					// wrote marks the write as issued; the base read handler clears it on the next
					// read result.
					wrote = true;
					// A throwaway subclass instance runs f(); it captures firstShort and the read
					// characteristic, and writes through the characteristic of the same UUID taken
					// from the service.
					new ParamSystemEvent(service) {
						void f() {

							final BluetoothGattCharacteristic chars = service.getCharacteristic(uuid);
							byte[] value = characteristic.getValue();
							BLEConnector.writeShortAt(firstShort, value, new BLEConnector.BufferSender() {
								@Override
								public void send(byte[] value) {

									// The sender callback puts the prepared bytes on the
									// characteristic and writes them over the connector's GATT
									// connection.
									chars.setValue(value);
									connector.mBluetoothGatt.writeCharacteristic(chars);
								}
							}, 4, 5);
						}
					}.f();
				} else hasValue = true;
			}
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		if (characteristic.getValue().length == 2) {
			// Two-byte notifications are read as a signed 16-bit value from offset 0.
			int firstShort = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0);


		}
	}
}

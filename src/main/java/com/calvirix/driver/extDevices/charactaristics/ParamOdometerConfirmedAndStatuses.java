/*
 * Decodes a characteristic that reports the source address and bus the odometer was confirmed on,
 * plus an optional bus-detection status word and a GPS status byte, and logs them as readable
 * text. Parsing and formatting are static, so they can be used without an instance. hasValue
 * becomes true as soon as parsing yields a value, whatever fields it holds.
 */
package com.calvirix.driver.extDevices.charactaristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.utils.Logger;

import java.util.UUID;

public class ParamOdometerConfirmedAndStatuses extends Param {

	public ParamOdometerConfirmedAndStatuses(BluetoothGattService service) {
		super(service);
		uuid = UUID.fromString("00000106-86d6-11e5-af63-feff819cdc9f");
		name = "ODOMETER SOURCES";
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
		// Parsing runs whatever the read status; it only needs the value to hold at least two
		// bytes.
		JbusDetectedStatusValue value = getOdometerFilterCharacteristicValue(characteristic);
		if (value != null) {

			hasValue = true;
			Logger.i(context, BLEConnector.TAG, name + ":" + formatOdometerFilterValue(value));
		}
	}

	public static JbusDetectedStatusValue getOdometerFilterCharacteristicValue(BluetoothGattCharacteristic characteristic) {
		int odometerBus;
		int odometerSA;
		int status = 0xFFFF;
		int gpsstatus = -1;
		// Fewer than two bytes, or no value, yields null, so hasValue stays false.
		if (characteristic.getValue() == null || characteristic.getValue().length < 2)
			return null;
		// Byte 1 is the bus as a signed byte and byte 0 is the source address as an unsigned byte.
		odometerBus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 1);
		odometerSA = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		// Shorter values keep status 0xFFFF, which the formatter treats as absent, and gpsstatus
		// -1, shown as unsupported by firmware.
		if (characteristic.getValue().length >= 4)
			status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
		if (characteristic.getValue().length >= 5)
			gpsstatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
		return new JbusDetectedStatusValue(odometerBus, odometerSA, status, gpsstatus);

	}

	public static String formatOdometerFilterValue(JbusDetectedStatusValue value) {
		String outStr;
		// Source address 0xFF means no confirmed odometer; otherwise the address is printed in
		// decimal.
		if (value.odometerSA == 0xFF) {
			outStr = "Odometer not confirmed";
		} else {
			outStr = "Odometer confirmed: Source address " + value.odometerSA;
			// Bus 0 adds J1708 and bus 1 adds J1939; any other bus value adds no suffix.
			switch (value.odometerBus) {
				case 0:
					outStr += " (J1708)";
					break;
				case 1:
					outStr += " (J1939)";
					break;
			}
		}
		outStr += "\r\n";
		// The whole status section, including GPS, is skipped when the status word is absent.
		if (value.status != 0xFFFF) {
			outStr += ("STATUS=" + value.status + ":");
			outStr += ("\r\n");
			outStr += "* J1939 ";
			// Bit 0 flags J1939, bits 1-2 give the bit rate and bits 3-4 the ACK mode; e.g. 0x0B
			// gives bit 0 = 1, (0x0B>>1)&3 = 1 for 250K and (0x0B>>3)&3 = 1 for ACK not required.
			if ((value.status & (0x1 << 0)) == 1) {
				outStr += "detected (";
				switch ((value.status >> 1) & 0x3) {
					case 1:
						outStr += "BR=250K,";
						break;
					case 2:
						outStr += "BR=500K,";
						break;
				}
				switch ((value.status >> 3) & 0x3) {
					case 1:
						outStr += "ACK not required";
						break;
					case 2:
						outStr += "ACK required ";
						break;
				}
				outStr += ") ";
			} else {
				outStr += "not detected;";
			}
			outStr += ("\r\n");
			outStr += "* J1708 ";
			// Bit 5 (0x20) flags J1708.
			if ((value.status & (0x1 << 5)) == 0x20) {
				outStr += "detected ";
			} else {
				outStr += "not detected ";
			}
			// Bit 6 gates the OBDII line; bits 7-9 choose the protocol, and codes 6 and 7 add no
			// text and leave proto false.
			if (((value.status) & (0x1 << 6)) > 0) {
				outStr += ("\r\n");
				outStr += "* OBDII ";
				boolean proto = false;
				switch ((value.status >> 7) & 0x7) {
					case 0:
						outStr += "not detected ";
						break;
					case 1:
						outStr += "CAN 11/500 detected ";
						proto = true;
						break;
					case 2:
						outStr += "CAN 29/500 detected ";
						proto = true;
						break;
					case 3:
						outStr += "CAN 11/250 detected ";
						proto = true;
						break;
					case 4:
						outStr += "CAN 29/250 detected ";
						proto = true;
						break;
					case 5:
						outStr += "K-Line detected ";
						proto = true;
						break;
				}
				if (proto) {
					// 0x4 << 8 is 0x400, bit 10; when it is set a detected protocol is reported as
					// paused, otherwise as running.
					outStr += ((value.status & (0x4 << 8)) > 0) ? "paused " : "running ";
				}
			}
			outStr += ("\r\n");
			outStr += ("GPS:");
			// -1, 0 and 0x10 are whole-byte special cases; any other byte is split into bit 5
			// (source), bits 0-1 (validity) and bits 2-3 (mode). E.g. 0x26 gives "External, valid,
			// normal mode".
			switch (value.gpsstatus) {
				case -1:
					outStr += ("unsupported by firmware ");
					break;
				case 0:
					outStr += ("unsupported by hardware ");
					break;
				case 0x10:
					outStr += ("service disabled by configuration ");
					break;
				default:
					outStr += ((value.gpsstatus & 0x20) == 0) ? "Internal" : "External";
					switch (value.gpsstatus & 0x3) {
						case 1:
							outStr += ", invalid";
							break;
						case 2:
							outStr += ", valid";
							break;
						case 3:
							outStr += ",no data";
							break;
					}
					switch (value.gpsstatus & (0x3 << 2)) {
						case 0x4:
							outStr += ", normal mode";
							break;
						case 0x8:
							outStr += ", power saving mode";
							break;
					}
			}
		}

		return outStr;
	}


	public static class JbusDetectedStatusValue {
		public final int odometerBus;
		public final int odometerSA;
		public final int status;
		public final int gpsstatus; // & 0x3 - gps status: 01-invalid,02-valid,03-no data & 0x20 - 0-internal 1-external  & 0x4 - 1-normal mode, 0x8-power saving mode

		public JbusDetectedStatusValue(int odometerBus, int odometerSA, int status, int gpsstatus) {
			this.odometerBus = odometerBus;
			this.odometerSA = odometerSA;
			this.status = status;
			this.gpsstatus = gpsstatus;
		}
	}
}

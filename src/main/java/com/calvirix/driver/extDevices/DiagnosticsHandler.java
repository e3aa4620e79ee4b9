/*
 * Decodes trouble-code records from a Bluetooth GATT characteristic and queues those flagged new
 * in a static list. setDiagnostics fills the queue, hasNewDiagnostics reports whether it holds
 * anything, and getDiagnosticsString drains it into a JSON array. All three synchronize on the
 * class, so a read and clear cannot interleave with an add.
 */
package com.calvirix.driver.extDevices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.calvirix.driver.utils.JsonUtils;

import java.util.ArrayList;

public class DiagnosticsHandler {

	static ArrayList<Diagnostic> list = new ArrayList<>();

	synchronized public static void setDiagnostics(BluetoothGattCharacteristic characteristic) {
		// Each record is five bytes and trailing bytes short of a full record are ignored, so 12
		// bytes give two records.
		int size = characteristic.getValue().length / 5;
		for(int i = 0; i < size; ++i) {
			Diagnostic diagnostic = new Diagnostic(characteristic, i);
			if (diagnostic.isNew) {
				Log.i("DIAGNOSTIC", diagnostic.toString());
				list.add(diagnostic);
			}
		}

	}

	synchronized public static boolean hasNewDiagnostics() {
		return list.size() > 0;
	}

	synchronized public static String getDiagnosticsString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (Diagnostic diagnostic : list) {
			if (sb.length() > 1) {
				sb.append(",");
			}
			sb.append(diagnostic.toString());
		}
		sb.append("]");
		// Clearing after rendering means each diagnostic is returned by one call only.
		list.clear();
		return sb.toString();
	}

	static public class Diagnostic {
		public int dtc;
		public boolean isActive;
		public int codeType;
		public int fMIValue;
		public int sourceAddress;
		boolean isNew;

		public Diagnostic(BluetoothGattCharacteristic characteristic, int position) {
			int start = 5 * position;
			// The 32-bit read also covers byte 3, which the 0xFFFFFF mask keeps out of the code;
			// for example 0x00812345 sets isActive and leaves dtc 0x012345.
			int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, start);
			this.dtc = value & 0xFFFFFF;
			if ((value & 0x800000) > 0) {
				this.isActive = true;
				this.dtc = value & 0x7FFFFF;
			}
			value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, start + 3);
			// Bit 7 marks a new record, bits 5-6 give codeType and bits 0-4 the FMI; 0xA3 gives
			// isNew, codeType 1, fMIValue 3.
			if ((value & 0x80) > 0) {
				this.isNew = true;
			}
			this.codeType = (value >> 5) & 0x3;
			this.fMIValue = value & 0x1F;
			this.sourceAddress = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4 + start);
		}

		@Override
		public String toString() {
			return JsonUtils.toJson(this);
		}
	}
}

/*
 * Decodes a diagnostic-codes characteristic made of 5-byte records into trouble codes, then hands
 * them on in two ways. onCharacteristicRead builds a fresh Values, and parseCharacteristicValue
 * appends one Value per whole record. setJBusValues then copies only the codes flagged as updated
 * into the shared JBusValues and asks the connector to send them. setDiagnosticManager passes only
 * the active codes to the DiagnosticManager singleton. Values must be assigned before parsing,
 * because parsing appends to its list.
 */
package com.calvirix.driver.extDevices.charactaristics.jbusdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.R;
import com.calvirix.driver.extDevices.DiagnosticValue;
import com.calvirix.driver.extDevices.JBusValues;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.extDevices.diagnostics.DiagnosticItem;
import com.calvirix.driver.extDevices.diagnostics.DiagnosticManager;

import java.util.ArrayList;
import java.util.UUID;

public class ParamDiagnosticsInfo extends Param {

	/**
	 * Non-static inner class, so getPresentation can reach the outer context for the unknown-type
	 * string.
	 */
	class Value{
		public int ItemId;
		public boolean Active;
        private boolean UpdatedNow;
        private int FMIValue;
		private int CodeType;
		//for values sending to server:
		public int SourceAddress, DataChar, jbusType;
        /**
         * Builds text such as "SPN1234,FMI=3,CA=0(active,updated)" for code type 0; code type 3
         * gives only the unknown text plus the state suffix.
         */
        public String getPresentation(){
			String res;
			switch(CodeType){
				case 0:
					res = "SPN" + ItemId + ",FMI=" + FMIValue + ",CA=" + SourceAddress;
					break;
				case 1:
					res = "PID" + ItemId + ",FMI=" + FMIValue + ",MID=" + SourceAddress;
					break;
				case 2:
					res = "SID" + ItemId + ",FMI=" + FMIValue + ",MID=" + SourceAddress;
					break;
				default:
					res = context.getString(R.string.Unknown);
			}
			if(Active){
				if(UpdatedNow) res += "(active,updated)";
				else res+="(active)";
			}
			else{
				if(UpdatedNow) res += "(not active,updated)";
				else res+="(not active)";
			}
			return res;
        }

		// index is the number of the 5-byte record in the characteristic value
		public void setValue(BluetoothGattCharacteristic characteristic, int index){
			// Record index 2 starts at byte 10: bytes 10–12 hold the code and active flag, byte 13
			// the flag byte, and byte 14 the source address.
			int offset = index * 5;
			int recordInt = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,offset);
			// The 32-bit little-endian read spans bytes 0–3 of the record; the mask keeps bytes
			// 0–2, and bit 23 is the active flag, which is cleared from the id below.
			ItemId = recordInt & 0xFFFFFF;
			Active = false;
			if((recordInt & 0x800000) > 0){Active = true; ItemId = ItemId & 0x7FFFFF;}
			// FMI in bits 0-4, code type in bits 5-6, updated flag in bit 7
			recordInt = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,offset+3);
			FMIValue = recordInt;
			UpdatedNow = false;
			if((recordInt & 0x80) > 0)UpdatedNow = true;
			// Code type 3 matches no case, so jbusType keeps its initial 0.
			CodeType = (recordInt >> 5) & 0x3;
			switch(CodeType){
				case 0:
					jbusType = 3;
					break;
				case 1:
				case 2:
					jbusType = 2;
					break;
			}
			FMIValue = recordInt & 0x1F;
			// DataChar packs the FMI with 0x10 for SID codes and 0x40 for inactive ones; for
			// example, FMI 5, SID, not active gives 5|0x10|0x40 = 0x55.
			DataChar = FMIValue;
			if(CodeType == 2)
				DataChar|=0x10;
			if(!Active) DataChar |= 0x40;


			SourceAddress = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,offset+4);

		}
    }

	private Values values;

	public Values getValues() {
		return values;
	}

	public class Values extends CharacteristicValues{
		ArrayList<Value> values = new ArrayList<Value>();

        @Override
		public String getPresentation(){
			String res = values.size() + " codes ";
			for(int i = 0; i < values.size(); i++){
				if(i > 0) res+=";";
				res+="#" +(i+1) + ":" + values.get(i).getPresentation();
			}
	        return res;
        }

        @Override
        public void setJBusValues(JBusValues v){
        	// The list is replaced on every call, so only codes from this read that carry the
        	// updated bit reach the server; nothing is sent when none do.
        	v.diagnosticValues = new ArrayList<DiagnosticValue>();
			for(Value val : values){
				if(val.UpdatedNow){
					DiagnosticValue item = new DiagnosticValue();
					item.PidSid = val.ItemId;
					item.MidSa = val.SourceAddress;
					item.DataChar = val.DataChar;
					item.JBusType = val.jbusType;
					v.diagnosticValues.add(item);
				}
			}
			if(v.diagnosticValues.size() > 0){
				connector.sendDiagnostics();
			}
        }

		public void setDiagnosticManager(){
			ArrayList<DiagnosticItem> list = new ArrayList<>();
			for(Value val : values){
				// Inactive codes are left out of the manager's list.
				if (val.Active)
					list.add(new DiagnosticItem(val.SourceAddress, val.Active, val.FMIValue, val.ItemId, val.CodeType));
			}
			DiagnosticManager.instance().setList(list);
		}

    }

	public ParamDiagnosticsInfo(BluetoothGattService service){
		super(service);
		order = 0;
		uuid = UUID.fromString("00001b04-cb73-437d-8fad-842c16c7aa6f");
		name = "Diagnostic codes (1b04)";
		once = false;
		skipOnSpeedMode = true;
		isWritable = false;
		isNotification = false;
	}


	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		// On failure the previous values stay in place and neither consumer is called.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			// don't send unsuccessful reading
			return;
		}
		values = new Values();
		parseCharacteristicValue(characteristic);
		values.setJBusValues(mJBusValues);
		values.setDiagnosticManager();
	}

	protected void parseCharacteristicValue(BluetoothGattCharacteristic characteristic){
		// Integer division drops a trailing partial record; an empty value yields zero codes,
		// which still replaces the JBus diagnostics with an empty list.
		int size = characteristic.getValue().length / 5;
		for(int i = 0; i < size; i++){
			Value val = new Value();
			val.setValue(characteristic, i);
			values.values.add(val);
		}
	}

	@Override
	protected CharacteristicValues getCharacteristicValue(
			BluetoothGattCharacteristic characteristic) {
		return null;
	}

}

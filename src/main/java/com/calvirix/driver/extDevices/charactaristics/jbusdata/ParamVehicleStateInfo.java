/*
 * Decodes the vehicle-state characteristic into HTML-formatted text. Byte 0 is the state, and when
 * the value has at least 5 bytes, bytes 1–4 are a signed Unix time in seconds shown as when that
 * state began. A read must pass isValueRead with 1 before updateView runs; getCharacteristicValue
 * creates a fresh Values that parseCharacteristicValue then fills.
 */
package com.calvirix.driver.extDevices.charactaristics.jbusdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.R;
import com.calvirix.driver.extDevices.JBusValues;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;

import java.util.Date;
import java.util.UUID;

public class ParamVehicleStateInfo extends Param {

	private Values values;

	public Values getValues() {
		return values;
	}

	public class Values extends CharacteristicValues{
		public int state;
		public int tUtcTime;
		
        @Override
        public String getPresentation(){
			String s;
			switch(state){
				case 0: s = "<b>State = </b>Engine " + context.getString(R.string.Off); break;
				case 1: s = "<b>State = </b>Engine " + context.getString(R.string.On); break;
				case 2: s = "<b>State = </b>Moving "; break;
				case 3: s = "<b>State = </b>Stopped "; break;
				// States above 3 return at once, so no start time is appended.
				default: return "<b>State = </b>" + context.getString(R.string.Unknown);
			}
            // The -1 set when the time field is absent and a zero time both skip the suffix.
            if(tUtcTime > 0){
				// Multiplying by 1000L widens to long first; an int product would overflow for any
				// time past about 2.1 million seconds. Date prints in the default time zone.
				Date d = new Date(tUtcTime * 1000L);
				s = s + " (since " + d + ")";
            }
            return s;
        }
        @Override
        public void setJBusValues(JBusValues v){
        }
    }
	
	public ParamVehicleStateInfo(BluetoothGattService service){
		super(service);
		order = 0;
		uuid = UUID.fromString("00001a01-cb73-437d-8fad-842c16c7aa6f");
		name = "Vehicle State";
		once = false;
		skipOnSpeedMode = false;
		isWritable = false;
		isNotification = false;
	}


	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		if (!isValueRead(status, characteristic, 1))
			return;
		updateView(characteristic);
	}

    @Override
	protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic characteristic){
    	values = new Values();
    	parseCharacteristicValue(characteristic);
        values.setJBusValues(mJBusValues);
    	return values;
    }
    
	protected Values parseCharacteristicValue(BluetoothGattCharacteristic characteristic) {
		//retrieve values:
		Values values = this.values;
		values.state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
		// -1 stands for a missing time field, which the presentation treats as absent.
		values.tUtcTime = -1;
		if(characteristic.getValue().length >= 5){ //optional unix time field
			values.tUtcTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32,1);
		}
		return values;
	}

}

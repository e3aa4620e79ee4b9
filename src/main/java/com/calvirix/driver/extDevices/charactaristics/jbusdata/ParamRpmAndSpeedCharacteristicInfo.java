/*
 * Decodes the RPM and speed characteristic, with engine load, oil pressure and boost pressure in
 * longer values, into HTML-formatted text. A read must pass isValueRead with 4, the bytes always
 * parsed (rpm at 0–1, speed at 2–3), before updateView runs. getCharacteristicValue makes a new
 * Values, and parseCharacteristicValue fills it in place. Values of 7 or more bytes add load, oil
 * and boost at bytes 4–6. Values of 9 or more bytes add a hi-res RPM at bytes 7–8 that is used
 * instead of the one at byte 0.
 */
package com.calvirix.driver.extDevices.charactaristics.jbusdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.R;
import com.calvirix.driver.extDevices.JBusValues;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;

import java.util.Locale;
import java.util.UUID;

public class ParamRpmAndSpeedCharacteristicInfo extends Param {
	Values values;
	
	public CharacteristicValues getValues(){
		return values;
	}
	
	public class Values extends CharacteristicValues{
		public int rpm;
		public int Speed;
		int length;
		int EngineLoadValue;
		int EngineOilPressureValue;
		int BoostPressureValue;
		
        @Override
		public String getPresentation(){
	        String s = getRpmPresentation(rpm) + ";" + getSpeedPresentation(Speed);
	        
	        // The three extra fields stay 0 in shorter values, so they are shown only when they
	        // were read.
	        if(length >= 7){
	        	s+= ";" + getEngineLoadPresentation() + ";" + getEngineOilPressurePresentation() + ";" + getBoostPressurePresentation() + ";";
	        }
	        return s;
        }

		public String getRpmPresentation(int rpm){
			// rpm is held in quarter-rpm units, so 4000 displays as 1000.
			if(rpm == 0xFFFF) return "<b>RPM = </b>" + context.getString(R.string.Unknown);
			return "<b>RPM = </b>" + String.format("%.0f",  rpm * 0.25);
		}

		public String getSpeedPresentation(int speed){
	        if(speed == 0xFFFF) return "<br/><b>Speed = </b>" + context.getString(R.string.Unknown);
			boolean metricUsed = !Locale.getDefault().getCountry().equals("US");
			if(metricUsed){
				// Speed is in 1/256 km/h, so 25600 gives 100.0 km/h, or 62.1 mph on the US branch.
				return "<br/><b>Speed = </b>" + String.format("%.1f km/h",  speed / 256.0f);
			}
			else{
				return "<br/><b>Speed = </b>" + String.format("%.1f mph",  (speed / 256.0) /1.609344);
			}
	    }
		
		public String getEngineLoadPresentation(){
	        // 0xFF in any of the three single-byte fields means unknown; load is shown as a raw
	        // percent.
	        if(EngineLoadValue == 0xFF) return "<br/><b>Load = </b>" + context.getString(R.string.Unknown);
			return "<br/><b>Load = </b>" + EngineLoadValue + "%";
	    }

		public String getEngineOilPressurePresentation(){
	        if(EngineOilPressureValue == 0xFF) return "<br/><b>Oil pressure = </b>" + context.getString(R.string.Unknown);
			// Oil pressure uses 4 kPa per unit, so raw 75 displays as 300kPa; boost uses 2 kPa per
			// unit, so 75 there gives 150kPa.
			return "<br/><b>Oil pressure = </b>" + EngineOilPressureValue*4 + "kPa";
	    }

		public String getBoostPressurePresentation(){
	        if(BoostPressureValue == 0xFF) return "<br/><b>Intake Manifold(boost) pressure = </b>" + context.getString(R.string.Unknown);
			return "<br/><b>Intake Manifold(boost) pressure = </b>" + BoostPressureValue*2 + "kPa";
	    }

        @Override
        public void setJBusValues(JBusValues v){
        }
    }
	
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		if (!isValueRead(status, characteristic, 4))
			return;
		updateView(characteristic);
	}
	
	//constructor
	public ParamRpmAndSpeedCharacteristicInfo(BluetoothGattService service){
		super(service);
		order = 0;
		uuid = UUID.fromString("00001a02-cb73-437d-8fad-842c16c7aa6f");
		name = "RPM,speed,load etc.";
		once = false;
		skipOnSpeedMode = false;
		isWritable = false;
		isNotification = false;
	}
	
	protected CharacteristicValues parseCharacteristicValue(BluetoothGattCharacteristic characteristic){
		//retrieve values:
		Values values = this.values;
		values.rpm = 0xFFFF;	//mark it was not updated now for 0xFFFF value
		values.length = characteristic.getValue().length;
		// An 8-byte value still takes the byte-0 field, since the hi-res one needs both bytes 7
		// and 8.
		if(characteristic.getValue().length >= 9){ //hi-res rpm at offset 7
			values.rpm = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,7);
		}
		else { //deduce regular if no hi-res available
			values.rpm = (int)characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,0);
			// Halving brings the regular field to the hi-res scale, so 8000 becomes 4000 and is
			// shown as 1000 rpm; 0xFFFF is kept unhalved so the presentation still reports it as
			// unknown.
			if(values.rpm != 0xFFFF) values.rpm/=2;
		}
		values.Speed = (int)characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,2);
		//load, oil pressure and boost pressure are present from 7 bytes on:
		if(characteristic.getValue().length >= 7){
			values.EngineLoadValue = (int)characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,4);
			values.EngineOilPressureValue = (int)characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,5);
			values.BoostPressureValue = (int)characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,6);
		}
		
		//returns reference, so no problem with handling it:
		return values;
	}

	@Override
	protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic characteristic){
		values = new Values();
		parseCharacteristicValue(characteristic);
		values.setJBusValues(mJBusValues);
		return values;
	}
}

/*
 * Decodes the odometer and engine-hours characteristic into HTML-formatted text. A read must pass
 * isValueRead with 6, the count of bytes always parsed, before updateView runs.
 * getCharacteristicValue creates a fresh Values, and parseCharacteristicValue fills that same
 * object. Bytes 0–3 hold distance, byte 4 the source address, byte 5 the bus type, and bytes 6–9
 * the engine runtime in seconds when the value is at least 10 bytes long.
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

public class ParamOdometerAndEngineHoursInfo extends Param {

	private Values values;

	public Values getValues() {
		return values;
	}

	public class Values extends CharacteristicValues{
		long distance;
		int source, busType;
		long totalRuntime;
		//length of characteristic value
		int length;
		
        @Override
		public String getPresentation(){
			String r = getOdometerPresentation(distance);
			switch(busType){
				case 0: r+="(Source:J1708 SA " + source + ")"; break;
				case 1: r+="(Source:J1939 SA " + source + ")"; break;
				case 2: r+="(Source:OBDII SA " + source + ")"; break;
				default: r+="(Source:" + context.getString(R.string.Unknown) + " SA " + source + ")";
			}
			// Runtime is shown only when it was read, so its default 0 from a short value never
			// appears.
			if(length >= 10){
				r += ";" + getEngineRunTimePresentation(totalRuntime) + ";";
			}
			return r;
        }
        @Override
        public void setJBusValues(JBusValues v){
        }
    }
	
	public ParamOdometerAndEngineHoursInfo(BluetoothGattService service){
		super(service);
		order = 0;
		uuid = UUID.fromString("00001a04-cb73-437d-8fad-842c16c7aa6f");
		name = "Odometer (filtered) and engine hours";
		once = false;
		skipOnSpeedMode = false;
		isWritable = false;
		isNotification = false;
	}


	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		if (!isValueRead(status, characteristic, 6))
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
    
	public String getOdometerPresentation(long distance){
        // 0xFFFFFFFF marks an unknown distance; it can match only because the parser widens the
        // reading to an unsigned long.
        if(distance == 0xFFFFFFFFL) return "<b>ODO = </b>" + context.getString(R.string.Unknown);
		// A default locale country of US gives miles and any other country gives kilometres;
		// String.format also follows the default locale, so the decimal separator may be a comma.
		boolean metricUsed = !Locale.getDefault().getCountry().equals("US");
		if(metricUsed){
			//0.005 km per unit
			return "<b>ODO = </b>" + String.format("%.1f km",  0.005 * distance);
		}
		else{
			// 200000 units give 1000.0 km, or 1000 / 1.609344 = 621.4 mi.
			return "<b>ODO = </b>" + String.format("%.1f mi",  0.005 * distance /1.609344);
		}
    }

	public String getEngineRunTimePresentation(long totalRuntime){
        if(totalRuntime == 0xFFFFFFFFL) return "<br/><b>Engine hours = </b>" + context.getString(R.string.Unknown);
        // 3725 seconds give 1 hour with 125 left over, so the text is "1h 2m 5s"; 3600 gives "1h
        // 0m" because zero seconds are left off.
        long hours = totalRuntime / 3600;
        long r = totalRuntime - hours * 3600;
        long mins = r / 60;
        long secs = r % 60;
        String res = "<br/><b>Engine hours = </b>" + hours + "h " + mins + "m";
        if(secs > 0) res+= " " + secs + "s";
        return res;
    }
	
	protected CharacteristicValues parseCharacteristicValue(BluetoothGattCharacteristic characteristic) {
		// Relies on getCharacteristicValue having assigned this.values first.
		Values values = this.values;
		values.length = characteristic.getValue().length;
		// getIntValue returns a signed int, so readings above 0x7FFFFFFF come back negative; the
		// mask restores the unsigned value, so -1 becomes 4294967295.
		values.distance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,0) & 0xFFFFFFFFL;
		values.source = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,4);
		values.busType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,5);
		if(characteristic.getValue().length >= 10){
			values.totalRuntime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,6) & 0xFFFFFFFFL;
		}
		
		//returns reference, so no problem with handling it:
		return values;
	}

}

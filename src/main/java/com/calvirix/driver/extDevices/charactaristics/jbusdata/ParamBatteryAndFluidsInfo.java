/*
 * Decodes a battery and fluids record read from one GATT characteristic. After isValueRead accepts
 * a read, updateView is handed the characteristic. getCharacteristicValue builds a fresh Values,
 * fills it from fixed byte offsets and copies voltage and coolant temperature into the inherited
 * mJBusValues. Values renders the fields as HTML with unit scaling, and records shorter than 11
 * bytes carry only voltage and current.
 */
package com.calvirix.driver.extDevices.charactaristics.jbusdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calvirix.driver.R;
import com.calvirix.driver.extDevices.JBusValues;
import com.calvirix.driver.extDevices.charactaristics.CharacteristicValues;
import com.calvirix.driver.extDevices.charactaristics.Param;

import java.util.UUID;

public class ParamBatteryAndFluidsInfo  extends Param{

    /**
     * These are raw fields as read. Scaling and the 0xFF/0xFFFF "unknown" markers are applied in
     * getPresentation, and in setJBusValues for the values sent.
     */
    public class Values extends CharacteristicValues{
        int VoltsValue;
        int AmperesValue;
        int CoolantTemperatureValue;
        int CoolantLevelValue;
        int OilTemperatureValue;
        int OilLevelValue;
        int TransmissionOilTemperatureValue;
        int TransmissionOilLevelValue;
        /**
         * Byte count of the raw value as parsed.
         */
        int length;

        @Override
        public String getPresentation() {

            // Voltage is 0.05 V per count, so 260 shows 13.0V; current is offset by 125, so 130
            // shows 5A and 100 shows -25A.
            String str = "<b>Voltage = </b>" +
                    (VoltsValue==0xFFFF? context.getString(R.string.Unknown) : String.format("%.1f", 0.05*VoltsValue) + "V")+

                    "; <br/><b>Net current = </b>" +
                    (AmperesValue==0xFF? context.getString(R.string.Unknown) : Integer.toString(AmperesValue-125) + "A");
            // Here values is the enclosing param's field, which holds the latest parsed record.
            if (values.length >=11){
                // Coolant temperature subtracts 40, so 130 shows 90C; levels are 0.4% per count,
                // so 250 shows 100.0%; oil and transmission temperatures are 1/32 K per count less
                // 273, so 11776 shows 95C.
                str += "; " + "<br/><b>Coolant: Temperature = </b>" +
                        (CoolantTemperatureValue==0xFF? context.getString(R.string.Unknown) : Integer.toString(CoolantTemperatureValue - 40) + "C")+
                        ", <b>Level = </b>" +
                        (CoolantLevelValue==0xFF? context.getString(R.string.Unknown) :  String.format("%.1f", 0.4*CoolantLevelValue) + "%")+
                        "; <br/><b>Oil: Temperature = </b>" +
                        (OilTemperatureValue==0xFFFF? context.getString(R.string.Unknown) :  String.format("%.0f", OilTemperatureValue/32.0-273) + "C" )+
                        ", <b>Level = </b>" +
                        (OilLevelValue==0xFF? context.getString(R.string.Unknown) :  String.format("%.1f",  0.4*OilLevelValue) + "%")+
                        "; <br/><b>Transmission: Temperature = </b>" +
                        (TransmissionOilTemperatureValue==0xFFFF? context.getString(R.string.Unknown) :  String.format("%.0f",  TransmissionOilTemperatureValue/32.0-273) + "C")+
                        ", <b>Level = </b>" +
                        (TransmissionOilLevelValue==0xFF? context.getString(R.string.Unknown) :  String.format("%.1f",  0.4*TransmissionOilLevelValue) + "%");
            }

            str += ";";

            return str;
        }

        @Override
        public void setJBusValues(JBusValues jbusValues){
            // Battery level gets the raw count, not volts. Engine temperature is converted to
            // Fahrenheit, so a coolant byte of 130 (90C) gives 194. An unknown marker gives -1.
            jbusValues.setBatteryLevel(VoltsValue == 0xFFFF ? -1 : VoltsValue);
            jbusValues.setEngineTemp(CoolantTemperatureValue == 0xFF ? -1 : 32+(CoolantTemperatureValue-40)*9/5);
        }


    }

    /**
     * Replaced on each getCharacteristicValue call and null before the first.
     */
    private Values values;

    public Values getValues(){
        return values;
    }



    public ParamBatteryAndFluidsInfo(BluetoothGattService s) {
        super( s);

        order=0;
        uuid = UUID.fromString("00001a07-cb73-437d-8fad-842c16c7aa6f");
        name="Battery and fluids info";
        once=false;
        skipOnSpeedMode = false;
        isWritable=false;
        isNotification=false;
    }


    //Fetching Values
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic charac, int status) {
        super.onCharacteristicRead(gatt, charac, status);
        // Returns early unless isValueRead accepts the status and value with the argument 3; the
        // short layout parsed below spans 3 bytes, with voltage at 0-1 and current at 2.
        if (!isValueRead(status, charac, 3))
            return;
        updateView(charac);
    }

    @Override
    protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic charac) {

        // A new object per read, so a Values returned earlier is not changed by later reads.
        values = new Values();
        parseCharacteristicValue(charac);
        values.setJBusValues(mJBusValues);
        return values;
    }

    // Getting individual values
    protected void parseCharacteristicValue(BluetoothGattCharacteristic charac) {

        values.length = charac.getValue().length;

       // Unsigned little-endian voltage count at bytes 0-1, current count at byte 2.
       values.VoltsValue = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
       values.AmperesValue = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);


        // Bytes 3 coolant temperature, 4 coolant level, 5-6 oil temperature, 7 oil level, 8-9
        // transmission temperature, 10 transmission level; shorter records leave these fields at
        // 0.
        if(charac.getValue().length >=11) {
            values.CoolantTemperatureValue = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
            values.CoolantLevelValue = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
            values.OilTemperatureValue = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
            values.OilLevelValue = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
            values.TransmissionOilTemperatureValue = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 8);
            values.TransmissionOilLevelValue= charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
        }


    }


}

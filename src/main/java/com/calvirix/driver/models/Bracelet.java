/*
 * Holds one bracelet reading (id, temperature, RSSI and battery) and sorts bracelets that are over
 * the temperature limit ahead of the rest. The limit flag is set from outside through
 * setIsAboveLimit, and compareTo orders by that flag alone.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.utils.PreferenceUtil;

public class Bracelet implements Comparable<Bracelet>{
    public String Id;
    public float Temp;
    public int Rssi;
    public String Name;
    public String tempUnit = "F";

    // 0 when above the limit, 1 otherwise, so bracelets above the limit sort first
    private int isAboveLimit;
    public int BatteryPercentage;

    public void setIsAboveLimit( boolean currentValue){
        isAboveLimit = currentValue ? 0 : 1;
    }

    /**
     * The int field starts at 0, so a bracelet reports above the limit until
     * setIsAboveLimit(false) is called.
     */
    public boolean isAboveLimit(){
        return isAboveLimit == 0;
    }

    /**
     * Temp is treated as Celsius: with unit C it is shown unchanged, otherwise it is converted to
     * Fahrenheit with two decimals, so 36.6 gives 97.88 followed by the unit string.
     */
    public String getTempPresentation() {
        if(tempUnit.equals( "C" )){
            return  Temp + PreferenceUtil.getTempUnitString();
        }else{
            ///Fahrenheit
            return  String.format( "%.2f%s",(9 * Temp/5 +32), PreferenceUtil.getTempUnitString() );
        }
    }

    public Bracelet(String id, float temp, int batteryPercentage, int rssi  ) {
        this.Id = id;
        this.Temp = temp;
        this.BatteryPercentage = batteryPercentage;
        Rssi = rssi;
    }

    @Override
    public int compareTo(Bracelet o) {
        return (this.isAboveLimit - o.isAboveLimit);
    }
}

/*
 * Decodes bracelet advertising data held as a lowercase hex string, two characters per byte.
 * getBlueFlag reads the two-byte marker at characters 22–25, and only the "0210" marker yields a
 * temperature or a battery value. The temperature comes from characters 14–17, byte-swapped and
 * passed through TemperatureUtil; the battery is the byte at characters 26–27.
 */
package com.calvirix.driver.bracelet;

import android.text.TextUtils;

import com.calvirix.driver.utils.TemperatureUtil;

public class BraceletUtils {
    /**
     * Convert bytes to hexadecimal characters
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < bytes.length; i ++) {
            // Masking with 0xFF and padding to two digits turn 0x0A into "0a", so the string is
            // always twice as long as the byte array.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            stringBuffer.append(hex);
        }

        return stringBuffer.toString();
    }

    public static String getBlueFlag(String blueToothFullHex){

        String headByte = "";

        if(TextUtils.isEmpty(blueToothFullHex)) {
            return blueToothFullHex;
        } else if (blueToothFullHex.length() < 64) {
            return blueToothFullHex;
        } else {
            headByte = blueToothFullHex.substring(22, 26);
        }

        if("0210".equals(headByte)){
            headByte = "0210";
        }else{
            headByte = null;
        }

        return headByte;
    }

    public static String getBlueTemp(String blueToothFullHex){
        return getBlueTempFloat(blueToothFullHex) + "";
    }

    public static float getBlueTempFloat(String blueToothFullHex){

        String temp = null;
        String flag = getBlueFlag(blueToothFullHex);

        if(flag == null){
            // Float.MIN_VALUE is the smallest positive float, not the most negative one, so code
            // comparing it with a limit sees a value just above zero.
            return Float.MIN_VALUE;
        }

        switch (flag){
            case "0210":
                String tempLowByteHex = blueToothFullHex.substring(14,16);
                // Characters 16–17 become the high byte and 14–15 the low byte, so "34" at 14 and
                // "0e" at 16 give "0e34".
                String tempStr = blueToothFullHex.substring(16,18) + tempLowByteHex; //Temperature

                float temperature = TemperatureUtil.getCompensateTemp(TemperatureUtil.getTemByHex(tempStr));

                temp = temperature + "";
                break;

            default:
                return Float.MIN_VALUE;
        }

        return Float.parseFloat(temp);
    }

    public static String getBlueBatteryString(String blueToothFullHex){
        String flag = getBlueFlag(blueToothFullHex);
        String temp = null;

        // Battery needs 70 characters (35 bytes), more than the 64 that getBlueFlag requires.
        if(TextUtils.isEmpty(blueToothFullHex) || blueToothFullHex.length() < 70){
            return null;
        }

        if(flag == null){
            return null;
        }

        switch (flag){
            case "0210":
                String batteryStr = blueToothFullHex.substring(26, 28);
                temp = batteryStr;
                break;

            default:
                break;
        }

        return temp;
    }

    public static int getBlueBattery(String blueToothFullHex) {
        String batStr = getBlueBatteryString(blueToothFullHex);
        // "5a" parses to 90; -1 means no battery byte was found.
        if( batStr != null && !batStr.isEmpty())
            return Integer.parseInt(batStr, 16);
        return -1;
    }

}

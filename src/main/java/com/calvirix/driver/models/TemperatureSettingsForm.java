/*
 * Groups per-sensor temperature settings items under a device id and a driver id.
 */
package com.calvirix.driver.models;

import java.util.ArrayList;
import java.util.List;

public class TemperatureSettingsForm {
    public String deviceId;
    public String driverId;
    public List<TemperatureSettingsItem> listOfTmeperature = new ArrayList<>();

    public static class TemperatureSettingsItem {
        public long MdtId;
        public String id;
        public String SensorType;
        public boolean HasLowLimit;
        public boolean HasHighLimit;
        public int LowLimit;
        public int HighLimit;
        public int AlertTimeout;
        public boolean EnableAlert;

        /**
         * The parameters put low before high for both the flags and the limits, with sensorType
         * and id first; callers must follow this order, not the field order.
         */
        public TemperatureSettingsItem(String sensorType, String id,  long mdtId, boolean hasLowLimit, boolean hasHighLimit, int lowLimit, int highLimit, int alertTimeout, boolean enableAlert) {
            SensorType = sensorType;
            this.id = id;
            MdtId = mdtId;
            HasHighLimit = hasHighLimit;
            HasLowLimit = hasLowLimit;
            LowLimit = lowLimit;
            HighLimit = highLimit;
            AlertTimeout = alertTimeout;
            EnableAlert = enableAlert;
        }


    }
}

/*
 * Per-sensor alarm settings (limits, alarm switch and timeout), with an equality check that covers
 * only the id and the alarm-relevant values.
 */
package com.calvirix.driver.models;

import java.text.SimpleDateFormat;

public class SensorSettings {
    private static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String id;
    public String name;
    public int tempHighLimit;
    public int tempLowLimit;
    public boolean disableAlarm;
    public int alertTimeout;
    public String sensorType;
    public boolean hasHeightLimit;
    public boolean hasLowLimit;
    public boolean isReadOnly;

    public SensorSettings() {

    }

    /**
     * name, sensorType, the has-limit flags and isReadOnly are ignored, so two objects that differ
     * only in those fields are equal; the helpers below let callers test one value at a time.
     */
    @Override
    public boolean equals(Object obj) {
        SensorSettings settings = (SensorSettings) obj;
        return this.id.equals(settings.id) &&
                isHighLimitEquals(settings) &&
                isLowLimitEquals(settings) &&
                isDisableAlarmEquals(settings) &&
                isTimeoutAlarmEquals(settings);
    }

    public boolean isHighLimitEquals(SensorSettings settings) {
        return tempHighLimit == settings.tempHighLimit;
    }

    public boolean isLowLimitEquals(SensorSettings settings) {
        return tempLowLimit == settings.tempLowLimit;
    }

    public boolean isDisableAlarmEquals(SensorSettings settings) {
        return disableAlarm == settings.disableAlarm;
    }

    public boolean isTimeoutAlarmEquals(SensorSettings settings) {
        return alertTimeout == settings.alertTimeout;
    }
}

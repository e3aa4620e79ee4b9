/*
 * Models a unit's list of sensor statuses, each Status holding one sensor's position, readings,
 * limits and alarm settings. Status.compareTo reads the stored sort preference on every
 * comparison, so sorting a status list follows whatever mode is saved at that moment. equals and
 * copy work together: a copy compares equal to its source because it carries over the id and the
 * four alarm settings that equals checks.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Unit {

    /**
     * Shared by every Status comparison; the pattern expects a space between date and time, which
     * is why compareTo replaces the T first.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public long mdtId = 0L;
    public ArrayList<Status> status = new ArrayList<>();

    /**
     * Inner (non-static) class, so each Status belongs to an enclosing Unit, and copy creates its
     * new instance against that same Unit.
     */
    public class Status implements Comparable<Status> {

        public String name;
        public String id;
        public String groupName;
        public String vehicle;
        public double latitude;
        public double longitude;
        public double temperature;
        public String temperatureString;
        public boolean hasHeightLimit;
        public boolean hasLowLimit;
        public String address;
        public String dateTime;
        public String dateTimeString;
        public String batteryVoltage;
        public String batteryVoltageColor;
        public String batteryVoltageString;
        public int a2d;
        public String a2dString;
        public InternalTagStatus internalStatus;
        public long mdtId;
        public boolean isConnected;
        public int tempLowLimit;
        public int tempHighLimit;
        public boolean disableAlarm;
        public int alertTimeout;
        public boolean isReadOnly;
        public String signalStrength;
        public String humidity;
        public String humidityString;
        public boolean hasTemperature;
        public Boolean humidityHasHighLimit, humidityHasLowLimit;
        public int humidityLowLimit, humidityHighLimit;
        public Boolean hasDoorMagnetState, doorMagnetState, hasBuzzer;
        public String sensorType;

        /**
         * Download selection flag, reachable only through the accessor pair below and not carried
         * into copies.
         */
        private boolean itemSelectForDownload;

        public boolean isItemSelectForDownload() {
            return itemSelectForDownload;
        }

        public void setItemSelectForDownload(boolean itemSelectForDownload) {
            this.itemSelectForDownload = itemSelectForDownload;
        }

        @Override
        public int compareTo(Status status) {
            try
            {
                // For LAST_UPDATE the other's date is compared against this one, giving newest
                // first: if this is later, the result is negative and this sorts ahead. Any other
                // preference orders by name in ascending string order.
                if (PreferenceUtil.getUnitsSortBy().equals(UnitsSortBy.LAST_UPDATE))
                {
                    // Swapping T for a space lets a date-T-time value match the space-separated
                    // pattern.
                    Date currentDate = dateFormat.parse(status.dateTime.replace("T", " "));
                    Date senderDate = dateFormat.parse(dateTime.replace("T", " "));
                    return currentDate.compareTo(senderDate);
                }
                return name.compareTo(status.name);
            }
            catch (Exception e)
            { }
            // Reached when an exception was swallowed, such as a null dateTime or name or text the
            // pattern can't parse, so the pair counts as equal.
            return 0;
        }

        public String getSensorType() {
            return sensorType;
        }

        @Override
        public boolean equals(Object obj) {

            // Equality uses only the id and the four limit and alarm checks below; readings,
            // position and names are ignored, so two snapshots of one sensor with unchanged
            // settings are equal. The argument is cast to Status.
            Status statusToCompare = (Status) obj;

            return id.equals(statusToCompare.id) && isHighLimitEquals(statusToCompare) && isLowLimitEquals(statusToCompare) && isDisableAlarmEquals(statusToCompare) && isTimeoutAlarmEquals(statusToCompare);
        }

        public boolean isHighLimitEquals(Status statusToCompare)
        {
            return tempHighLimit == statusToCompare.tempHighLimit;
        }

        public boolean isLowLimitEquals(Status statusToCompare)
        {
            return tempLowLimit == statusToCompare.tempLowLimit;
        }

        public boolean isDisableAlarmEquals(Status statusToCompare)
        {
            return disableAlarm == statusToCompare.disableAlarm;
        }

        public boolean isTimeoutAlarmEquals(Status statusToCompare)
        {
            return alertTimeout == statusToCompare.alertTimeout;
        }

        /**
         * Field-by-field copy; internalStatus is shared by reference, not duplicated.
         * batteryVoltageString, hasTemperature and the download selection are not assigned and
         * keep their defaults.
         */
        public Status copy() {
            Status status = new Status();
            status.sensorType = sensorType;
            status.id = id;
            status.tempLowLimit = tempLowLimit;
            status.tempHighLimit = tempHighLimit;
            status.disableAlarm = disableAlarm;
            status.alertTimeout = alertTimeout;
            status.name = name;
            status.groupName = groupName;
            status.vehicle = vehicle;
            status.mdtId = mdtId;
            status.isConnected = isConnected;
            status.latitude = latitude;
            status.longitude = longitude;
            status.address = address;
            status.dateTime = dateTime;
            status.dateTimeString = dateTimeString;
            status.temperature = temperature;
            status.a2d = a2d;
            status.a2dString = a2dString;
            status.temperatureString = temperatureString;
            status.hasHeightLimit = hasHeightLimit;
            status.hasLowLimit = hasLowLimit;
            status.batteryVoltage = batteryVoltage;
            status.batteryVoltageColor = batteryVoltageColor;
            status.internalStatus = internalStatus;
            status.isReadOnly = isReadOnly;
            status.signalStrength = signalStrength;

            status.humidity = humidity;
            status.humidityString = humidityString;
            status.humidityHasHighLimit = humidityHasHighLimit;
            status.humidityHasLowLimit = humidityHasLowLimit;
            status.humidityLowLimit = humidityLowLimit;
            status.humidityHighLimit = humidityHighLimit;
            status.hasDoorMagnetState = hasDoorMagnetState;
            status.doorMagnetState = doorMagnetState;
            status.hasBuzzer = hasBuzzer;

            return status;
        }

    }
}

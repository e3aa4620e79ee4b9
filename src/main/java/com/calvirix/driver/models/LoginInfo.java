/*
 * Flat holder for per-login settings: time zone, group number, app mode, API key, and the switches
 * and intervals for GPS, beacons, jbus, bracelets, temperature, routes and messaging.
 */
package com.calvirix.driver.models;

public class LoginInfo {
    public float timeZone;
    public int groupIdNumber;
    public int wliDriverAppMode;
    public String apiKey;
    public String timeZoneCode;
    public String timeZoneCodeOlson;

    public int beaconSendInterval;
    public int beaconDisconnectTimeout;
    public int beaconConnectTimeout;
    public String beaconProtocol;
    public boolean sendGpsOnStartStop;
    public int sendGpsOnCourseChangedDegree;
    public boolean enableGpsTracking;
    public boolean enableTemperatureBubble;
    public boolean rollOffTracking;
    public boolean enableJbusService;
    public boolean enableBeaconsService;
    public boolean enableBeaconsServiceForPiccolo;
    public boolean rfTagsEnable;
    public boolean rfTagTemperatureEnable;
    public boolean driverLinkEnableMap;
    public boolean smartGpsGrouping;
    public int smartGpsGroupingFilter;
    public int rollOffMoveTimeoutMin;
    public boolean temperatureEnable;
    public int jbusSendInterval;
    public boolean enableSchoolBus;
    public boolean enableScoreboard;
    public boolean enableBracelet;
    public int braceletSendInterval;
    public int braceletDisconnectTimeout;
    public double braceletTempClimit;
    public String tempUnit;
    public boolean reportChangeTemp;
    public int reportChangeTempValue;
    public boolean enableTempSettings;
    public int gpsSendDriveIntervalMin;
    public int gpsSendStopIntervalMin;
    public boolean allowDriverEmailTempReport;
    public int a2dMode;
    public boolean allowMessaging;
    public boolean enableRoute;
    public boolean enableRFIDReader;
    /**
     * Only these two fields have initial values, true and 2; every other field starts at false, 0
     * or null until it is assigned.
     */
    public boolean autoUploadRfTagTemperatureHistory = true;
    public int autoUploadRfTagTemperatureHistoryTimeoutMin = 2;
}

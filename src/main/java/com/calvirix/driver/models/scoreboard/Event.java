/*
 * One driving event as read from scoreboard data: when and where it happened, which vehicle and
 * driver, its type and value, plus camera, media and location details. Only date, group, unit id,
 * vehicle, driver, type and value have getters; the other fields have no accessor in this class.
 */
package com.calvirix.driver.models.scoreboard;

public class Event {
    private long accelerationReportTime;
    /**
     * Compared as a plain string by Data.getLatestEvent when picking the latest event.
     */
    private String dateTime;
    private String groupName;
    private long mdtId;
    private String driver;
    /**
     * Holds the event id as text; Score.getEventNameByType matches it against String.valueOf of a
     * summary's numeric id, e.g. "5" for EventId 5.
     */
    private String eventType;
    private int Value;
    private String timezone;
    private String CameraLabel;
    private String CameraIndex;
    private String CameraHidden;

    private String vehicle;
    private boolean hasCamera;
    private boolean isReviewedByDriver;

    private String note;
    private String PhotoUrl;
    private String DownUrl;
    private String DriverId;
    private String Duration;
    private String status;
    private String LocalUrl;
    private String LocalURLStatus;

    private double latitude;
    private double longitude;
    private double latitudeEnd;
    private double longitudeEnd;
    private String address;

    private String addressEnd;
    private String utc_time;
    private String speed;
    private String course;
    private String tag;
    private int speedLimit;
    private boolean isImportent;

    public String getDateTime() {
        return dateTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getMdtId() {
        return mdtId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getDriver() {
        return driver;
    }

    public String getEventType() {
        return eventType;
    }

    public int getValue() {
        return Value;
    }

}

package com.calvirix.driver.models;

/**
 * A driver-behaviour event awaiting the driver's review, as the DriverBehaviorForReview list
 * gives it. Colours are "#RRGGBB"; TimeStampLocal is ISO with a "T".
 */
public class DriverBehaviorEvent {
    private long MdtId;
    private String EventTypeLabel;
    private String EventTextColor;
    private String StatusLabel;
    private String StatusTextColor;
    private String TimeStampLocal;
    private String Address;
    private String Note;

    public String getEventTypeLabel() {
        return EventTypeLabel;
    }

    public String getEventTextColor() {
        return EventTextColor;
    }

    public String getStatusLabel() {
        return StatusLabel;
    }

    public String getStatusTextColor() {
        return StatusTextColor;
    }

    public String getTimeStampLocal() {
        return TimeStampLocal;
    }

    public String getAddress() {
        return Address;
    }

    public String getNote() {
        return Note;
    }

    public long getMdtId() {
        return MdtId;
    }
}

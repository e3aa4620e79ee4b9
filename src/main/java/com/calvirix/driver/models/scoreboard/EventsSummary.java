/*
 * Count for one event id with its display name; Score finds names here by the id's text form.
 */
package com.calvirix.driver.models.scoreboard;

public class EventsSummary {
    private int EventId;
    private int Count;
    private String EventName;

    public int getEventId() {
        return EventId;
    }

    public String getEventName() {
        return EventName;
    }

    public int getCount() {
        return Count;
    }


}

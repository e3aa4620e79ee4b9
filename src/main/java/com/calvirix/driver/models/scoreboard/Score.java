/*
 * One period's score, with its events and the per-event summaries used to name event types.
 */
package com.calvirix.driver.models.scoreboard;

import java.util.List;

public class Score {
    private String StartDate;
    private String EndDate;
    private boolean IsDroveThisWeek;
    private double DroveDurationThisWeek;
    private int DroveDistanceThisWeek;
    private double Score;

    private List<Event> Events;
    private List<EventsSummary> EventsSummary;

    public List<Event> getEvents() {
        return Events;
    }

    public String getEventNameByType(String eventType) {
        // Returns the first summary whose numeric id, as text, equals eventType; null when none
        // matches.
        for (EventsSummary eventSummary : EventsSummary) {
            if (String.valueOf(eventSummary.getEventId()).equals(eventType)) {
                return eventSummary.getEventName();
            }
        }
        return null;
    }

}

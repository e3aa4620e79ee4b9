/*
 * Scoreboard entry for one group or driver, holding per-period scores whose events and summaries
 * are searched to find the latest event and to map an event type to its name.
 */
package com.calvirix.driver.models.scoreboard;

import java.util.List;

public class Data {

    private String GroupUsername;
    private double ScoreTotal;
    private double DroveDurationTotal;
    private int GroupId;
    private String Name;
    private String Id;
    private List<Score> Scores;

    private int DroveDistanceTotal;

    private List<EventsSummaryTotal> EventsSummaryTotal;

    public double getScoreTotal() {
        return ScoreTotal;
    }

    public Event getLatestEvent() {
        Event latestEvent = null;

        for (Score score : Scores) {
            for (Event event : score.getEvents()) {
                // dateTime values are compared as text, so this finds the latest only when all
                // share one fixed-width, largest-unit-first format; the result is null when no
                // score has events.
                if (latestEvent == null || event.getDateTime().compareTo(latestEvent.getDateTime()) > 0)
                    latestEvent = event;
            }
        }

        return latestEvent;
    }
    public String getEventNameByType(String eventType) {
        for (Score score : Scores) {
            for (Event event : score.getEvents()) {
                // The first score holding an event of this type supplies the name from its own
                // summaries, which may give null; "" means no event matched.
                if (event.getEventType().equals(eventType)) {
                    return score.getEventNameByType(eventType);
                }
            }
        }
        return "";
    }
}

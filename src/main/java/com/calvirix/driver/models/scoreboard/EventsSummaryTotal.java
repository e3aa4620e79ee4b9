/*
 * Total count per event id and name, held without accessors.
 */
package com.calvirix.driver.models.scoreboard;

public class EventsSummaryTotal {
    private int EventId;
    private int Count;
    private String EventName;
}

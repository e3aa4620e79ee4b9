/*
 * Int codes for Stop.Status: MISSED is -1 and the rest run from 0 to 6. Stop's predicates group
 * ARRIVED with ARRIVED_LATE and DEPARTURE with DEPARTURE_LATE.
 */
package com.calvirix.driver.models;

public class StopStatus {
    public static final int MISSED = -1;
    public static final int PLANNED = 0;
    public static final int ARRIVED = 1;
    public static final int DEPARTURE = 2;
    public static final int NEXT = 3;
    public static final int ARRIVED_LATE = 4;
    public static final int DEPARTURE_LATE = 5;
    public static final int DELAY = 6;
}

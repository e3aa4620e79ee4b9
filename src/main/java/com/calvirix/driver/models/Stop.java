/*
 * One route stop with its status, times, location and three lists of student names. The time
 * getters format the raw time strings through Utils and add the zone code only when a value is
 * present. The status predicates group the StopStatus codes, and delayToString turns an
 * hours:minutes delay into words.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.List;

public class Stop {
    public int Index;
    public int Status;
    public String Name;
    public String Notes;
    public String Address;
    public String PlannedArrivalTime;
    public String DepartureTime;
    public String ActualArrivalTime;
    public String DelayedTime;
    public List<String> assignedStudents;
    public List<String> pickedUpStudents;
    public List<String> droppedOffStudents;
    public int OrderSize;
    public double Latitude;
    public double Longitude;
    public String ETA;

    /**
     * When PlannedArrivalTime is null or empty, an empty string takes the place of the zone code;
     * the other three time getters follow the same rule.
     */
    public String getPlannedArrivalTime() {
        return String.format("%s %s", Utils.getRouteTimeString(PlannedArrivalTime), Utils.isNullOrEmpty(PlannedArrivalTime) ? "" : PreferenceUtil.getTimeZoneShortCode());
    }

    public String getDepartureTime() {
        return String.format("%s %s", Utils.getRouteTimeString(DepartureTime), Utils.isNullOrEmpty(DepartureTime) ? "" : PreferenceUtil.getTimeZoneShortCode());
    }

    public String getActualArrivalTime() {
        return String.format("%s %s", Utils.getRouteTimeString(ActualArrivalTime), Utils.isNullOrEmpty(ActualArrivalTime) ? "" : PreferenceUtil.getTimeZoneShortCode());
    }

    public String getETATime() {
        return String.format("%s %s", Utils.getRouteTimeString(ETA), Utils.isNullOrEmpty(ETA) ? "" : PreferenceUtil.getTimeZoneShortCode());
    }

    public boolean isFirst() {
        return Index == 0;
    }

    /**
     * Compares Index, not list position, with the Index of the route's last stop.
     */
    public boolean isLast(Route route) {
        return Index == route.getLastIndex();
    }

    /**
     * A delayed stop still counts as the next stop.
     */
    public boolean isNext() {
        return Status == StopStatus.NEXT || Status == StopStatus.DELAY;
    }

    public boolean isArrived() {
        return Status == StopStatus.ARRIVED || Status == StopStatus.ARRIVED_LATE;
    }

    public boolean isDeparted() {
        return  Status == StopStatus.DEPARTURE || Status == StopStatus.DEPARTURE_LATE;
    }

    public boolean isPlanned() {
        return Status == StopStatus.PLANNED;
    }

    public boolean isMissed() {
        return Status == StopStatus.MISSED;
    }

    /**
     * True for any of the three late statuses.
     */
    public boolean isHasDelay() {
        return Status == StopStatus.DELAY || Status == StopStatus.ARRIVED_LATE || Status == StopStatus.DEPARTURE_LATE;
    }

    /**
     * Reads the first two colon-separated parts as hours and minutes, so 1:30 gives 1 hrs and 30
     * mins, 1:00 gives 1 hrs, and 0:45 gives 45 mins. Fewer than two parts gives an empty string,
     * and non-numeric parts throw NumberFormatException.
     */
    public String delayToString() {
        if (Utils.isNullOrEmpty( DelayedTime )) return "";
        String[] times = DelayedTime.split( ":" );
        if (times.length < 2) return "";
        int hour = Integer.parseInt( times[0] );
        int minutes = Integer.parseInt( times[1] );
        if (hour > 0)
            return String.format( "%s hrs%s", hour, minutes > 0 ? String.format( " and %s mins", minutes ) : "" );
        return String.format( "%s mins", minutes );
    }
}

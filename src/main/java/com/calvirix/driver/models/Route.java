/*
 * One route with its status, start time and ordered stops. It builds display strings for its times
 * and student counts summed over all stops. The time strings reuse Utils.getRouteTimeString and
 * append the zone short code from PreferenceUtil.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.util.ArrayList;

public class Route {
    public String RouteName;
    public int Status;
    public String StartTime;
    public int Id;
    public int TotalDistance;
    public String DistanceUnit;
    public ArrayList<Stop> Stops;
    public long StartTimestamp;
    public String CompletedAt;

    /**
     * Gives "Today at " followed by the formatted time and zone code; getScheduledTime returns the
     * same text without the prefix.
     */
    public String getStartTime() {
        return String.format("Today at %s %s", Utils.getRouteTimeString(StartTime), PreferenceUtil.getTimeZoneShortCode());
    }

    public String getScheduledTime() {
        return String.format("%s %s", Utils.getRouteTimeString(StartTime), PreferenceUtil.getTimeZoneShortCode());
    }

    public String getCompletedTime() {
        return String.format("%s %s", Utils.getRouteTimeString(CompletedAt), PreferenceUtil.getTimeZoneShortCode());
    }



    /**
     * Stops whose assigned list is null are skipped.
     */
    public int getStudentAssignedCount(){
        int count = 0;
        for (Stop stop : Stops) {
            if (stop.assignedStudents == null)
                continue;
            count += stop.assignedStudents.size();
        }
        return count;
    }

    /**
     * Null lists are skipped, and any exception ends the loop and returns whatever was counted so
     * far, so a null Stops gives 0.
     */
    public int getStudentPickedUpCount(){
        int count = 0;
        try {
            for (Stop stop : Stops) {
                if (stop.pickedUpStudents == null)
                    continue;
                count += stop.pickedUpStudents.size();
            }
        } catch (Exception ignored) {}
        return count;
    }
    /**
     * Sums picked-up minus dropped-off for each stop, so 3 and 0 at one stop plus 0 and 2 at the
     * next gives 1; every stop needs both lists non-null.
     */
    public int getStudentOnTheBusCount(){
        int count = 0;
        for (Stop stop : Stops) {
            count = count +  stop.pickedUpStudents.size() - stop.droppedOffStudents.size();
        }
        return count;
    }

    /**
     * Values stored in Status; Routes.sort orders routes by them in ascending order.
     */
    public static class RouteStatus {
        public static final int InProgress = 0;
        public static final int Scheduled = 1;
        public static final int Complete = 2;
        public static final int Missed = 3;
    }

    /**
     * Reads the last element's Index rather than the list size; an empty Stops list throws
     * IndexOutOfBoundsException.
     */
    public int getLastIndex() {
        return Stops.get(Stops.size() - 1).Index;
    }
}

/*
 * Container for a list of report entries, each one a reading at an address and time with its
 * limits, A2D value and status flags.
 */
package com.calvirix.driver.models;

import com.calvirix.driver.utils.PreferenceUtil;

import java.util.ArrayList;

public class Report {
    public ArrayList<ReportEntry> reportEntries = new ArrayList<>();

    /**
     * This is an inner, non-static class, so each entry has to be created through an enclosing
     * Report instance.
     */
    public class ReportEntry {
        public String address;
        public String dateTime;
        public double temperature;
        public double highLimit;
        public double lowLimit;
        public int tempHighLimit;
        public int tempLowLimit;
        public int a_to_d;
        public String a2dString;
        public String color;

        public boolean isConnect;
        public boolean isScheduled;

        /**
         * In Temperature app mode the int tempHighLimit is returned, widened to double; in any
         * other mode the double highLimit is returned.
         */
        public double getHighLimit() {
            if (PreferenceUtil.getAppMode() == AppMode.Temperature) {
                return tempHighLimit;
            } else {
                return highLimit;
            }
        }

        /**
         * Uses the same mode switch as getHighLimit, choosing between tempLowLimit and lowLimit.
         */
        public double getLowLimit() {
            if (PreferenceUtil.getAppMode() == AppMode.Temperature) {
                return tempLowLimit;
            } else {
                return lowLimit;
            }
        }
    }
}

/*
 * Int constants for the app's operating mode; Report.ReportEntry compares
 * PreferenceUtil.getAppMode() against Temperature.
 */
package com.calvirix.driver.models;

public class AppMode {
    public static final int GpsTrackingOnly = 0;
    public static final int Temperature = 1;
    public static final int RFTagConnection = 2;
    public static final int Bracelet = 3;
}

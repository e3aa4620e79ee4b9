/*
 * Holds one timed temperature sample with its formatted time string and address; toString prints
 * all four fields.
 */
package com.calvirix.driver.models;

public class GraphItem {
    public long time;
    public String timeString;
    public String address;
    public float temp;

    @Override
    public String toString() {
        return "GraphItem{" +
                "time=" + time +
                ", timeString='" + timeString + '\'' +
                ", address='" + address + '\'' +
                ", temp=" + temp +
                '}';
    }
}

package com.calvirix.driver.extDevices.db;

/**
 * One row of jbusTable: data is a JSON array of JBusInfoForms, date the key it is deleted by.
 */
public class JBusEntry {
    public String groupId;
    public String driverId;
    public long date;
    public String data;
}

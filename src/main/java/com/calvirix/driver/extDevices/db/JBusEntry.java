// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.extDevices.db;

public class JBusEntry {
    public String groupId;
    public String driverId;
    public long date;
    public String data;
}

// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.models;

public class DriverBehaviorEvent {
    public String getEventTypeLabel() { return null; }
    public String getEventTextColor() { return null; }
    public String getStatusLabel() { return null; }
    public String getStatusTextColor() { return null; }
    public String getTimeStampLocal() { return null; }
    public String getAddress() { return null; }
    public String getNote() { return null; }
    public long getMdtId() { return 0; }
}

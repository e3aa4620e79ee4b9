// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.extDevices.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JBusDatabaseHandler {
    public JBusDatabaseHandler(Context context) {
    }

    public void addEntry(JBusEntry entry) {
    }

    public List<JBusEntry> getAllEntries(String driverId) {
        return new ArrayList<>();
    }

    public void deleteEntryDriver(String driverId, long date) {
    }
}

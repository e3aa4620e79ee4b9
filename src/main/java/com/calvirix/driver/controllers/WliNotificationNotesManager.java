// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.controllers;

import android.content.Context;

import com.calvirix.driver.models.WliNotification;

import java.util.HashMap;
import java.util.Map;

public class WliNotificationNotesManager {
    public Map<Integer, WliNotification> notifications = new HashMap<>();

    public static WliNotificationNotesManager instance(Context context, String authToken) {
        return new WliNotificationNotesManager();
    }

    public void add(WliNotification notification) {
    }

    public void delete(int id) {
    }

    public void save() {
    }
}

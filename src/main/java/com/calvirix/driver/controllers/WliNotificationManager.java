// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.controllers;

import android.content.Context;

import com.calvirix.driver.models.WliNotification;

import java.util.ArrayList;

public class WliNotificationManager {
    public static WliNotificationManager instance(Context context, String authToken) {
        return new WliNotificationManager();
    }

    public void add(WliNotification notification) {
    }

    public void delete(int id) {
    }

    public void deleteAll() {
    }

    public ArrayList<WliNotification> getSortedList(long mdtId) {
        return new ArrayList<>();
    }

    public void save() {
    }
}

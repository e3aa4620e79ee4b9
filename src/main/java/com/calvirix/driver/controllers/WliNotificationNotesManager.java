package com.calvirix.driver.controllers;

import android.content.Context;

import com.calvirix.driver.models.WliNotification;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The driver's notes not yet sent to the server, by notification Id, one store per auth token,
 * kept as JSON in the app's files directory until WliDriverApplication.syncNotes has sent them.
 */
public class WliNotificationNotesManager {
    static WliNotificationNotesManager instance;

    /**
     * Read by the sync thread while the main thread removes what the server has taken.
     */
    public Map<Integer, WliNotification> notifications = new ConcurrentHashMap<>();

    final Context context;
    final String fileName;

    public static synchronized WliNotificationNotesManager instance(Context context, String authToken) {
        Context app = context.getApplicationContext();
        String fileName = "notes_" + authToken;
        if (instance == null || instance.context != app || !instance.fileName.equals(fileName))
            instance = new WliNotificationNotesManager(app, fileName);
        return instance;
    }

    WliNotificationNotesManager(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        String data = InternalStorageUtils.readFromFile(fileName);
        Map<Integer, WliNotification> saved = data == null ? null : JsonUtils.fromJson(data, new TypeToken<Map<Integer, WliNotification>>() {
        }.getType());
        if (saved != null)
            notifications.putAll(saved);
    }

    /**
     * n is a copy holding all of the notification's notes, so it replaces the one waiting.
     */
    public void add(WliNotification n) {
        notifications.put(n.Id, n);
        save();
    }

    public void delete(int id) {
        notifications.remove(id);
    }

    public synchronized void save() {
        InternalStorageUtils.writeToFile(fileName, JsonUtils.toJson(notifications));
    }
}

package com.calvirix.driver.controllers;

import android.content.Context;

import com.calvirix.driver.models.WliNotification;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The alerts pushed to this driver, one store per auth token, kept as JSON in the app's files
 * directory so they survive a restart. getSortedList hands out the stored objects themselves, so
 * a caller that changes one (a note added) calls save.
 */
public class WliNotificationManager {
    static WliNotificationManager instance;

    final Context context;
    final String fileName;
    ArrayList<WliNotification> notifications;

    /**
     * One instance while the token and the application stay the same; a new token opens its own
     * store.
     */
    public static synchronized WliNotificationManager instance(Context context, String authToken) {
        Context app = context.getApplicationContext();
        String fileName = "notifications_" + authToken;
        if (instance == null || instance.context != app || !instance.fileName.equals(fileName))
            instance = new WliNotificationManager(app, fileName);
        return instance;
    }

    WliNotificationManager(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        String data = InternalStorageUtils.readFromFile(fileName);
        notifications = data == null ? null : JsonUtils.fromJson(data, new TypeToken<ArrayList<WliNotification>>() {
        }.getType());
        if (notifications == null)
            notifications = new ArrayList<>();
    }

    /**
     * A notification with the same Id is replaced.
     */
    public synchronized void add(WliNotification notification) {
        remove(notification.Id);
        notifications.add(notification);
        save();
    }

    public synchronized void delete(int id) {
        remove(id);
        save();
    }

    public synchronized void deleteAll() {
        notifications.clear();
        save();
    }

    /**
     * The notifications of one vehicle, newest first.
     */
    public synchronized ArrayList<WliNotification> getSortedList(long mdtId) {
        ArrayList<WliNotification> list = new ArrayList<>();
        for (WliNotification n : notifications)
            if (n.MdtId == mdtId)
                list.add(n);
        Collections.sort(list);
        return list;
    }

    public synchronized void save() {
        InternalStorageUtils.writeToFile(fileName, JsonUtils.toJson(notifications));
    }

    private void remove(int id) {
        for (int i = notifications.size() - 1; i >= 0; i--)
            if (notifications.get(i).Id == id)
                notifications.remove(i);
    }
}

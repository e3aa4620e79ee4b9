package messagingmodule.calvirix.com.controllers;

import android.content.Intent;

import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import messagingmodule.calvirix.com.WliMessagingApplication;
import messagingmodule.calvirix.com.db.DatabaseHandler;
import messagingmodule.calvirix.com.model.MessageData;
import messagingmodule.calvirix.com.model.WliMessageNotification;
import messagingmodule.calvirix.com.webservice.MsgUrlHelper;

/**
 * Brings the driver's messages from the server into the local database.
 */
public class MsgController {
    private static final String TAG = "MsgController";
    private static final MsgController instance = new MsgController();

    public static MsgController instance() {
        return instance;
    }

    /**
     * Blocking: fetches the messages newer than since (all of them with getAll), stores the new
     * ones, moves the latest message time on and broadcasts ACTION_MESSAGE_ARRIVED when any was
     * new. Synchronized, so the sync worker and a push never fetch at once.
     */
    public synchronized void downloadMessages(String driverId, long since, boolean getAll) {
        HttpClient.SyncResponse response = HttpClient.getSync(MsgUrlHelper.getMessagesUrl(driverId, since, getAll));
        if (!response.success) {
            Logger.i(TAG, "GetMessages failed: " + response.response);
            return;
        }
        List<MessageData> messages = JsonUtils.fromJson(response.response, new TypeToken<List<MessageData>>() {
        }.getType());
        if (messages == null)
            return;
        WliMessagingApplication app = WliMessagingApplication.getApp();
        DatabaseHandler db = app.getDatabaseHandler();
        long latest = since;
        boolean arrived = false;
        for (MessageData m : messages) {
            if (!db.exist(m.ClientId, m.DriverId, m.CreateTime)) {
                m.IsSynced = true;
                db.AddMessage(m);
                arrived = true;
            }
            latest = Math.max(latest, m.CreateTime);
        }
        PreferenceUtil.setLatestMessageTime(PreferenceUtil.getGroupDriverId(true), latest);
        if (arrived)
            app.sendBroadcast(new Intent(WliMessagingApplication.ACTION_MESSAGE_ARRIVED));
    }

    /**
     * A push says dispatch wrote: fetch at once rather than wait for the next pass of the sync.
     */
    public void pushHandler(WliMessageNotification notification) {
        new Thread(() -> {
            long since = PreferenceUtil.getLatestMessageTime(PreferenceUtil.getGroupDriverId(true));
            downloadMessages(PreferenceUtil.getDriverId(), since, since == 0);
        }).start();
    }
}

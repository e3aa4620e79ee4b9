/*
 * Runs a foreground Android service that keeps messages in sync on a background worker thread. On
 * each pass, if a network is connected and a group id is stored, the worker loads unsynced
 * messages from the database into a queue and uploads them one by one. Each success is marked
 * synced and announced by broadcast, and the worker then downloads newer messages for the driver.
 * Between passes the worker waits on a shared monitor for up to 20 seconds, and a "send now"
 * broadcast, a new start command or onDestroy wakes it early. Each start command replaces the
 * worker, and the new thread joins the old one before its first pass.
 */
package messagingmodule.calvirix.com.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;
import messagingmodule.calvirix.com.WliMessagingApplication;
import messagingmodule.calvirix.com.controllers.MsgController;
import messagingmodule.calvirix.com.db.DatabaseHandler;
import messagingmodule.calvirix.com.model.MessageData;
import messagingmodule.calvirix.com.webservice.MsgDataClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WliMessagingService extends Service {
    Thread looper;
    Worker worker;
    /**
     * Lock shared by the receiver, onStartCommand, onDestroy and the worker's wait; a notifyAll on
     * it ends the worker's 20 second wait early.
     */
    private final Object monitor = new Object();
    /**
     * Guarded by the service instance's lock through addToQueue and pull, not by monitor.
     */
    Queue<MessageData> queueMessages;
    DatabaseHandler databaseHandler;
    WliMessagingApplication app;
    BroadcastReceiver senderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (monitor) {
                try {
                    // A worker blocked in its wait starts its next pass at once; if it is
                    // mid-pass, this notify has no effect and the next pass comes after the usual
                    // wait.
                    monitor.notifyAll();
                } catch (Exception e) {
                    Log.d("DEBUG", "");
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(44545);
    }

    void startForeground(int id) {
        // API 26 and above require a channel; minimum importance and a null sound keep the ongoing
        // notification quiet.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "com.wli.messages";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_MIN);
            chan.setLightColor(Color.BLUE);
            chan.setSound(null, null);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setContentTitle("Messages")
                    .setContentText("Messages")
                    .setPriority(NotificationManager.IMPORTANCE_MIN)
                    .setCategory("service")
                    .build();
            // From API 33 the service also declares the remote messaging foreground type.
            if (Build.VERSION.SDK_INT >= 33)
                startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
            else
                startForeground(id, notification);

        } else {
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Messages")
                    .setContentText("Messages").build();

            if (Build.VERSION.SDK_INT >= 33)
                startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
            else
                startForeground(id, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = WliMessagingApplication.getApp();
        // The module is initialised before HttpClient and the database handler are taken from the
        // app.
        app.initMessagingModule(true);

        queueMessages = new ArrayDeque<>();

        HttpClient.init(app);
        databaseHandler = app.getDatabaseHandler();

        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(senderReceiver, new IntentFilter("com.wli.messaging.action_send_now"), Context.RECEIVER_EXPORTED);
        else
            registerReceiver(senderReceiver, new IntentFilter("com.wli.messaging.action_send_now"));

        // Each start command replaces the worker. The old worker's flag is cleared and it is
        // woken, so its loop ends after the current pass. The new worker waits for the old
        // thread to end before its first pass.
        Thread previousLooper = looper;
        synchronized (monitor) {
            try {

                // The flag is cleared under monitor, so the old worker sees it either before its
                // isRun check or when this notifyAll wakes it.
                if (worker != null)
                    worker.isRun = false;

                monitor.notifyAll();
            } catch (Exception e) {
            }
        }

        worker = new Worker();
        // Each worker joins only its direct predecessor, which joined its own, so passes never
        // overlap across restarts.
        worker.previous = previousLooper;
        looper = new Thread(worker);
        looper.start();
        return super.onStartCommand(intent, flags, startId);
    }

    private synchronized void addToQueue(List<MessageData> list) {
        queueMessages.addAll(list);
    }

    private synchronized MessageData pull() {
        return queueMessages.poll();
    }

    private void uploadMessages() throws JSONException {
        // isEmpty is read without the queue lock, so pull can still return null; the null check
        // ends the drain.
        while (!queueMessages.isEmpty()) {
            MessageData item = pull();
            if (item == null)
                break;

            // image (2) and file (6) messages are sent as base64 content with their file name
            if (item.DataTypeId == 2 || item.DataTypeId == 6) {
                // Data holds a URI string here; for a file URI ending in "photo.jpg" it becomes
                // JSON with FileName "photo.jpg" and the base64 content.
                String base64 = item.DataTypeId == 2 ? Utils.convertImageToBase64(WliMessagingService.this, Uri.parse(item.Data)) : Utils.convertFileToBase64(WliMessagingService.this, Uri.parse(item.Data));
                String name = Uri.parse(item.Data).getLastPathSegment();
                JSONObject jObj = new JSONObject();
                jObj.put("FileName", name);
                jObj.put("Data", base64);
                item.Data = jObj.toString();
            }

            // A failed send is not marked synced, so the next pass reads it from the database and
            // queues it again.
            if (MsgDataClient.sendMessage(item).success) {
                databaseHandler.setAsSynced(item);

                //inform intents to refresh list of messages
                Intent intent = new Intent("com.wli.messaging.action_message_uploaded");

                sendBroadcast(intent);
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sets the flag and wakes the worker so its loop ends after the current pass instead of
        // after a full wait.
        synchronized (monitor) {
            if (worker != null)
                worker.isRun = false;
            monitor.notifyAll();
        }

        try {
            unregisterReceiver(senderReceiver);
        } catch (Exception ignored) {
        }

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start the service.
        return null;
    }

    class Worker implements Runnable {
        /**
         * Volatile so a write from the main thread is seen by the worker thread without holding
         * monitor.
         */
        public volatile boolean isRun = true;
        Thread previous;

        @Override
        public void run() {
            if (previous != null) {
                try {
                    // An interrupt while waiting for the old thread restores the interrupt flag
                    // and ends this worker before its first pass.
                    previous.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            while (isRun) {
                try {
                    // Both a connected network and a non-empty group id are needed; otherwise the
                    // pass does nothing and only waits.
                    if (isNetworkAvailable() && !Utils.isNullOrEmpty(PreferenceUtil.getGroupId())) {

                        //get all messages that are not uploaded
                        List<MessageData> outbox = databaseHandler.getUnSyncedMessages(PreferenceUtil.getGroupId());
                        if (outbox.size() > 0) {
                            addToQueue(outbox);
                            uploadMessages();
                        }

                        if (!Utils.isNullOrEmpty(PreferenceUtil.getDriverId())) {
                            //get all messages that are not downloaded
                            long since = PreferenceUtil.getLatestMessageTime(PreferenceUtil.getGroupDriverId(true));
                            // The third argument is true exactly when no latest message time is
                            // stored, that is when since is 0.
                            MsgController.instance().downloadMessages(PreferenceUtil.getDriverId(), since, since == 0);
                        }
                    }
                } catch (Exception e) {
                    Log.d("DEBUG", "Messaging pass failed", e);
                }
                // A pass that failed waits too, so it is not retried at once.
                synchronized (monitor) {
                    try {
                        // Checking isRun inside the lock means a stop that came before this point
                        // skips the wait; the wait ends on notifyAll or after 20000 ms.
                        if (isRun)
                            monitor.wait(20000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }

}

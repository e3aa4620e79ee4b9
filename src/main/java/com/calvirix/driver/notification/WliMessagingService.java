/*
 * Receives Firebase Cloud Messaging pushes and acts on the first of three data keys it finds.
 * "scoreboard" posts a notification that opens MainActivity with the scoreboard JSON attached.
 * "alert" acts only when an auth token is stored: it posts a notification, saves the title, text
 * and sound duration to preferences, starts the repeating beeper, sends a broadcast, adds the
 * alert to WliNotificationManager and brings MainActivity up if it is not in the foreground.
 * "wliMessage" posts a notification, with an image downloaded off the main thread when one is
 * given, and hands the message to MsgController. A new push token is saved as the device id.
 * startBeeper and stopBeeper share the static runBeeper flag.
 */
package com.calvirix.driver.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvirix.driver.R;
import com.calvirix.driver.controllers.WliNotificationManager;
import com.calvirix.driver.models.ScoreboardNotification;
import com.calvirix.driver.models.WliNotification;
import com.calvirix.driver.ui.LoginActivity;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.utils.Beeper;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import messagingmodule.calvirix.com.controllers.MsgController;
import messagingmodule.calvirix.com.model.WliMessageNotification;

public class WliMessagingService extends FirebaseMessagingService {

    /**
     * Beep threads lock this monitor for their whole loop, so at most one of them plays at a time.
     */
    static Object beepMonitor = new Object();
    /**
     * True while a beep run should continue. startBeeper sets it, and stopBeeper or the end of a
     * run clears it.
     */
    private static boolean runBeeper;

    public WliMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        PreferenceUtil.setDeviceId(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i("GCM", "Notification arrived");
        WliNotification notification;
        // The keys are checked in order: a message carrying both "scoreboard" and "alert" is
        // treated only as a scoreboard. A message with none of the three keys is ignored.
        if (message.getData().size() > 0 && message.getData().containsKey("scoreboard")) {
            try {
                Logger.i("ScoreboardNotification", message.getData().get("scoreboard"));
                ScoreboardNotification sn = JsonUtils.fromJson(message.getData().get("scoreboard"), ScoreboardNotification.class);
                sendScoreboardNotification(sn);
            }catch (Exception e){
                Log.i("", "");
            }
        }else if (message.getData().size() > 0 && message.getData().containsKey("alert")) {
            try {
                Logger.i("PushNotification", message.getData().get("alert"));
                notification = JsonUtils.fromJson(message.getData().get("alert"), WliNotification.class);
                String authToken = PreferenceUtil.getAuthToken();
                // Without a stored auth token the alert is parsed but nothing is shown, saved or
                // played.
                if (!Utils.isNullOrEmpty(authToken)) {
                    sendNotification(notification);

                    PreferenceUtil.setLocalNotificationTitle(notification.Title);
                    PreferenceUtil.setLocalNotificationMessage(notification.Text);
                    // A duration of 0 or less becomes 20, which startBeeper reads as 20 beeps 2 s
                    // apart, about 40 s of sound.
                    if (notification.SoundDuration <= 0) notification.SoundDuration = 20;
                    PreferenceUtil.setSoundDuration(notification.SoundDuration);

                    Intent intent = new Intent("com.calvirix.driver.action_notification_income");
                    intent.putExtra("title", notification.Title);
                    intent.putExtra("text", notification.Text);

                    // startBeeper returns at once while a run is marked active, so the flag is
                    // cleared first to let this alert start its own run.
                    runBeeper = false;
                    startBeeper(this, notification.SoundDuration);

                    sendBroadcast(intent);

                    WliNotificationManager.instance(this, PreferenceUtil.getAuthToken()).add(notification);

                    // When MainActivity is not showing, it is launched as a new task and any
                    // existing task is cleared.
                    if (!MainActivity.isInForeground){
                        Intent intentCallActivity = new Intent(this,
                                MainActivity.class);
                        intentCallActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentCallActivity);

                    }

                }

            }catch (Exception e){
                Log.i("", "");
            }
        } else if (message.getData().size() > 0 && message.getData().containsKey("wliMessage")) {
            WliMessageNotification notif = JsonUtils.fromJson(message.getData().get("wliMessage"),
                    WliMessageNotification.class);
            if (Utils.isNullOrEmpty(notif.ImageUrl)) {
                sendNotification(notif, null);
            } else{
                // The download cannot run on the main thread, so it runs on its own executor. The
                // notification is then posted back on the main looper, with a null bitmap if the
                // download failed.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    Bitmap bitmap = downloadImage(notif.ImageUrl);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        sendNotification(notif, bitmap);
                    });
                });
            }

            // This runs right away and does not wait for the image download or its notification.
            MsgController.instance().pushHandler(notif);
        }

    }
    /**
     * A running beep loop sees the cleared flag at its next check, which is at most one 2 s sleep
     * later.
     */
    public static void stopBeeper(){
        runBeeper = false;
    }
    /**
     * duration counts beeps, not seconds. For example, 3 beeps at about 0, 2 and 4 s, and the loop
     * ends after the third sleep. A duration of 0, or a call made while a run is active, does
     * nothing, and a negative duration plays no beep.
     */
    public static void startBeeper(Context ctx, int duration) {
        if (duration == 0 || runBeeper) return;
        runBeeper = true;
        new Thread(new Runnable() {
            int count = duration;
            @Override
            public void run() {
                synchronized (beepMonitor) {
                    while(runBeeper) {
                        // Post-decrement: the count is compared before it is reduced, so a count
                        // of n allows exactly n beeps.
                        if (count-- <= 0) break;
                        if (!runBeeper) return;
                        Beeper.get_beeper(ctx).playBeepBeep();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the flag when the run ends lets the next startBeeper call begin a
                    // new run.
                    runBeeper = false;
                }
            }
        }).start();
    }



    /**
     * Tapping the notification opens MainActivity with the scoreboard as JSON. notification.Id
     * serves as both the request code and the notification id, so a later scoreboard with the same
     * Id replaces this one.
     */
    private void sendScoreboardNotification(ScoreboardNotification notification) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("scoreboard", JsonUtils.toJson(notification));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once, and Android 12 and later require a
        // mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification.Id /* request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String subject = notification.Title;
        String message = notification.Text;
        int id = notification.Id;
        String channelId = "ch_1";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(subject)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from Android 8. Creating a channel that already exists with its
        // original values does nothing, so calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.channel_name);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Same layout as the scoreboard notification, but a tap opens LoginActivity and carries no
     * extras.
     */
    private void sendNotification(WliNotification notification) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification.Id /* request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String subject = notification.Title;
        String message = notification.Text;
        int id = notification.Id;
        String channelId = "ch_1";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(subject)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.channel_name);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id, notificationBuilder.build());
    }
    /**
     * Builds a chat-message notification: with a bitmap it uses big-picture style and the same
     * image as the large icon, and it can use a custom sound.
     */
    private void sendNotification(WliMessageNotification notification, Bitmap image) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification.Id /* request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String subject = notification.Title;
        String message = notification.Text;
        int id = notification.Id;
        String channelId = "ch_1";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(subject)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        if (image != null) {
            NotificationCompat.BigPictureStyle big = new NotificationCompat.BigPictureStyle().bigPicture(image);
            notificationBuilder.setStyle(big);
            notificationBuilder.setLargeIcon(image);
        }
        // Sound names a raw resource. getIdentifier returns 0 when no such resource exists, so the
        // URI then ends in "/0". From Android 8 the channel's sound is used instead of the
        // builder's.
        if (!Utils.isNullOrEmpty(notification.Sound)) {
            try {
                Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" +
                        getResources().getIdentifier(notification.Sound, "raw", getPackageName()));
                notificationBuilder.setSound(alarmSound);
            } catch(Exception ex){}
        } else notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.channel_name);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Fetches the image over HTTP and decodes it. It returns null if the fetch fails or the data
     * is not a decodable image, and it closes the stream and connection in every case.
     */
    private Bitmap downloadImage(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(imageUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return bitmap;
    }
}

/*
 * Foreground service base that tracks detected beacons and reports their state changes to the app
 * and the server. Subclasses feed detections in through handleFound and handleConnect. A 10-second
 * timer then drops stale entries, disconnects silent connected beacons, and sends periodic,
 * temperature, door and distance reports. All tracking maps are used under the shared static lock.
 * The map is written to internal storage after each change, and load rebuilds it when the service
 * starts.
 */
package com.calvirix.driver.beacons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.bluetooth.BleDevicesManager;
import com.calvirix.driver.gpstracking.StartMoveStopTracker;
import com.calvirix.driver.utils.InternalStorageUtils;
import com.calvirix.driver.utils.JsonUtils;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

abstract public class BeaconService extends Service {
    protected static final String TAG = "BeaconService";

    /**
     * Static, so every instance and the timer thread share one monitor for beaconsFound and the
     * related maps.
     */
    protected static Object lock = new Object();
    protected BleDevicesManager bleDevicesManager;

    /**
     * Beacons keyed by the name given to handleFound; an entry for the same name replaces the
     * older one.
     */
    protected HashMap<String, BeaconFound> beaconsFound = new HashMap<>();
    protected int startCommand;

    protected String CHANNEL_ID = "com.calvirix.driverlink.beacons_service";

    protected Notification notification;

    static final int myID = 5678;

    /**
     * Default timeouts in milliseconds: 90 s of presence before a beacon connects, and 30 s of
     * silence before a connected one disconnects. onStartCommand overwrites both from preferences.
     */
    protected int connectTimeout = 1000 * 90;
    protected int disconnectTimeout = 1000 * 30;
    /**
     * A value of 0 turns off periodic sends until preferences set a positive interval.
     */
    protected int sendPeriodicInterval = 0;
    long lastPeriodicSend = 0;
    double tempJumpThreshold = 2;

    /**
     * Time of the current timer tick; HandlePeriodic uses it for every report so one tick shares
     * one time.
     */
    protected long timeStamp = 0;

    protected HashSet<String> filterTags;

    protected Timer updateTimeTimer = new Timer();
    /**
     * Temperature last sent for each beacon id; only beacons that have a baseline here get
     * temperature-change reports.
     */
    HashMap<Long, Double> lastTempSend = new HashMap<>();

    /**
     * Position at connect time for each beacon id, used once for the over-800-metre report.
     */
    HashMap<Long, ConnectedPosition> connectedPositions = new HashMap<>();

    public BeaconService() {
    }

    protected abstract void load();

    /**
     * Writes the whole map as JSON under the file name "bf"; load is expected to read it back.
     */
    void save(){
        synchronized (lock) {
            InternalStorageUtils.writeToFile("bf", JsonUtils.toJson(beaconsFound));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The return value of the superclass call is kept in startCommand, but START_STICKY is
        // what this method returns.
        startCommand = super.onStartCommand(intent, flags, startId);
        load();
        // Preferences store seconds, so they are multiplied by 1000. The send interval is in
        // minutes: a setting of 5 gives 5*60*1000 = 300000 ms.
        connectTimeout = PreferenceUtil.getBeaconConnectTimeout() * 1000;
        disconnectTimeout = PreferenceUtil.getBeaconDisconnectTimeout() * 1000;
        sendPeriodicInterval = PreferenceUtil.getBeaconSendInterval() * 60 * 1000;
        tempJumpThreshold = PreferenceUtil.getReportChangeTempValue();
        notification = getMyActivityNotification();

        // From Android 13 (TIRAMISU) the foreground call names the location service type; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(myID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(myID, notification);
        }
        // Cancels any timer left from an earlier start command, so repeated starts do not run
        // several tick loops.
        updateTimeTimer.cancel();
        updateTimeTimer = new Timer();
        updateTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Without a selected vehicle the tick does nothing, so no beacon is timed out or
                // reported.
                if(PreferenceUtil.getSelectedVehicle() == null) return;
                timeStamp = System.currentTimeMillis();
                // Order within a tick: expire old disconnected entries, then disconnect silent
                // connected ones, then send reports for those still connected.
                handleClearFound();
                handleDisconnected();
                HandlePeriodic();
            }
        }, 0, 10 * 1000);
        return START_STICKY;
    }

    /**
     * Only records the detection; the status change to connected happens separately in
     * handleConnect.
     */
    protected void handleFound(String name, BeaconFound bf) {
        synchronized (lock) {
            beaconsFound.put(name, bf);
        }
        Log.i("Beacons", "Found:" + name +
                " Data:" + bf.toString());
    }

    long lastUpdateUpdateUi;

    /**
     * Removes beacons that never connected (status DISCONNECT) and have not been seen for over 5
     * minutes (300000 ms), telling the app each one is disconnected. The method returns at once
     * while the app is in the background, so these entries are only removed in the foreground.
     */
    protected void handleClearFound() {
        if(WliDriverApplication.appInBackground){
            return;
        }
        synchronized (lock) {
            List<String> remove = new ArrayList<>();
            for (Map.Entry<String, BeaconFound> entry:
                    beaconsFound.entrySet()) {

                if(entry.getValue().status == BeaconForm.Status.DISCONNECT &&
                        System.currentTimeMillis() - entry.getValue().shownTime > 5 * 60 * 1000){
                    BeaconForm beaconForm = entry.getValue().getBeaconForm(
                            BeaconForm.Status.DISCONNECT, System.currentTimeMillis());
                    WliDriverApplication.getApp().updateSensor(
                            "" + beaconForm.id, BeaconForm.Status.DISCONNECT, beaconForm);
                    remove.add(entry.getKey());
                    Log.i("Beacons", "Remove found:" + entry);
                }
            }
            for (String name:
                    remove) {
                beaconsFound.remove(name);
            }
        }
        // save takes the lock itself, so it is called after the synchronized block ends.
        save();
    }

    /**
     * Switches a beacon from DISCONNECT to CONNECT once it has been seen for at least
     * connectTimeout. Example: with 90000 ms, a beacon first found at t and seen again at t+95 s
     * connects. When roll-off tracking is enabled, nothing connects unless the tracker reports
     * MOVING.
     */
    protected void handleConnect(String name, BeaconFound beaconFound) {
        if(PreferenceUtil.isRollOffTracking()){
            if(WliDriverApplication.getApp().getRollOffTracking().state !=
                    StartMoveStopTracker.TrackingState.MOVING){
                return;
            }
        }

        if(beaconFound.status == BeaconForm.Status.DISCONNECT &&
                beaconFound.shownTime - beaconFound.getFoundedTime() >= connectTimeout){
            beaconFound.status = BeaconForm.Status.CONNECT;
            Log.i("Beacons", "Connect:" + name +
                    " Data:" + beaconFound);

            // The report is stamped with the time the beacon was first found, not the current
            // time.
            BeaconForm beaconForm = beaconFound.getBeaconForm(
                    BeaconForm.Status.CONNECT, beaconFound.foundedTime);

            // Connecting sets the temperature baseline and, when coordinates are known (not 360),
            // the reference position for the distance report.
            lastTempSend.put(beaconForm.id, beaconForm.temp);
            if(beaconFound.lat != 360 && beaconFound.lon != 360)
                connectedPositions.put(beaconFound.id,
                        new ConnectedPosition(beaconFound.lat, beaconFound.lon));
            WliDriverApplication.getApp().updateSensor(
                    ""+beaconForm.id, BeaconForm.Status.CONNECT, beaconForm);
            save();
            new ServerSendBeaconsData(getApplicationContext(),
                    PreferenceUtil.getDriverId()).execute(beaconForm);
        }
    }

    /**
     * Runs once per timer tick under the lock and sends up to five report kinds, each built with
     * the PERIODIC status and the tick's timeStamp. They are: a UI refresh every 10 s or more,
     * temperature jumps, door changes, moves beyond 800 m, and the timed server send.
     */
    protected void HandlePeriodic() {
        synchronized (lock) {
            if(timeStamp - lastUpdateUpdateUi >
                    10 * 1000) {
                for (Map.Entry<String, BeaconFound> entry:
                        beaconsFound.entrySet()) {

                    if(entry.getValue().status == BeaconForm.Status.CONNECT){
                        BeaconForm beaconForm = entry.getValue().
                                getBeaconForm(BeaconForm.Status.PERIODIC, timeStamp);
                        WliDriverApplication.getApp().updateSensor(
                                ""+beaconForm.id, -1, beaconForm);
                    }
                }
                lastUpdateUpdateUi = timeStamp;
            }

             // Sends beacons whose temperature differs from the baseline by more than the
             // threshold, then moves the baseline. Example: threshold 2, baseline 20.0, reading
             // 22.5 gives a difference of 2.5, so it is sent and 22.5 becomes the new baseline.
             if(PreferenceUtil.isReportChangeTemp()){
                List<BeaconForm> changedTemp = new ArrayList<>();
                for (Map.Entry<String, BeaconFound> entry:
                        beaconsFound.entrySet()) {
                   BeaconForm beaconForm = entry.getValue().
                            getBeaconForm(BeaconForm.Status.PERIODIC, timeStamp);
                   if(lastTempSend.containsKey(beaconForm.id) &&
                           Math.abs(lastTempSend.get(beaconForm.id) - beaconForm.temp) > tempJumpThreshold){
                       lastTempSend.put(beaconForm.id, beaconForm.temp);
                       changedTemp.add(beaconForm);
                     }
               }
                if(changedTemp.size() > 0)
                    new ServerSendBeaconsData(getApplicationContext(),
                        PreferenceUtil.getDriverId()).execute(changedTemp.toArray(new BeaconForm[0]));
            }

            List<BeaconForm> cleanChange = new ArrayList<>();
            for (Map.Entry<String, BeaconFound> entry:
                    beaconsFound.entrySet()) {
                // Clearing the flag before queuing the report sends each door change once.
                if(entry.getValue().status == BeaconForm.Status.CONNECT && entry.getValue().isDoorSensorChanged) {
                    entry.getValue().isDoorSensorChanged = false;
                    cleanChange.add(entry.getValue().getBeaconForm(BeaconForm.Status.PERIODIC, timeStamp));
                }
            }

            if(cleanChange.size() > 0)
                new ServerSendBeaconsData(getApplicationContext(),
                        PreferenceUtil.getDriverId()).execute(cleanChange.toArray(new BeaconForm[0]));


            // Once a beacon's current position is more than 800 m from where it connected, it is
            // reported and its reference position is dropped, so this fires at most once per
            // connection.
            List<BeaconForm> send800Meters = new ArrayList<>();
            for (Map.Entry<String, BeaconFound> entry:
                    beaconsFound.entrySet()) {
                if(!connectedPositions.containsKey(entry.getValue().id)) continue;
                boolean is800Meter = connectedPositions.get(entry.getValue().id). isDistanceOver800Meter(
                        entry.getValue().lat, entry.getValue().lon);
                if(is800Meter){
                    send800Meters.add(entry.getValue().getBeaconForm(BeaconForm.Status.PERIODIC, timeStamp));
                    connectedPositions.remove(entry.getValue().id);
                }
            }

            if(send800Meters.size() > 0)
                new ServerSendBeaconsData(getApplicationContext(),
                        PreferenceUtil.getDriverId()).execute(send800Meters.toArray(new BeaconForm[0]));

            // an interval of 0 disables the periodic send
            if (sendPeriodicInterval > 0 &&
                    (lastPeriodicSend == 0 || timeStamp - lastPeriodicSend >= sendPeriodicInterval)) {

                List<BeaconForm> send = new ArrayList<>();
                for (Map.Entry<String, BeaconFound> entry:
                        beaconsFound.entrySet()) {
                    if (entry.getValue().status == BeaconForm.Status.CONNECT) {
                        BeaconForm beaconForm = entry.getValue().
                                getBeaconForm(BeaconForm.Status.PERIODIC, timeStamp);
                        // A periodic send also resets the temperature baseline, so later jumps are
                        // measured from the value just sent.
                        lastTempSend.put(beaconForm.id, beaconForm.temp);
                        send.add(beaconForm);
                    }
                }
                lastPeriodicSend = timeStamp;
                if(send.size() > 0)
                    new ServerSendBeaconsData(getApplicationContext(),
                        PreferenceUtil.getDriverId()).execute(send.toArray(new BeaconForm[0]));
            }

            Log.v("Beacons", "Count:" + beaconsFound.size());
        }
    }

    /**
     * Removes connected beacons not seen for more than disconnectTimeout (default 30 s). Each
     * removal is reported to the app and the server, and its temperature baseline and reference
     * position are dropped. The beacon is also removed from the BLE device manager when one is
     * set.
     */
    protected void handleDisconnected() {
        // Disconnect if we don't get a heartbeat in disconnectTimeout milliseconds
        synchronized (lock) {

            List<String> remove = new ArrayList<>();
            for (Map.Entry<String, BeaconFound> entry:
                    beaconsFound.entrySet()) {

                if(entry.getValue().status == BeaconForm.Status.CONNECT &&
                        System.currentTimeMillis() - entry.getValue().shownTime
                                > disconnectTimeout){
                    remove.add(entry.getKey());
                    Log.i("Beacons", "Remove:" + entry);
                    BeaconForm beaconForm = entry.getValue().getBeaconForm(
                            BeaconForm.Status.DISCONNECT, System.currentTimeMillis());
                    WliDriverApplication.getApp().updateSensor(
                            ""+beaconForm.id, BeaconForm.Status.DISCONNECT, beaconForm);
                    new ServerSendBeaconsData(getApplicationContext(),
                            PreferenceUtil.getDriverId()).execute(beaconForm);
                    lastTempSend.remove(beaconForm.id);
                    connectedPositions.remove(entry.getValue().id);
                }
            }
            for (String name:
                    remove) {
                beaconsFound.remove(name);
                if(bleDevicesManager != null)
                    bleDevicesManager.remove(name);
            }
        }
        save();
        // With no beacons left, the periodic timer is reset so the next connection gets an
        // immediate periodic send.
        synchronized (lock) {
            if (beaconsFound.size() == 0)
                lastPeriodicSend = 0;
        }
    }


    /**
     * On Android 8 (O) and later, a silent high-importance channel is created first, because a
     * notification must name a channel there. Older versions build the same notification without a
     * channel.
     */
    protected Notification getMyActivityNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Beacons tracking service",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Beacons service")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setContentTitle("Beacons service")
                    .setContentText("Logout to stop service.");

            Notification notification = builder.build();
            return notification;
        }
        else
        {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Beacons service")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setContentTitle("Beacons service")
                    .setContentText("Logout to stop service.")
                    .build();
            return notification;
        }
    }
}

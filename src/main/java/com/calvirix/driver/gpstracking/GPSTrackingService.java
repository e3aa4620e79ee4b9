/*
 * Runs as a foreground Android service that samples the device location on a timer and turns
 * samples into GPS log entries for ServerSendGpsData. Each tick of updateTimeTimer reloads driver,
 * vehicle and send settings from PreferenceUtil and calls addLogEntry. addLogEntry gets a fix from
 * GPSTracker, runs the drive/stop state machine in checkNextMessageState, and sends either a batch
 * of LocationEntry objects or an empty send. The state machine keeps currentState (4 at start-up,
 * 0 driving, 1 stopped) and stores the stop start time and its confirmation in preferences, so the
 * start-up state can pick up a stop begun earlier. A connectivity receiver starts another send
 * when a network appears, and the static instance lets other code read the state and send
 * emergency entries.
 */
package com.calvirix.driver.gpstracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.gpstracking.db.LocationEntry;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;
import com.calvirix.driver.utils.StackLocation;
import com.calvirix.driver.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class GPSTrackingService extends Service {

    private static final String TAG = "GPS Service";

    public static final String INTENT_DRIVERID = "com.wli.trucklogger.driverid";
    public static final String INTENT_TRUCKNUM = "com.wli.trucklogger.truckNum";

    public static final String ACTION_SEND_GPS = "com.calvirix.location_service.send_gps";

    public static final String EXTRA_UTC_TIME = "com.calvirix.location_service.utc_time";
    public static final String EXTRA_STOPPED_SINCE = "com.calvirix.location_service.stopped_since";
    public static final String EXTRA_REASON = "com.calvirix.location_service.reason";

    /**
     * Reason codes stored on each entry and passed to ServerSendGpsData; checkNextMessageState
     * picks them, and addLogEntry resets reason to 0 after each send, so a periodic stopped-state
     * entry goes out with reason 0.
     */
    public static final int REASON_STOP = 3;
    public static final int REASON_START_MOVE = 5;
    public static final int REASON_MOVING = 6;
    public static final int REASON_MOVING_SMART = 17;


    static final int LOCATION_LOOP_SIZE = 10;
    static final float STOP_END_AVG_SPEED_METERS_SEC = 2.777f;
    static final int STOP_DISTANCE_METERS = 30;

    /**
     * Formats stopSince for the stopped-since field; onStartCommand switches it to UTC, so the
     * text is a UTC clock time with no date.
     */
    SimpleDateFormat fullTimeFormat = new SimpleDateFormat("HH:mm:ss");

    GPSTracker gpsTracker = null;
    String driverId = null;
    String truckNum = null;
    Timer updateTimeTimer = new Timer();
    /**
     * Timer period in ms for the sampling task: 5000 by default, 1000 when smart GPS grouping is
     * on, read only when the task is scheduled.
     */
    long checkGPSInterval = 5000;
    boolean sendGpsOnStartStop = false;
    /**
     * Minimum heading change in degrees that triggers a send while driving; 0 or below turns the
     * check off.
     */
    int sendGpsOnCourseChanged = 0;
    /**
     * Bearing of the last sent entry, the reference for the course-change check.
     */
    double lastSentLocationHeading = 0;
    /**
     * isStopDetectedNow marks a slow-down below 2 mph that began while driving;
     * sendStartStopDetectedNow lets only one entry go out per such slow-down.
     */
    boolean isStopDetectedNow = false;
    boolean sendStartStopDetectedNow = false;
    /**
     * Send intervals in ms, converted from minutes on every tick.
     */
    long driveSendIntervalTime;
    long stopSendIntervalTime;
    /**
     * Start time in ms of the current stop, 0 when not stopped; mirrored into the stop time kept
     * by PreferenceUtil.
     */
    long stopSince;
    /**
     * Set when the five-minute stop is confirmed; addLogEntry clears it and stamps that entry with
     * the current time.
     */
    boolean stopDetected;
    Notification notification;
    StackLocation stackLocation;


    /**
     * Set by onStartCommand; read by instance(), getStatus() and sendEmergency.
     */
    static GPSTrackingService _instance = null;

    /**
     * @return true if the service is running and in driving state
     */
    public boolean isDrivingNow() {
        return currentState == 0;
    }

    public static GPSTrackingService instance() {
        return _instance;
    }

    /**
     * Returns -1 when no service has started, otherwise currentState: 4 before the first
     * drive/stop decision, 0 driving, 1 stopped.
     */
    public static int getStatus() {
        if (_instance == null) return -1;
        return _instance.currentState;

    }


    /**
     * Changed only in checkNextMessageState.
     */
    int currentState = 4;
    long lastSentDriveState = 0;
    long lastSentStopState = 0;
    /**
     * Wall-clock ms of the last entry whose state was not -1; the drive and stop intervals are
     * measured from it, and starting at 0 makes the first interval check pass at once.
     */
    long lastSentLocation = 0;
    boolean serviceStart = true;
    int locationLoopCounter = 0;
    Location[] locaArray = new Location[LOCATION_LOOP_SIZE];
    Intent startIntent = null;
    String CHANNEL_ID = "com.calvirix.driverlink.gpastracking";
    int countLooper = 0;
    float ramSize = 0;
    /**
     * First-run delay of the timer in ms, also used as a low-RAM flag: when it is 10 the interval
     * checks fire 5 s early.
     */
    int delay = 10;
    /**
     * Time of the current timer tick; addLogEntry puts it on the entry instead of the fix time,
     * then clears it.
     */
    long overrideTime = 0;

    /**
     * Reason code for the entry being built; set by checkNextMessageState or the stop push and
     * reset to 0 after sending.
     */
    int reason = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Puts the service in the foreground before any work, then schedules the sampling task and
     * registers the connectivity receiver; START_STICKY asks the system to recreate the service if
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        _instance = this;
        startIntent = intent;
        Logger.v(TAG, "Start service");
        fullTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Notification notification = getMyActivityNotification(4);
        //Android 13 and later: start in foreground with the location service type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(myID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(myID, notification);
        }

        gpsTracker = GPSTracker.instance();
        gpsTracker.init();
        countLooper = 0;
        //Shorter start delay on devices with 4 GB RAM or more
        ramSize = PreferenceUtil.getTotalRamSize();
        delay = ramSize >= 4 ? 1 : 10;
        Logger.i(TAG, "RAM Size:"+ramSize + "Set delay to:" + delay);

        if(PreferenceUtil.isSmartGpsGroupingEnable()) {
            checkGPSInterval = 1000L;
        }
        updateTimeTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Captured first so the entry built on this tick carries the tick time rather than
                // the fix time.
                overrideTime = System.currentTimeMillis();
                truckNum = PreferenceUtil.getCurrentVehicleId();
                driverId = PreferenceUtil.getDriverId();
                Logger.v(TAG, String.format("Running for Driver:'%s' Truck:'%s'", driverId, truckNum));
                // Without both ids the service stops itself; stopSelf leads to onDestroy, which
                // cancels this timer.
                if(Utils.isNullOrEmpty(driverId) || Utils.isNullOrEmpty(truckNum)) {
                    Logger.i(TAG, "Driver or truck number is empty");
                    stopSelf();
                    return;
                }
                // Example: a 2-minute setting gives 2 * 60 * 1000 = 120000 ms. Settings are
                // re-read every tick, so changes apply without a restart.
                driveSendIntervalTime = PreferenceUtil.getGpsSendDriveIntervalMin() * 60 * 1000;
                stopSendIntervalTime = PreferenceUtil.getGpsSendStopIntervalMin() * 60 * 1000;
                sendGpsOnStartStop = PreferenceUtil.isSendGpsOnStartStop();
                sendGpsOnCourseChanged = PreferenceUtil.getSendGpsOnCourseChangedDegree();

                Logger.i(TAG, "Drive interval:" + driveSendIntervalTime + " Stop interval:" + stopSendIntervalTime
                        + " Send on start stop:" + sendGpsOnStartStop + " Send on course changed:" + sendGpsOnCourseChanged);
                // With 0 the sender gets a time of 0 unless a stop is pushed on this tick.
                addLogEntry(0L);

                countLooper++;
            }

        }, delay, checkGPSInterval);
        // Makes ServerSendGpsData run again whenever connectivity changes and a network is
        // available.
        connectionReceiver.register("android.net.conn.CONNECTIVITY_CHANGE");

        return START_STICKY;
    }

    /**
     * Starts ServerSendGpsData with reason 0, time 0 and no new entries; addLogEntry uses it on
     * each path that has nothing to add, so every tick still starts a send.
     */
    void sendCache() {
        ServerSendGpsData sendGps = new ServerSendGpsData(GPSTrackingService.this, driverId, 0, 0);
        sendGps.execute();
    }

    /**
     * Ignores the broadcast while no network is available; otherwise starts the same empty send as
     * sendCache, with the driver id from the last tick.
     */
    BroadcastReceiverBase connectionReceiver = new BroadcastReceiverBase() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            try {
                if (!GPSTracker.isNetworkAvailable(context)) return;

                Logger.i(TAG, "OnConnectionReceiver");
                ServerSendGpsData sendGps = new ServerSendGpsData(context, driverId, 0, 0);
                sendGps.execute();
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onDestroy() {
        Logger.i(TAG, "destroyed");
        // Cancelling the timer stops all further ticks.
        updateTimeTimer.cancel();

        if (connectionReceiver != null)
            connectionReceiver.unRegister();

    }


    /**
     * Last state shown in the notification; updateNotification compares against it to skip
     * redundant updates.
     */
    int savedState = -2;
    /**
     * Copies of the stored stop time and confirmation, loaded at the start of each
     * checkNextMessageState call before any branch clears them, so addLogEntry can still measure a
     * stop that just ended.
     */
    long stopTime=0;
    boolean isStopTimeConfirmed = false;

    /**
     * Decides from one fix whether an entry is due and which state it carries: 0 for a driving
     * entry, 1 for a stopped entry, 4 for the first entry after start-up when stopped, -1 for
     * nothing. Speeds are turned from m/s into mph by multiplying by 2.2369; for example 2.3 m/s
     * is about 5.14 mph.
     */
    int checkNextMessageState(Location currentLocation) {
        locationLoopCounter++;

        //Load the persisted stop time and its confirmation
        stopTime = PreferenceUtil.getStopTime();
        isStopTimeConfirmed = PreferenceUtil.isStopTimeConfirmed();
        // Start-up state: above 5 mph means driving, below 1 mph after truncation means stopped,
        // and between 1 and 5 mph the state stays 4 and nothing is sent.
        if (currentState == 4) {
            if (currentLocation.getSpeed() * 2.2369 > 5) {
                stopSince = 0;
                PreferenceUtil.setStopTime(0);
                PreferenceUtil.setStopTimeConfirmed(false);
                Logger.i(TAG, String.format("Speed %s over 5 MPH, change state to drive and send GPS", currentLocation.getSpeed() * 2.2369));
                //Moving to driving.
                if(isStopTimeConfirmed)
                    reason = REASON_START_MOVE;
                else
                    reason = REASON_MOVING;
                currentState = 0;
                return 0;
            }
            //Standing still.
            else if ((int) (currentLocation.getSpeed() * 2.2369f) < 1) {
                // An unconfirmed stop begun before start-up resumes in driving state with its
                // timer intact, so the five-minute rule can still confirm it; with no earlier stop
                // the service reports stopped at once.
                stopSince = stopTime;
                if(!isStopTimeConfirmed) {
                    if(stopSince==0) {
                        currentState = 1;
                        return 4;
                    }else {
                        currentState = 0;
                        return -1;
                    }
                }
                currentState = 1;
                return 4;
            }
        } else if (currentState == 0) {

            // Below 2 mph starts the stop timer; between 2 and 5 mph the timer neither starts nor
            // resets, so a short roll under 5 mph does not restart a stop.
            if ((int) (currentLocation.getSpeed() * 2.2369f) < 2) {
                if (sendGpsOnStartStop && !isStopDetectedNow) {
                    //Started or continue stop
                    sendStartStopDetectedNow = false;
                    isStopDetectedNow = true;
                    Logger.i(TAG, "isStopDetectedNow = true");
                }
                // Storing the start lets a restarted service resume the same stop in the start-up
                // branch.
                if (stopSince == 0) {
                    stopSince = System.currentTimeMillis();
                    PreferenceUtil.setStopTime(stopSince);
                    PreferenceUtil.setStopTimeConfirmed(false);
                }
            } else if (currentLocation.getSpeed() * 2.2369 >= 5) {
                isStopDetectedNow = false;
                Logger.i(TAG, "isStopDetectedNow = false");
                stopSince = 0;
                PreferenceUtil.setStopTime(0);
                PreferenceUtil.setStopTimeConfirmed(false);
            }
            //Store GPS Location into stack for grouping
            if(PreferenceUtil.isSmartGpsGroupingEnable()) {
                // The odometer is stored negated when it is not synced, the same sign rule
                // addLogEntry uses for the total distance.
                if (!StackLocation.instance().isExist(currentLocation))
                    StackLocation.instance().add(currentLocation, PreferenceUtil.getCurrentOdometer()*(PreferenceUtil.isOdometerSynced()?1:-1));
                else{
                    Logger.i("SMART GPS Grouping", String.format("Location already exist in stack"));
                }
            }
            //Check stopped for 5 minutes
            if (stopSince > 0 && System.currentTimeMillis() - stopSince >= 300000) {
                Logger.i(TAG, String.format("Speed 0 over 5 minutes, change state to stop and send GPS"));
                stopDetected = true;
                PreferenceUtil.setStopTimeConfirmed(true);
                reason = REASON_STOP;
                currentState = 1;
                return 1;
            }
            //Check drive interval, 5 seconds earlier when the delay is 10
            else if (System.currentTimeMillis() - lastSentLocation >= driveSendIntervalTime || (delay == 10 && System.currentTimeMillis() - lastSentLocation >= driveSendIntervalTime - 1000 * 5)) {
                reason = REASON_MOVING; //Set reason to REASON_MOVING to send driving find
                return 0;
            }
            //Check start/stop detection
            else if (isStopDetectedNow && !sendStartStopDetectedNow) {
                //Send start stop detected
                sendStartStopDetectedNow = true;
                Logger.i(TAG, "Send gps on start stop");
                reason = REASON_MOVING; //Set reason to REASON_MOVING to send driving find
                return 0;
            }
            //Only send GPS on course changed if smart grouping is disable
            else if(!PreferenceUtil.isSmartGpsGroupingEnable() && sendGpsOnCourseChanged > 0 && currentLocation.getSpeed() * 2.2369 > 3) { //Only check course if in move
                // Example: last heading 350 and bearing 20 give a delta of 30, which sends when
                // the threshold is below 30; headingDelta > 0 rules out the -1 returned for a
                // negative heading.
                int headingDelta = calculateCourseDelta(lastSentLocationHeading, currentLocation.getBearing());
                Logger.i(TAG, "Heading delta last: " + lastSentLocationHeading + ", current: " + currentLocation.getBearing() + " delta: " + headingDelta);
                if (headingDelta > 0 && headingDelta > sendGpsOnCourseChanged) {
                    Logger.i(TAG, "Send gps on course change");
                    reason = REASON_MOVING; //Set reason to REASON_MOVING to send driving find
                    return 0;
                }
            }
        } else if (currentState == 1) {
            // Stopped state: above 5 mph resumes driving with REASON_START_MOVE; otherwise a
            // stopped entry is due every stop interval, with the reason left by the last send,
            // which reset it to 0.
            if (currentLocation.getSpeed() * 2.2369 > 5) {
                stopSince = 0;
                PreferenceUtil.setStopTime(0);
                PreferenceUtil.setStopTimeConfirmed(false);
                Logger.i(TAG, String.format("Speed %s over 5 MPH, change state to drive and send GPS", currentLocation.getSpeed() * 2.2369));
                reason = REASON_START_MOVE;
                currentState = 0;
                return 0;
            }
            else if (System.currentTimeMillis() - lastSentLocation >= stopSendIntervalTime || (delay == 10 &&  System.currentTimeMillis() - lastSentLocation >= stopSendIntervalTime - 1000 * 5)) {
                return 1;
            }
        }


        // Reached when no rule fires, including speeds between the thresholds in the start-up
        // state.
        return -1;
    }




    /**
     * Returns the smaller turn between the two headings, 0 to 180. For example, 10 and 350 give
     * 20, while 30 and 200 give 170. A negative input returns -1.
     */
    public static int calculateCourseDelta(double lastHeading, double currentHeading) {
        if (lastHeading < 0 || currentHeading < 0) return -1;
        double diff = Math.abs(lastHeading - currentHeading) % 360;
        return (int) normalizeCourse(diff);
    }

    /**
     * Notification id shared by startForeground and updateNotification, so updates replace the
     * foreground notification.
     */
    static final int myID = 1234;


    /**
     * Builds one alarm entry with alarm type "0" and sends it at once, apart from the timer;
     * position, bearing and speed are filled only when the service runs and the tracker returns a
     * fix, otherwise only ids, time, alarm type and zero speed are set.
     */
    public static void sendEmergency(Context context) {
        LocationEntry entry = new LocationEntry();
        entry.setDriverID(PreferenceUtil.getDriverId());
        entry.setTruckNum(PreferenceUtil.getSelectedVehicle().vehicleId);
        entry.setUtcTimeMs(System.currentTimeMillis());
        entry.setAlarmType("0");
        entry.setSpeedMeterPerSec(0);

        if(GPSTrackingService.instance() != null) {
            // Passes whether the service is in driving state, as addLogEntry does.
            Location location = GPSTrackingService.instance().gpsTracker.getLocation(GPSTrackingService.instance().currentState == 0);

            if (location != null) {
                entry.setAltitude(location.getAltitude());
                entry.setLongitude(location.getLongitude());
                entry.setLatitude(location.getLatitude());
                entry.setBearingDeg(location.getBearing());
                entry.setSpeedMeterPerSec(location.getSpeed() >= 1 ? location.getSpeed() : 0);
            }
        }



        ServerSendGpsData sendGps = new ServerSendGpsData(context, PreferenceUtil.getDriverId(), 0, entry.getTime());
        List<LocationEntry> list = new ArrayList<>();
        list.add(entry);
        sendGps.execute(list.toArray(new LocationEntry[0]));
    }

    /**
     *
     * Add log entry
     */
    public void addLogEntry(long utcTimeMs) {

        // Runs once per timer tick: gets a fix, moves the state machine and the roll-off and bus
        // trackers forward, and builds at most one new entry plus any grouped points; each path
        // that adds nothing calls sendCache instead. Invest mode skips all of it, the state
        // machine included.
        if(PreferenceUtil.isInvestMode()) return;

        LocationEntry entry = new LocationEntry();

        boolean canGetLocation = gpsTracker.canGetLocation();
        if (!canGetLocation) {
            sendCache();
            return;
        }
        Location location = gpsTracker.getLocation(currentState == 0);
        if (location == null) {
            sendCache();
            return;
        }

        //Set state and send immediately if status changed!
        final int newState = checkNextMessageState(location);

        // The roll-off and bus trackers get the same fix after the state machine, whether or not
        // an entry is sent.
        if(PreferenceUtil.isRollOffTracking()) {
            WliDriverApplication.getApp().getRollOffTracking().NextState(location);
        }
        if(PreferenceUtil.isEnableSchoolBus() && PreferenceUtil.isEnableRFIDReader()) {
            WliDriverApplication.getApp().getBusTracking().NextState(location);
        }

        //Push the stop event
        if(stopDetected && stopSince > 0) {
            // stopDetected is set by the five-minute rule in checkNextMessageState, so this runs
            // once per confirmed stop.
            stopDetected = false;
            utcTimeMs = System.currentTimeMillis(); //Overwrite the gps time with system time:
            reason = REASON_STOP;
        }
        if (newState != -1) {
            // Only entries that will be sent move the interval baseline and course reference;
            // state -1 leaves them and the notification unchanged.
            lastSentLocation = System.currentTimeMillis();
            lastSentLocationHeading = location.getBearing();
            updateNotification(newState);
        }

        // Every non-stop entry needs a state from the state machine; with -1 the tick ends with an
        // empty send.
        if (reason == REASON_STOP) {
            //Stop entries are sent without a type
        }
        else {
            if (newState == -1) {
                sendCache();
                return;
            }
            entry.setType(newState);
        }


        entry.setDriverID(driverId);
        entry.setTruckNum(truckNum);
        entry.setAltitude(location.getAltitude());
        entry.setLongitude(location.getLongitude());
        entry.setLatitude(location.getLatitude());
        entry.setBearingDeg(location.getBearing());
        entry.setTotalDistance(PreferenceUtil.getCurrentOdometer()*(PreferenceUtil.isOdometerSynced()?1:-1));
        // overrideTime is set at the start of each timer tick, so timer-driven entries carry the
        // tick time; the fix time is used only when it is 0.
        if (overrideTime > 0) {
            entry.setUtcTimeMs(overrideTime);
            overrideTime = 0;
        } else {
            entry.setUtcTimeMs(location.getTime());
        }

        // Speeds below 1 m/s are reported as 0; for example 0.6 m/s becomes 0.
        entry.setSpeedMeterPerSec(location.getSpeed() >= 1 ? location.getSpeed() : 0);

        entry.set_reason(reason);
        String stopSinceStr = "";
        // Example: stopSince at 14:03:27 UTC gives "14:03:27"; other reasons send an empty string.
        if (reason == REASON_STOP) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(stopSince);
            stopSinceStr = fullTimeFormat.format(cal.getTime());
        }
        //Send the stop time that resume to moving state
        else if (reason == REASON_START_MOVE) {
            // stopTime and isStopTimeConfirmed hold the values loaded before the state machine
            // cleared them, so this measures the stop that just ended; for example a stop
            // confirmed from 10:00:00 and left at 10:12:30 gives 750 seconds.
            if(isStopTimeConfirmed && System.currentTimeMillis() - stopTime > 0) {
                int stopTimeSec = (int)((System.currentTimeMillis() - stopTime)/1000);
                entry.set_stopTime(stopTimeSec);
            }
        }
        entry.set_stoppedSince(stopSinceStr);

        ServerSendGpsData sendGps = new ServerSendGpsData(GPSTrackingService.this, driverId, reason, utcTimeMs);
        if(reason == REASON_STOP) {
            Logger.v(this, TAG, "STOP DETECTION Execute task");
        }

        List<LocationEntry> list = new ArrayList<>();
        //Check does the smart GPS grouping enabled
        if(PreferenceUtil.isSmartGpsGroupingEnable()) {
            //Send the grouped points without the first and the last one
            List<StackLocation.LocationPoint> filteredList = StackLocation.instance().getFilteredList();
            // Example: five stacked points send indices 1 to 3 and then the current entry; with
            // two or fewer points only the current entry is sent. The stack is cleared either way,
            // so each batch starts fresh.
            if(filteredList.size() > 2) {
                for(int i = 1; i < filteredList.size()-1; i++) {
                    StackLocation.LocationPoint point = filteredList.get(i);
                    list.add(point.getLocationEntry(driverId, truckNum));
                }
            }
            StackLocation.instance().clear();
        }
        // The current entry always goes last, after any grouped points.
        list.add(entry);
        Logger.i(TAG, "Add location entry:" + entry);

        sendGps.execute(list.toArray(new LocationEntry[0]));
        // Resetting reason makes later periodic stopped entries go out with reason 0 unless a rule
        // sets a new one.
        reason = 0;
    }

    /**
     * Builds the foreground notification for a state and records it in savedState; the text names
     * the state, or falls back to a logout hint when LocationEntry has no label for it. From
     * Android O on, the channel is created on every call, and creating an existing channel leaves
     * its sound and importance as they were.
     */
    private Notification getMyActivityNotification(int state) {

        savedState = state;
        String text = "";
        int myImage = LocationEntry.getDrawableOfState(state);
        String state_txt = LocationEntry.getStringOfState(state);
        if (state_txt.length() > 0)
            text = "Current GPS State is [" + state_txt + "]";
        else
            text = "Logout to stop service.";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "GPS tracking service", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            return (new NotificationCompat.Builder(this, CHANNEL_ID)).setSmallIcon(myImage)
                    .setTicker("GPS Tracking service").setWhen(System.currentTimeMillis())
                    .setAutoCancel(false).setContentTitle("GPS Tracking service")
                    .setContentText(text).build();
        } else {
            return (new Notification.Builder(this)).setSmallIcon(myImage)
                    .setTicker("GPS Tracking service").setWhen(System.currentTimeMillis())
                    .setAutoCancel(false).setContentTitle("GPS Tracking service")
                    .setContentText(text).build();
        }
    }

    private void updateNotification(int state) {
        //Skip if the state is unchanged
        if (savedState == state) return;
        // Posting under myID replaces the current foreground notification rather than adding one.
        Notification notification = getMyActivityNotification(state);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(myID, notification);
    }

    /**
     * Folds a non-negative angle above 180 into the smaller turn: 200 becomes 160 and 180 stays
     * 180; negative values are returned unchanged.
     */
    public static double normalizeCourse(double course) {
        if (course < 0) return course;
        if (course > 180) {
            return 360 - course;
        }
        return course;
    }
}

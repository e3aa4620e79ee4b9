/*
 * Runs as an Android Service base class that keeps one live connector instance in a static field,
 * set by the constructor, so static accessors across the app can query it. Subclasses supply the
 * device type, the tick period and runPeriodicUpdate. The base class owns the shared bus and
 * location caches, their read timestamps and the freshness checks built on them. A Runner thread
 * ticks at the subclass period and wakes a Worker thread, which runs a FULL update and then, when
 * the send interval has passed, posts a report for the selected vehicle. onCreate puts the service
 * in the foreground, and each onStartCommand replaces the Runner.
 */
package com.calvirix.driver.extDevices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import androidx.core.app.NotificationCompat;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.extDevices.charactaristics.Param;
import com.calvirix.driver.ui.MainActivity;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

abstract public class UnitConnectorBase extends Service {

    protected static final long TIMER_NORMAL_CHECK_PERIOD =20000;
    protected static final long TIMER_START_CHECK_PERIOD =200;

    /**
     * Guarded by the synchronized setPause and isPause; the pause watchdog in Runner also clears
     * it while holding the same instance lock.
     */
    protected boolean isPause=false;

    /**
     * Seconds since the epoch, not milliseconds, as set by setLastBLERead.
     */
    protected long lastBLEReadTimeSec=0;
    /**
     * Set by stopService() and onDestroy and cleared in onCreate; Runner leaves its loop on the
     * next tick that sees it true, and isServiceRunning reports its negation.
     */
    private boolean stopService=false;



    public static boolean sendBroadcast =false;

    /**
     * 40000 ms: a value stamped at t counts as fresh for every check made before t + 40000.
     */
    protected static final long VALUES_VALID_PERIOD = 1000*10*4; // 10 sec *4
    protected String DeviceTypeSpec="";
    protected String macAddress ="?";
    protected String bleFw="?";

    public void setBleFw(String fw)
    {
        this.bleFw=fw;
    }

    /**
     * Only a BlueLink unit reports an address, with the colons removed, so "AA:BB:CC" becomes
     * "AABBCC"; any other type, or no instance, gives "".
     */
    public static String getMacAddress(){
        if(theOneandOnlyObject==null) return "";
        if(theOneandOnlyObject.getDeviceType().equals(DEVICE_TYPE_BLUELINK)){
            return theOneandOnlyObject.macAddress.replaceAll(":","");
        }
        return "";

    }

    /**
     * Like the address, this is reported only for BlueLink and stays "?" until setBleFw is called.
     */
    public static String getFWVersion(){
        if(theOneandOnlyObject==null) return "";
        if(theOneandOnlyObject.getDeviceType().equals(DEVICE_TYPE_BLUELINK)){
            return theOneandOnlyObject.bleFw;
        }
        return "";

    }
    public static int getConnectinState(){
        return connectionState;
    }
    /**
     * False both before any instance exists and after stopService or onDestroy has set the flag.
     */
    public static boolean isServiceRunning() {
        if(theOneandOnlyObject==null) return false;
        return !theOneandOnlyObject.stopService;
    }


    /**
     * Shared by getDisplayResourceId and getDisplayIcon: it is 0 while connected and otherwise
     * holds the time of the first call that saw the connected-to-disconnected change.
     */
    static long timeStampDisconnect;

    public static UnitConnectorBase getInstance() {
        return theOneandOnlyObject;
    }

    /**
     * Milliseconds when the current pause began, or 0 when not paused; the watchdog compares it
     * with its own captured copy to tell whether its pause is still the current one.
     */
    long startPauseTime=0;

    /**
     * The display methods compare getUnitType with DEVICE_TYPE_USB ignoring case, which decides
     * the shorter disconnect grace period.
     */
    public static final String DEVICE_TYPE_BLUELINK="BlueLink";
    public static final String DEVICE_TYPE_PICCOLO="Piccolo";
    public static final String DEVICE_TYPE_USB ="USB";
    public static final String DEVICE_TYPE_SPEC_USB ="USB";
    public static final String DEVICE_TYPE_SPEC_BLUE_LINK ="BlueLink";

    public static final String DEVICE_TYPE_SPEC_WIFI ="Wi-Fi";
    public static final String DEVICE_TYPE_SPEC_BLUE_STX ="BlueStx";

    static public final String ACTION_DEVICE_CHANGES="com.calvirix.driverlink.action.devicechanges";

    public static final String ACTION_HISTORY_READ_START="com.calvirix.driverlink.action.history_read_start";
    public static final String ACTION_HISTORY_READ_END="com.calvirix.driverlink.action.history_read_end";


    public static DeviceResponse prev;

    public static JBusValues getJBusValues() {
        return mJBusValues;
    }

    private static final ScheduledExecutorService scheduler = java.util.concurrent.Executors.newScheduledThreadPool(1);

    /**
     * Application context set in onCreate; the static helpers pass it to Logger, so it is null
     * until the service is created.
     */
    protected static Context context = null;



    /**
     * Also used as the lock by several static getters, including the ones that read
     * mLocationValues.
     */
    public static final JBusValues mJBusValues = new JBusValues();
    protected static final LocationValues mLocationValues = new LocationValues();


    public LocationValues getLocationValues() {
        return mLocationValues;
    }


    public static boolean isUnitConnectedBase() {
        if(theOneandOnlyObject==null) return false;
        return theOneandOnlyObject.isUnitConnected();
    }

    /**
     * Starting a pause stamps the time so the Runner watchdog can lift it after 60 s; ending it
     * writes 0, which the watchdog reads as a cancel.
     */
    protected synchronized void setPause(boolean isPause){
        this.isPause=isPause;
        if(isPause) startPauseTime=System.currentTimeMillis();
        else        startPauseTime=0;
    }

    protected synchronized boolean isPause(){
        return isPause;
    }


    public static byte CONNECTION_STATE_DISCONNECTED = 0;
    public static byte CONNECTION_STATE_CONNECTED = 1;
    public static byte CONNECTION_STATE_VERIFYING = 2;
    public static byte CONNECTION_STATE_VERIFY_FAILED = 3;
    public static byte CONNECTION_STATE_VERIFIED = 4;

    protected static String currentFriendlyNameConnected;
    protected static byte connectionState = CONNECTION_STATE_DISCONNECTED;

    protected static boolean gotUnitId=false;
    protected static boolean gotFmVer=false;
    protected static boolean gotHost=false;

    protected static boolean setUtcTime =false;
    protected static boolean saveConf=false;

    protected static boolean sentHistoryEnable=false;
    private static boolean fastRefreshJBus = false;
    protected static UnitConnectorBase theOneandOnlyObject = null;
    /**
     * Every construction overwrites the static instance, so the static accessors act on the most
     * recently constructed connector.
     */
    public UnitConnectorBase() {
        theOneandOnlyObject = this;
    }


    /**
     * Does nothing when no vehicle is selected; otherwise it builds a report from the shared bus
     * values, with rpt_type 4 where the Worker's periodic report uses 1.
     */
    public void sendDiagnostics() {
        if (PreferenceUtil.getSelectedVehicle() == null) return;
        ServerSendJBusData sendJbusData = new ServerSendJBusData(context, PreferenceUtil.getDriverId());
        JBusInfoForm jBusInfoForm = JBusInfoForm.createForm(mJBusValues);
        jBusInfoForm.rpt_type = 4;
        jBusInfoForm.time = System.currentTimeMillis();
        jBusInfoForm.truckNumber = PreferenceUtil.getSelectedVehicle().vehicleId;
        jBusInfoForm.mdtId = PreferenceUtil.getSelectedMdtId();
        if(WliDriverApplication.getLocationManager().hasValidLocation()) {
            Location l = WliDriverApplication.getLocationManager().getLocation();
            jBusInfoForm.lat = l.getLatitude();
            jBusInfoForm.lon = l.getLongitude();
        }else {
            // 360 lies outside any real latitude or longitude and is sent when the location
            // manager has no valid fix.
            jBusInfoForm.lon= 360;
            jBusInfoForm.lat= 360;
        }
        sendJbusData.execute(jBusInfoForm);
    }


    abstract public String getDeviceType();
    protected abstract long getTimerFastCheckPeriod();

    /**
     * Silently dropped when no connector instance exists.
     */
    public static void updateDevUnitInfo(String key,String value){
        if(theOneandOnlyObject != null){
            theOneandOnlyObject.updateUnitInfo(key,value);
        }
    }

    abstract public void updateUnitInfo(String key,String value);

    public static String getUnitType (){
        String ret = "";
        if(theOneandOnlyObject != null){
            ret = theOneandOnlyObject.getDeviceType();
        }
        return ret;
    }
    /**
     * Gives "none" with no instance, while getUnitType gives "" in that case.
     */
    public static String getServiceType(){
        String ret = "none";
        if(theOneandOnlyObject != null){
            ret = theOneandOnlyObject.getServiceTypeInternal();
        }
        return ret;
    }
    abstract public String getServiceTypeInternal();
    abstract public boolean isUnitConnected();

    abstract public List<Param> getJBusParams();

    /**
     * Called from the Worker thread, not the Runner, so a slow read delays only the Worker.
     */
    abstract void  runPeriodicUpdate(ReadMode mode);

    public enum ReadMode{FULL, JBUS, SPEED};

    public static int getRpm() {
        return mJBusValues.getRpm();
    }

    /**
     * Keeps showing the connected resource for a grace period after a disconnect: 15000 ms for USB
     * and 30000 ms for other types. For example, a non-USB unit seen disconnected at t=100000
     * still gets the connected resource up to t=129999. With no instance the result is 0.
     */
    public static int getDisplayResourceId() {
        if(theOneandOnlyObject==null) return 0;
        if (theOneandOnlyObject.isUnitConnected()) {
            theOneandOnlyObject.lastIsConnected=true;
            timeStampDisconnect=0L;
            return bitmapDeviceConnected;
        }
        if(theOneandOnlyObject.lastIsConnected) {
            timeStampDisconnect = System.currentTimeMillis();
            theOneandOnlyObject.lastIsConnected = false;
        }
        // If the unit was never seen connected, timeStampDisconnect is still 0, so the elapsed
        // time is huge and the disconnected resource is returned at once.
        if(getUnitType().equalsIgnoreCase(DEVICE_TYPE_USB)) {
            if(System.currentTimeMillis() - timeStampDisconnect < 15000L) return bitmapDeviceConnected;
        }else{
            if(System.currentTimeMillis() - timeStampDisconnect < 30000L) return bitmapDeviceConnected;
        }
        return bitmapDeviceDisconnected;

    }
    /**
     * Previous connected state seen by the display methods, so the disconnect time is recorded
     * only on the change and not on every call.
     */
    boolean lastIsConnected;

    protected static Bitmap bitmapDeviceOK = null;
    protected static Bitmap bitmapDevice = null;
    protected static int bitmapDeviceConnected = 0;
    protected static int bitmapDeviceDisconnected = 0;
    /**
     * Same grace logic as getDisplayResourceId, but non-USB units get 60000 ms. Both methods share
     * timeStampDisconnect and lastIsConnected, so whichever runs first after a disconnect sets the
     * start of the grace period.
     */
    public static Bitmap getDisplayIcon() {
        if (theOneandOnlyObject == null) {
            return null;
        }
        if (theOneandOnlyObject.isUnitConnected()) {
            theOneandOnlyObject.lastIsConnected = true;
            timeStampDisconnect = 0L;
            return bitmapDeviceOK;
        }
        if (theOneandOnlyObject.lastIsConnected) {
            timeStampDisconnect = System.currentTimeMillis();
            theOneandOnlyObject.lastIsConnected = false;
        }
        if (getUnitType().equalsIgnoreCase(DEVICE_TYPE_USB)) {
            if (System.currentTimeMillis() - timeStampDisconnect < 15000L) return bitmapDeviceOK;
        }else {
            if (System.currentTimeMillis() - timeStampDisconnect < 60000L) return bitmapDeviceOK;
        }
        return bitmapDevice;
    }
    private static boolean disconnectedPopupShown=false;

    /**
     * USB only: returns true once per disconnected spell. The first call that gets bitmapDevice
     * returns true and later calls return false, until a call sees the OK icon and re-arms the
     * flag. Calling getDisplayIcon here also advances the disconnect tracking.
     */
    public static boolean showDisconnectPopup(){
        if(getUnitType().equalsIgnoreCase(DEVICE_TYPE_USB)){
            if(getDisplayIcon() == bitmapDevice){
                if(disconnectedPopupShown) return false;
                disconnectedPopupShown=true;
                return true;
            }
            else
                disconnectedPopupShown=false;
        }
        return false;
    }


    /**
     * Whole seconds: System.currentTimeMillis()/1000 truncates, so 1700000000999 ms becomes
     * 1700000000.
     */
    public void setLastBLERead(){
        lastBLEReadTimeSec=System.currentTimeMillis()/1000;
    }

    protected static long lastJBusValueReadTime = 0;
    private static long lastLocationValueReadTime = 0;
    private static long lastOdometerValueReadTime = 0;



    /**
     * All four must hold: an instance exists, the unit is connected, the bus reports connected,
     * and the last read is less than VALUES_VALID_PERIOD old. A read stamped at 1000000 passes
     * until 1039999.
     */
    public static boolean hasValidJBusResults(){
        if(theOneandOnlyObject==null) return false;
        if(!theOneandOnlyObject.isUnitConnected()) return false;
        if(!mJBusValues.isJbusConnected()) return false;
        return System.currentTimeMillis() < lastJBusValueReadTime + VALUES_VALID_PERIOD;
    }
    /**
     * The location and odometer checks look only at their timestamps, with no check that an
     * instance exists or the unit is connected.
     */
    public static boolean hasValidLocationResults(){
        return System.currentTimeMillis() < lastLocationValueReadTime + VALUES_VALID_PERIOD;
    }

    public static boolean hasValidOdometerResults(){
        return System.currentTimeMillis() < lastOdometerValueReadTime + VALUES_VALID_PERIOD;
    }

    /**
     * Each stamp opens a new VALUES_VALID_PERIOD window for the matching hasValid check above.
     */
    public static void setLastJBusInfoTime() {
        lastJBusValueReadTime = System.currentTimeMillis();
    }
    public static void setLastLocationInfo() {
        lastLocationValueReadTime = System.currentTimeMillis();
    }
    public static void setLastOdometerInfo() {
        lastOdometerValueReadTime = System.currentTimeMillis();
    }

    /**
     * Builds a new JBusValues from the shared one while holding its lock, so the caller is not
     * handed the live object that updates keep changing.
     */
    public static JBusValues getLastJBusResults(){
        synchronized (mJBusValues) {
            return new JBusValues(mJBusValues);
        }
    }

    /**
     * The location snapshot is also taken under the mJBusValues lock, not a lock on
     * mLocationValues.
     */
    public static LocationValues getLastLocationsResults(){
        synchronized (mJBusValues) {
            return new LocationValues(mLocationValues);
        }
    }




    public static double getLastOdometer(){
        synchronized (mJBusValues) {
            if(hasValidOdometerResults())
                return mJBusValues.getOdometerMiles();
            else
                return -1;
        }
    }

    /**
     * Leaves lastOdometerValueReadTime untouched, so getLastOdometer can return 0 while the old
     * window is still open.
     */
    public static void clearLastOdometer(){
        synchronized (mJBusValues) {
                mJBusValues.setOdometerMiles(0);
        }
    }

    /**
     * Returns -1 for stale or unconnected data. With fresh data, any state other than moving gives
     * 0.
     */
    public static double getLastJbusSpeed(){
        if(hasValidJBusResults()) {
            if(mJBusValues.getVehicleState()!=JBusValues.VEHICLE_MOVING) return 0; // vehicle not moving, report zero speed
            return mJBusValues.getMph();
        }
        return -1;
    }
    /**
     * Speed is in metres per second; a negative stored speed is reported as -1, the same as stale
     * data.
     */
    public static double getLastUnitGPSSpeed(){
        synchronized (mJBusValues) {
            if(hasValidLocationResults() && mLocationValues.getSpeedMps()>=0)
                return mLocationValues.getSpeedMps();
            else
                return -1;
        }
    }


    /**
     * 255 is returned whenever hasValidJBusResults fails, so callers get a state only from fresh
     * data.
     */
    public static int getLastVehicleState(){
        synchronized (mJBusValues) {
            if(hasValidJBusResults())
                return mJBusValues.getVehicleState();
            else
                return 255;
        }
    }
    public static boolean isVehicleStateIsMoving(){
        return getLastVehicleState() == JBusValues.VEHICLE_MOVING;
    }

    /**
     * The engine counts as on in any of three states: ON, MOVING or STOPPED.
     */
    public static boolean isEngineOn(){
        int vSate=getLastVehicleState();
        return vSate == JBusValues.VEHICLE_ON  || vSate == JBusValues.VEHICLE_MOVING || vSate == JBusValues.VEHICLE_STOPPED;
    }


    public static String getLastResultsStr() {
        synchronized (mJBusValues) {
            return mJBusValues.getJBusValuesStr();
        }
    }

    /**
     * With clear set, the need-send flag is reset under the same lock before the string is read,
     * so a concurrent isNeedSend cannot also see it set.
     */
    public static String getLastDiagStr(boolean clear) {
        synchronized (mJBusValues) {
            if(clear) mJBusValues.setNeedSend(false);
            return mJBusValues.getDiagStr();
        }
    }

    public static boolean isNeedSend() {
        synchronized (mJBusValues) {
            return hasValidJBusResults() && mJBusValues.isNeedSend();
        }
    }

    /**
     * Time of the Worker's last periodic upload; 0 means none yet, which makes the first eligible
     * tick send at once.
     */
    public long lastSent=0;

    /**
     * Splits the fixed-rate ticking (Runner) from the slow work (Worker), so a long
     * runPeriodicUpdate does not stretch the Runner's check period. Runner is a daemon thread.
     */
    public class Runner extends Thread {
        public boolean run=true;
        Worker worker;
        boolean startWaiting=false;
        /**
         * Only every 30th tick, counting from 0, logs a "run" line.
         */
        long tickCount=0;

        public Runner( ){
            this.setDaemon(true);
        }


        /**
         * The loop ends on any of three conditions: the program is exiting, stopService is set, or
         * run has been cleared from outside.
         */
        public void run()
        {
            Logger.e(context,"Runner",Thread.currentThread().getId()+" start");
            worker = new Worker();
            worker.start();

            while (run) {
                if((tickCount++% 30)==0) {
                    Logger.e(context, "Runner", Thread.currentThread().getId() + " run");
                }

                if(MainActivity.programIsExiting()){
                    run=false;
                    break;
                }

                lastRunTime=System.currentTimeMillis();
                if(stopService){ run=false; break;}

                // next() only notifies; if the Worker is still busy in runPeriodicUpdate the
                // notify finds no waiter and is lost, so slow updates skip ticks rather than queue
                // them.
                if(!isPause()) {
                    worker.next();
                }else{
                    Logger.v(context, "Runner","Pause");
                    // startWaiting limits each pause to one watchdog thread, whatever the number
                    // of ticks spent paused.
                    if(!startWaiting){
                        startWaiting=true;
                        // Captures which pause this watchdog belongs to, so a later pause with a
                        // different start time is not cleared by it.
                        final long pauseStart=startPauseTime;
                        Logger.v(context, "Runner","Pause start waiting");
                        new Thread(new Runnable(){public void run() {
                            try {
                                // Watchdog for a single pause: checks once a second until
                                // setPause zeroes or replaces startPauseTime or 60000 ms have
                                // passed since the pause began, whichever comes first.
                                while (startPauseTime>0 && startPauseTime==pauseStart && System.currentTimeMillis()-startPauseTime<1000*60) {
                                    Thread.sleep(1000);
                                }
                                // Takes the instance lock that setPause uses. If the pause it
                                // watched is still current after 60 s, it forces isPause off. For
                                // example, a pause begun at t=0 and never ended is lifted at about
                                // t=60000 and the next tick calls next() again.
                                synchronized (UnitConnectorBase.this) {
                                    if(startPauseTime==0 || startPauseTime!=pauseStart) {
                                        Logger.v(context, "Runner", "Pause waiting canceled");
                                    }else {
                                        Logger.v(context, "Runner", "Pause reset");
                                        isPause = false;
                                    }
                                    // Zeroes the start time only if it is still this watchdog's
                                    // own, so a newer pause keeps its timestamp and gets a
                                    // watchdog of its own once startWaiting is reset.
                                    if(startPauseTime==pauseStart) startPauseTime=0;
                                    startWaiting=false;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                           }
                        }}).start();
                    }
                }
                // The period is read from the subclass on every tick, so a subclass can change the
                // rate while running.
                try {
                    Thread.sleep(getTimerFastCheckPeriod());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Interrupting makes the Worker's wait throw, and the Worker then returns; this runs
            // only after the loop has exited.
            worker.interrupt();
            Logger.e(context,"Runner",Thread.currentThread().getId()+" done");
        }

        /**
         * Blocks in wait() until next() notifies it, then does one FULL update and, if due, one
         * upload per wake-up.
         */
        class Worker extends Thread {
            public void run(){
                while (run) {

                    synchronized (this) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    runPeriodicUpdate(ReadMode.FULL);

                    // Sends when a vehicle is selected and either nothing has been sent or the
                    // interval, in minutes, has passed. With an interval of 5, 5*60*1000 = 300000
                    // ms, so after a send at t=0 the first wake-up after t=300000 sends again.
                    if(PreferenceUtil.getSelectedVehicle() !=null && (lastSent==0 || System.currentTimeMillis() - lastSent  > PreferenceUtil.getJbusSendInterval()*60*1000) ){
                            ServerSendJBusData sendJbusData = new ServerSendJBusData(context, PreferenceUtil.getDriverId());
                            JBusInfoForm jBusInfoForm = JBusInfoForm.createForm(mJBusValues);
                            jBusInfoForm.rpt_type = 1;
                            jBusInfoForm.time = System.currentTimeMillis();
                            jBusInfoForm.truckNumber = PreferenceUtil.getSelectedVehicle().vehicleId;
                            jBusInfoForm.mdtId = PreferenceUtil.getSelectedMdtId();
                            if (WliDriverApplication.getLocationManager().hasValidLocation()) {
                                Location l = WliDriverApplication.getLocationManager().getLocation();
                                jBusInfoForm.lat = l.getLatitude();
                                jBusInfoForm.lon = l.getLongitude();
                            } else {
                                jBusInfoForm.lon = 360;
                                jBusInfoForm.lat = 360;
                            }
                            sendJbusData.execute(jBusInfoForm);
                            // Stamped after execute returns, so the next interval counts from the
                            // send attempt, not from when the update began.
                            lastSent = System.currentTimeMillis();
                    }
                }
            }

            /**
             * Must lock on the Worker itself, because notify requires holding the monitor the
             * Worker waits on.
             */
            public void next(){
                synchronized (this) {
                    this.notify();
                }
            }
        }
    }

    /**
     * Written on every Runner tick.
     */
    long lastRunTime=0;

    long counter=0;

    public static long getLastEngHoures(){
        synchronized (mJBusValues) {
            return mJBusValues.getEngineHours();
        }
    }

    protected void nextHistory(){
    }

    public static void setFastRefreshJbus(boolean fastRefreshJbus){
        fastRefreshJBus=fastRefreshJbus;
    }

    public static boolean isFastRefreshJbus(){
        return fastRefreshJBus;
    }
    Runner runner;

    protected boolean inStopService(){
        return stopService;
    }

    /**
     * Sets the flag first so the Runner exits at its next tick, then stops the current static
     * instance, which may be a different object from this one. Any exception is discarded.
     */
    public void stopService(){
        try {
            stopService=true;
            if(theOneandOnlyObject!=null) theOneandOnlyObject.stopSelf();
        }catch (Exception e){}
    }

    /**
     * Only clears the flag. The thread ends after its current sleep and then interrupts its
     * Worker.
     */
    protected void stopRunner(){
        if(runner != null){
            Logger.i(context, BLEConnector.TAG, "Request Stop runner");
            runner.run=false;
        }

    }


    /**
     * The four parsers share one contract: null gives -1 at once, and unparsable text such as
     * "12x" logs and gives -1, which a caller cannot tell apart from a real input of "-1".
     */
    public static long strToLong(String s)
    {
        if (s == null) {return -1;}
        try {
            return Long.parseLong(s);
        }
        catch (Exception ex)
        {
             Logger.e(context,"UnitConnectorBase", "strToLong error", ex);
        }

        return -1;
    }

    public static int strToInt(String s)
    {
        if (s == null) {return -1;}
        try {
            return Integer.parseInt(s);
        }
        catch (Exception ex)
        {
            Logger.e(context,"UnitConnectorBase", "strToInt error", ex);
        }

        return -1;
    }

    public static double strToDouble(String s)
    {
        if (s == null) {return -1;}
        try {
            return Double.parseDouble(s);
        }
        catch (Exception ex)
        {
            Logger.e(context,"UnitConnectorBase", "strToDouble error", ex);
        }

        return -1;
    }
    public static float strToFloat(String s)
    {
        if (s == null) {return -1;}
        try {
            return Float.parseFloat(s);
        }
        catch (Exception ex)
        {
            Logger.e(context,"UnitConnectorBase", "strToFloat error", ex);
        }

        return -1;
    }


    /**
     * Only sets flags: the Runner notices on its next tick after its sleep, and then interrupts
     * its Worker.
     */
    @Override
    public void onDestroy() {
        stopService=true;
        if (runner!=null) runner.run = false;

    }

    /**
     * The Service lifecycle runs onCreate before onStartCommand, so context is set before any
     * Runner or static helper here logs with it; resetting the flag lets a recreated service
     * report itself as running.
     */
    @Override
    public void onCreate() {
        context = getApplicationContext();
        stopService = false;

        // Create a PendingIntent for the MainActivity to launch when the notification is tapped
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        int pendingFlags = android.app.PendingIntent.FLAG_IMMUTABLE|android.app.PendingIntent.FLAG_IMMUTABLE;
        // Tapping the notification opens MainActivity through this PendingIntent.
        pendingIntent = android.app.PendingIntent.getActivity(this, 0, notificationIntent, pendingFlags);

        // startForeground requires a nonzero notification ID; this one is also passed to
        // startForegroundNew.
        startForegroundNew(33333,  pendingIntent);
    }
    /**
     * Posts an ongoing notification and promotes the service to the foreground.
     */
    void startForegroundNew( int notificationID,PendingIntent pendingIntent)
    {
        String channelId = "com.example.driverlink.unit";
        String channelName = "DriverLink Unit Connector";
        Notification notification;
        // Channels exist from API 26 on; this one is minimum importance, silent and private on the
        // lock screen, and creating it again with the same ID does not duplicate it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_MIN);
            chan.setLightColor(Color.BLUE);
            chan.setSound(null, null); //no sound
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                    channelId );
            notification = notificationBuilder.setOngoing(true).setContentTitle("DriverLink")
                    .setContentText(channelName)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            // From API 33 the service is started with the location foreground-service type.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                startForeground(notificationID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION );
            } else {
                startForeground(notificationID, notification);
            }

        } else {
            Notification.Builder notificationBuilder = new Notification.Builder( this );
            notification = notificationBuilder.setContentTitle("DriverLink")
                    .setContentText(channelName)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                startForeground(notificationID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(notificationID, notification);
            }

        }


    }

    /**
     * Each start request sets the old Runner's run flag to false and starts a new Runner, so the
     * two overlap until the old one finishes its sleep. START_STICKY asks the system to recreate
     * the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.d(context, "UnitConnectorBase", "onStartCommand:"+getUnitType());
        if (runner!=null) runner.run = false;

        runner = new Runner();
        runner.start();
        return Service.START_STICKY;
    }


    /**
     * Renders whole hours and zero-padded minutes and drops leftover seconds: 3725 gives "1:02",
     * 7800 gives "2:10", and any negative input gives "NA".
     */
    public static String getEngineHoursSecStr(long seconds)
    {
        if (seconds < 0) {
            return "NA";
        }
        // Minutes are taken modulo 60 after the division, so the hours part carries everything
        // above 59 minutes.
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        if (minutes < 10L)
        {
            return hours +":0" + minutes;
        }
        return hours + ":" + minutes;
    }


}

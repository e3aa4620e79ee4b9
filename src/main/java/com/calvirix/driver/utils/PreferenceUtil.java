/*
 * Keeps the driver app's settings and working state in the Android default SharedPreferences,
 * behind static getters and setters that each use a fixed key and a default for when the key is
 * absent. init must run first: it stores both the preferences and the Context, and the Context is
 * later used for broadcasts and package lookups. Every write goes through commit(), so the value
 * is written synchronously before the setter returns. Some setters do more than store. A new
 * device id or a different vehicle sets a sync flag and sends a broadcast. A changed or zero MDT
 * id makes the application clear its sensors. The vehicle list and the selected vehicle are kept
 * as JSON strings through JsonUtils. Messaging times are stored under keys built from the group
 * and driver id.
 */
package com.calvirix.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Vehicles;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles Shared Preferences
 */
public class PreferenceUtil {

    /**
     * Shared by every method. It is null until init runs, and any accessor called before then
     * throws a NullPointerException.
     */
    static SharedPreferences prefManager;
    /**
     * Set by init and used to send the sync broadcasts and to look up package info. It is separate
     * from the Context that isEnableTemperatureBubbleByUser takes as an argument.
     */
    static Context context;
    public static final String MODE_NO_UPLOAD = "noup";
    public static final String FORCE_RESET_SYNC_PIN = "9992005";

    private static boolean investMode;

    public static boolean isInvestMode() {
        return PreferenceUtil.investMode;
    }

    public static SharedPreferences getPrefManager() {
        return PreferenceUtil.prefManager;
    }

    public static void clearAll() {
        // Wipes every key in the default preferences, so each getter then falls back to its
        // default. For example, isDisclosuresPermissionsDeclared becomes false again.
        prefManager.edit().clear().commit();
    }

    /**
     * Works as a persisted counter: it reads the last id with a default of 0, adds one, commits,
     * and returns the new value boxed as an Integer. The first call on fresh storage returns 1 and
     * the next returns 2. The read and the write are separate steps.
     */
    public static Object getNextZipFileId() {
        Integer zip_file_id = prefManager.getInt("zip_file_id", 0);
        zip_file_id++;
        prefManager.edit().putInt("zip_file_id", zip_file_id).commit();
        return zip_file_id;
    }

    public static void setBool(String key, boolean boolVal) {
        // Turns the boolean into "true" or "false", so the string check that follows always
        // matches one branch and the value is always stored.
        checkSetBooleanValue(key, "" + boolVal);
    }

    public static void setString(String key, String strVal) {
        prefManager.edit().putString(key, strVal).commit();
    }

    public static void setReadlastUpdate(long ticks, String sensorSerialNumber) {
        // Keeps one timestamp per sensor, with '*' in the serial replaced by '_'. For example,
        // serial "AB*12" is stored under lastUpdatedOn_AB_12. The serial must not be null.
        prefManager.edit().putLong("lastUpdatedOn_" + sensorSerialNumber.replace("*", "_"), ticks).commit();
    }

    public static long getReadlastUpdate(String sensorSerialNumber) {
        // Uses the same key mapping as the setter and returns 0 for a sensor that has never been
        // recorded.
        return prefManager.getLong("lastUpdatedOn_" + sensorSerialNumber.replace("*", "_"), 0L);
    }

    public static void setLong(String key, long longVal) {
        prefManager.edit().putLong(key, longVal).commit();
    }

    public static long getLong(String key) {
        // Returns -1 when the key is absent, unlike the typed getters further down, which have
        // their own defaults.
        return prefManager.getLong(key, -1);
    }

    public static String getString(String key) {
        // Returns null when absent, whereas getPref returns "" for the same case.
        return prefManager.getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return prefManager.getBoolean(key, false);
    }

    public static int getInt(String key) {
        return prefManager.getInt(key, -1);
    }

    /**
     * Parses a boolean string without regard to case: "TRUE" and "False" are accepted. Any other
     * string, such as "yes" or "", returns without writing, so the earlier stored value stays.
     */
    private static void checkSetBooleanValue(String key, String booleanVal) {
        boolean boolToSave;

        if (booleanVal.compareToIgnoreCase("true") == 0)
            boolToSave = true;
        else if (booleanVal.compareToIgnoreCase("false") == 0)
            boolToSave = false;
        else {
            return;
        }

        prefManager.edit().putBoolean(key, boolToSave).commit();
    }

    public static boolean useDirectEmail() {
        // Defaults to true, so direct email stays on until false is stored.
        return prefManager.getBoolean("use_direct_email", true);
    }

    public static void checkInit(Context context) {
        // Initialises only on the first call. Later calls keep the existing preferences and
        // Context, whereas init replaces both.
        if (PreferenceUtil.prefManager == null) {
            init(context);
        }
    }

    public static void init(Context ctx) {
        context = ctx;
        // Takes the app's default preferences file for the given Context. Every key below lives in
        // this one file.
        prefManager = PreferenceManager.getDefaultSharedPreferences(ctx);
    }


    public static String getServerAddress() {
        return prefManager.getString("wli_server_uri", null);
    }

    public static void setServerAddress(String host) {
        prefManager.edit().putString("wli_server_uri", host).commit();
    }

    /**
     * The SMTP server that problem reports are mailed through, as host:port. Unset, none is sent.
     */
    public static String getMailServerAddress() {
        return prefManager.getString("mail_server_uri", null);
    }

    public static void setMailServerAddress(String hostAndPort) {
        prefManager.edit().putString("mail_server_uri", hostAndPort).commit();
    }

    public static String getLicenseServerAddress() {
        // If no value is stored, a built-in default address is used. A stored empty string is not
        // null, so it is returned as it is.
        String licenseServer = prefManager.getString("license_server_uri", null);
        if (licenseServer == null) {
            licenseServer = "https://auth.driver-server.example";
        }
        return licenseServer;
    }

    public static String getAuthToken() {
        return prefManager.getString("at", null);
    }

    public static void setAuthToken(String token) {
        prefManager.edit().putString("at", token).commit();
    }

    public static String getProgramVersion() {
        PackageInfo packageInfo = null;

        try {
            // Needs the Context from init. The result reads as name(code); for example,
            // versionName 2.3 with versionCode 45 gives "2.3(45)".
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.format("%s(%s)", packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the package lookup throws NameNotFoundException.
        return "1.x(1)";
    }


    public static String getPref(String key) {
        return prefManager.getString(key, "");
    }

    public static void setPref(String key, String val) {
        prefManager.edit().putString(key, val).commit();
    }

    public static void setVehicles(Vehicles vehicles) {
        // The whole vehicle list is kept as one JSON string under a single key and replaced on
        // every call.
        String json = JsonUtils.toJson(vehicles);
        prefManager.edit().putString("vehicles", json).commit();
    }

    public static Vehicles getVehicles() {
        // Reads "" when nothing is stored and hands it to JsonUtils.
        String json = prefManager.getString("vehicles", "");
        Vehicles vehicles = JsonUtils.fromJson(json, Vehicles.class);
        // An empty Vehicles stands in for a failed or absent parse, so this method never returns
        // null.
        if (vehicles == null) {
            vehicles = new Vehicles();
        }
        return vehicles;
    }

    public static void setTimeZoneOffset(float val) {
        prefManager.edit().putFloat("timeZoneOffset", val).commit();
    }

    public static float getTimeZoneOffset() {
        // Returns -5 when no offset has been stored.
        return prefManager.getFloat("timeZoneOffset", -5);
    }

    public static void setDeviceId(String val) {
        // The comparison ignores case, so "abc" replacing "ABC" does not trigger a sync. val must
        // not be null, because equalsIgnoreCase is called on it. The sync flag is set before the
        // new id is written.
        if (!val.equalsIgnoreCase(getDeviceId()))
            PreferenceUtil.setDeviceIdNeedToSync(true);
        prefManager.edit().putString("device_id", val).commit();
    }

    public static void setDeviceIdNeedToSync(boolean val) {
        prefManager.edit().putBoolean("device_id_needToSync", val).commit();
        // The broadcast is sent on every call, whether val is true or false. It relies on the
        // Context stored by init.
        PreferenceUtil.context.sendBroadcast(new Intent("com.calvirix.wlidriver.sync_device_id"));
    }

    public static Boolean deviceIdNeedToSync() {
        return prefManager.getBoolean("device_id_needToSync", false);
    }

    public static Boolean vehicleNeedToSync() {
        return prefManager.getBoolean("need_register_vehicle", false);
    }

    public static String getDeviceId() {
        return prefManager.getString("device_id", "");
    }


    public static void setDriverId(String val) {
        prefManager.edit().putString("driver_id", val).commit();
    }


    public static String getDriverId() {
        return prefManager.getString("driver_id", "");
    }


    public static void setSelectedVehicle(Vehicles.Vehicle v) {
        // Clearing writes an empty string rather than removing the key, and it resets the vehicle
        // id. Passing 0 to setSelectedMdtId always clears the application's sensors.
        if (v == null) {
            prefManager.edit().putString("selected_vehicle", "").commit();
            PreferenceUtil.setCurrentVehicleId("");
            PreferenceUtil.setSelectedMdtId(0);
        } else {
            // Reading the stored vehicle here also rewrites mdt_id from it. A registration sync is
            // requested only when there is no stored vehicle or its MdtId differs from the new
            // one.
            Vehicles.Vehicle currentvehicle = getSelectedVehicle();
            if (currentvehicle == null || currentvehicle.MdtId != v.MdtId)
                PreferenceUtil.setNeedRegisterVehicle(true);
            PreferenceUtil.setCurrentVehicleId(v.vehicleId);
            // This is called before the JSON is written, so the sensors are cleared by comparing
            // against the previous mdt_id. Example: stored 5, new 7 clears the sensors; stored 7,
            // new 7 does not.
            PreferenceUtil.setSelectedMdtId(v.MdtId);
            String json = JsonUtils.toJson(v);
            prefManager.edit().putString("selected_vehicle", json).commit();
        }
    }


    public static void setCurrentVehicleId(String val) {
        prefManager.edit().putString("vehicle_id", val).commit();
    }

    public static String getCurrentVehicleId() {
        return prefManager.getString("vehicle_id", "");
    }

    public static Vehicles.Vehicle getSelectedVehicle() {
        // Returns null only when the key was never written. After clearing, the stored value is
        // "", and that goes on to JsonUtils.
        String json = prefManager.getString("selected_vehicle", null);
        if (json == null) {
            return null;
        }
        Vehicles.Vehicle vehicle = JsonUtils.fromJson(json, Vehicles.Vehicle.class);
        if (vehicle != null) {
            // Keeps mdt_id in step with the stored vehicle. If the two differ, this read clears
            // the sensors through setSelectedMdtId.
            PreferenceUtil.setSelectedMdtId(vehicle.MdtId);
        }
        return vehicle;
    }

    public static void setNeedRegisterVehicle(boolean val) {
        prefManager.edit().putBoolean("need_register_vehicle", val).commit();
        // The broadcast goes out only when the flag turns on. Setting it to false just stores the
        // value.
        if (val)
            PreferenceUtil.context.sendBroadcast(new Intent("com.calvirix.wlidriver.sync_vehicle"));
    }

    public static void setGroupId(String val) {
        prefManager.edit().putString("group_id", val).commit();
    }


    public static String getGroupId() {
        return prefManager.getString("group_id", "");
    }


    public static void setSelectedMdtId(long val) {
        long mdt_id = getSelectedMdtId();
        // Sensors are cleared when the id changes, and also whenever the new id is 0, even if 0
        // was already stored. The new id is committed after the clear.
        if (val == 0 || mdt_id != val) {
            WliDriverApplication.getApp().clearSensors();
        }
        prefManager.edit().putLong("mdt_id", val).commit();
    }


    public static long getSelectedMdtId() {
        return prefManager.getLong("mdt_id", 0);
    }

    public static boolean isConnectedToBlueLink() {
        // Decides from the number of characters in the decimal form of the id. For example,
        // 1000000000000 has 13 digits and gives true, 999999999999 has 12 and gives false, and the
        // default 0 gives false.
        String mdt_id = "" + getSelectedMdtId();
        return mdt_id.length() >= 13;
    }


    public static void setTimeZoneCode(String val) {
        prefManager.edit().putString("tz_code", val).commit();
    }

    public static void setTimeZoneOlson(String val) {
        prefManager.edit().putString("tz_code_olson", val).commit();
    }

    public static void setTimeZoneShortCode() {
        // Derived rather than passed in: it takes the short standard-time name of whatever
        // getTimeZone resolves at the time of the call.
        String val = PreferenceUtil.getTimeZone().getDisplayName(false, TimeZone.SHORT);
        prefManager.edit().putString("time_zone_short_code", val).commit();
    }

    public static String getTimeZoneCode() {
        // Defaults to "EST". getTimeZone uses this only when no Olson id is stored.
        return prefManager.getString("tz_code", "EST");
    }

    public static String getTimeZoneOlson() {
        return prefManager.getString("tz_code_olson", "");
    }


    public static void setLocalNotificationTitle(String val) {
        prefManager.edit().putString("notification_title", val).commit();
    }

    public static void setLocalNotificationMessage(String val) {
        prefManager.edit().putString("notification_message", val).commit();
    }

    public static String getLocalNotificationTitle() {
        return prefManager.getString("notification_title", "");
    }

    public static String getLocalNotificationMessage() {
        return prefManager.getString("notification_message", "");
    }

    public static void setAppMode(int val) {
        prefManager.edit().putInt("app_mode", val).commit();
    }

    public static int getAppMode() {
        // Returns 1 when no app mode has been stored.
        return prefManager.getInt("app_mode", 1);
    }


    public static void setA2DMode(int val) {
        prefManager.edit().putInt("a2d_mode", val).commit();
    }

    public static int getA2DMode() {
        return prefManager.getInt("a2d_mode", 0);
    }

    public static boolean isAllowMessaging() {
        return prefManager.getBoolean("allow_messaging", false);
    }

    public static void setAllowMessaging(boolean val) {
        prefManager.edit().putBoolean("allow_messaging", val).commit();
    }

    public static void setTempUnit(String val) {
        // A null or empty unit is ignored, so the previously stored unit is kept.
        if (!Utils.isNullOrEmpty(val)) {
            prefManager.edit().putString("temp_unit", val).commit();
        }
    }

    public static String getTempUnit() {
        return prefManager.getString("temp_unit", "");
    }

    public static String getTempUnitString() {
        // Adds a degree sign in front, so "C" gives "°C". With no unit stored the result is just
        // "°".
        return "°" + getTempUnit();
    }

    public static TimeZone getTimeZone() {
        String tzCodeOlson = PreferenceUtil.getTimeZoneOlson();
        // An Olson id, when stored, takes priority over the short code. TimeZone.getTimeZone
        // returns GMT for an id it does not recognise.
        if (Utils.isNullOrEmpty(tzCodeOlson)) {
            return TimeZoneConvertor.getTimeZoneByTimeZoneCode(PreferenceUtil.getTimeZoneCode());
        }
        return TimeZone.getTimeZone(tzCodeOlson);
    }

    public static String getTimeZoneShortCode() {
        return prefManager.getString("time_zone_short_code", "EST");
    }

    public static void setEnableTempSettings(boolean val) {
        prefManager.edit().putBoolean("enable_temp_settings", val).commit();
    }


    public static boolean isEnableTempSettings() {
        return prefManager.getBoolean("enable_temp_settings", false);
    }

    public static void setEnableRoute(boolean val) {
        prefManager.edit().putBoolean("enable_route", val).commit();
    }

    public static boolean isEnableRoute() {
        return prefManager.getBoolean("enable_route", false);
    }


    public static void setLastLogin(long millis) {
        prefManager.edit().putLong("last_login", millis).commit();
    }

    public static long getLastLogin() {
        // The default is worked out on each call as 12 hours before now: 12*60*60*1000 =
        // 43,200,000 ms, which fits in int arithmetic. A driver who has never logged in therefore
        // appears to have logged in half a day ago.
        return prefManager.getLong("last_login", System.currentTimeMillis() - 12 * 60 * 60 * 1000);
    }


    public static void setEnableGpsTracking(boolean val) {
        prefManager.edit().putBoolean("enableGpsTracking", val).commit();
    }


    public static void setGpsSendDriveIntervalMin(int val) {
        prefManager.edit().putInt("gpsSendDriveIntervalMin", val).commit();
    }


    public static void setGpsSendStopIntervalMin(int val) {
        prefManager.edit().putInt("gpsSendStopIntervalMin", val).commit();
    }

    public static boolean isSendGpsOnStartStop() {
        return prefManager.getBoolean("sendGpsOnStartStop", false);
    }

    public static void setSendGpsOnStartStop(boolean val) {
        prefManager.edit().putBoolean("sendGpsOnStartStop", val).commit();
    }

    public static int getSendGpsOnCourseChangedDegree() {
        return prefManager.getInt("sendGpsOnCourseChangedDegree", 0);
    }

    public static void setSendGpsOnCourseChangedDegree(int val) {
        prefManager.edit().putInt("sendGpsOnCourseChangedDegree", val).commit();
    }

    public static boolean isEnableGpsTracking() {
        return prefManager.getBoolean("enableGpsTracking", false);
    }

    public static int getGpsSendDriveIntervalMin() {
        // Returns 2 when no value is stored; the stop interval below returns 60.
        return prefManager.getInt("gpsSendDriveIntervalMin", 2);
    }


    public static int getGpsSendStopIntervalMin() {
        return prefManager.getInt("gpsSendStopIntervalMin", 60);
    }

    public static void setAllowDriverEmailTempReport(boolean val) {
        prefManager.edit().putBoolean("allowDriverEmailTempReport", val).commit();
    }

    public static boolean isAllowDriverEmailTempReport() {
        return prefManager.getBoolean("allowDriverEmailTempReport", false);
    }

    public static void setEnableBeaconsService(boolean val) {
        prefManager.edit().putBoolean("enableBeaconsService", val).commit();
    }

    public static void setEnableBeaconsServiceForPiccolo(boolean val) {
        prefManager.edit().putBoolean("enableBeaconsServiceForPiccolo", val).commit();
    }

    public static boolean isEnableBeaconsService() {
        return prefManager.getBoolean("enableBeaconsService", false);
    }

    public static boolean isEnableBeaconsServiceForPiccolo() {
        return prefManager.getBoolean("enableBeaconsServiceForPiccolo", false);
    }

    public static void setBeaconSendInterval(int val) {
        prefManager.edit().putInt("beaconSendInterval", val).commit();
    }

    public static void setBeaconConnectTimeout(int val) {
        prefManager.edit().putInt("beaconConnectTimeout", val).commit();
    }

    public static void setBeaconDisconnectTimeout(int val) {
        prefManager.edit().putInt("beaconDisconnectTimeout", val).commit();
    }

    public static int getBeaconSendInterval() {
        return prefManager.getInt("beaconSendInterval", 1);
    }

    public static int getBeaconDisconnectTimeout() {
        return prefManager.getInt("beaconDisconnectTimeout", 30);
    }

    public static int getBeaconConnectTimeout() {
        return prefManager.getInt("beaconConnectTimeout", 90);
    }

    public static void setBraceletSendInterval(int val) {
        prefManager.edit().putInt("braceletSendInterval", val).commit();
    }

    public static void setBraceletTempClimit(double val) {
        // Stored as a float, so the double is narrowed. A value such as 36.6 comes back as the
        // nearest float, not exactly 36.6.
        prefManager.edit().putFloat("braceletTempClimit", (float) val).commit();
    }

    public static double getBraceletTempClimit() {
        return prefManager.getFloat("braceletTempClimit", 0.0f);
    }

    public static int getBraceletSendInterval() {
        return prefManager.getInt("braceletSendInterval", 0);
    }

    public static void setBraceletDisconnectTimeout(int val) {
        prefManager.edit().putInt("braceletDisconnectTimeout", val).commit();
    }

    public static int getBraceletDisconnectTimeout() {
        return prefManager.getInt("braceletDisconnectTimeout", 30);
    }

    public static void setGroupIdNumber(int val) {
        prefManager.edit().putInt("groupIdNumber", val).commit();
    }

    public static int getGroupIdNumber() {
        return prefManager.getInt("groupIdNumber", 0);
    }

    public static void setEnableSchoolBus(boolean val) {
        prefManager.edit().putBoolean("enableSchoolBus", val).commit();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isEnableSchoolBus() {
        return prefManager.getBoolean("enableSchoolBus", false);
    }

    public static void setEnableBracelet(boolean val) {
        prefManager.edit().putBoolean("enableBracelet", val).commit();
    }

    public static boolean isEnableBracelet() {
        return prefManager.getBoolean("enableBracelet", false);
    }

    public static void setOdometerSynced(boolean odometerSynced, float odometer_miles) {
        // The flag is committed first and the odometer is adjusted afterwards.
        prefManager.edit().putBoolean("odometerSynced", odometerSynced).commit();
        if (!odometerSynced) {
            // When the sync is turned off, the local odometer restarts at 0 miles.
            setCurrentOdometer(0);
        } else {
            setOdometerFromServer(odometer_miles);
            // The server reading is added to the existing local count instead of replacing it.
            // Example: local 5 miles and server 100 gives 105.
            setCurrentOdometer(odometer_miles + getCurrentOdometer());
        }
    }

    public static boolean isOdometerSynced() {
        return prefManager.getBoolean("odometerSynced", false);
    }

    public static void setCurrentOdometer(float val) {
        prefManager.edit().putFloat("odometer_miles", val).commit();
    }

    public static float getCurrentOdometer() {
        return prefManager.getFloat("odometer_miles", 0);
    }

    public static void addDistanceToOdometer(float distanceM) {
        // Converts metres to miles at 1609.344 m per mile. For example, 3218.688 m adds 2 miles to
        // the stored total.
        PreferenceUtil.setCurrentOdometer(getCurrentOdometer() + distanceM / 1609.344f);
    }

    public static void setOdometerFromServer(float val) {
        prefManager.edit().putFloat("odometerFromServer_miles", val).commit();
    }

    public static float getOdometerFromServer() {
        return prefManager.getFloat("odometerFromServer_miles", 0);
    }

    public static void setEnableJBusService(boolean val) {
        prefManager.edit().putBoolean("enableJbusService", val).commit();
    }

    public static boolean isEnableJBusService() {
        return prefManager.getBoolean("enableJbusService", false);
    }

    public static void setJBusSendInterval(int val) {
        prefManager.edit().putInt("jbusSendInterval", val).commit();
    }

    public static int getJbusSendInterval() {
        return prefManager.getInt("jbusSendInterval", 1);
    }

    public static void setStopTime(long val) {
        prefManager.edit().putLong("stop_time", val).commit();
    }

    public static long getStopTime() {
        return prefManager.getLong("stop_time", 0);
    }

    public static void setStopTimeConfirmed(boolean val) {
        prefManager.edit().putBoolean("stop_time_confirmed", val).commit();
    }

    public static boolean isStopTimeConfirmed() {
        return prefManager.getBoolean("stop_time_confirmed", false);
    }

    public static void setTotalRamSize(Float val) {
        // val is unboxed for putFloat, so it must not be null.
        prefManager.edit().putFloat("ram_size", val).commit();
    }

    public static Float getTotalRamSize() {
        return prefManager.getFloat("ram_size", 0);
    }

    public static void setReportEmails(String val) {
        prefManager.edit().putString("report_emails", val).commit();
    }

    public static String getReportEmails() {
        return prefManager.getString("report_emails", "");
    }

    public static void setBeaconType(String val) {
        prefManager.edit().putString("beaconProtocol", val).commit();
    }

    public static String getBeaconType() {
        // Returns "eddystone" when no protocol has been stored.
        return prefManager.getString("beaconProtocol", "eddystone");
    }

    public static void setReportChangeTemp(boolean val) {
        prefManager.edit().putBoolean("reportChangeTemp", val).commit();
    }

    public static boolean isReportChangeTemp() {
        // Defaults to true, so change reports are on until they are turned off.
        return prefManager.getBoolean("reportChangeTemp", true);
    }

    public static void setReportChangeTempValue(int val) {
        prefManager.edit().putInt("reportChangeTempValue", val).commit();
    }

    public static int getReportChangeTempValue() {
        return prefManager.getInt("reportChangeTempValue", 2);
    }

    public static boolean isDisclosuresPermissionsDeclared() {
        return prefManager.getBoolean("isDisclosuresPermissionsDeclared", false);
    }

    public static void setDisclosuresPermissionsDeclared() {
        // Can only set the flag to true. Only clearAll makes isDisclosuresPermissionsDeclared
        // return false again.
        prefManager.edit().putBoolean("isDisclosuresPermissionsDeclared", true).commit();
    }


    public static void setRollOffTracking(boolean val) {
        prefManager.edit().putBoolean("rollOffTracking", val).commit();
    }

    public static boolean isRollOffTracking() {
        return prefManager.getBoolean("rollOffTracking", false);
    }

    public static void setRollOffTrackingMoveTimeout(int val) {
        prefManager.edit().putInt("rollOffTrackingMoveTimeout", val).commit();
    }

    public static int getRollOffTrackingMoveTimeout() {
        return prefManager.getInt("rollOffTrackingMoveTimeout", 1);
    }

    public static void setDriverLinkEnableMap(boolean val) {
        prefManager.edit().putBoolean("driverLinkEnableMap", val).commit();
    }

    public static boolean isDriverLinkEnableMap() {
        return prefManager.getBoolean("driverLinkEnableMap", false);
    }

    public static void setUnitViewMode(int val) {
        prefManager.edit().putInt("unitViewMode", val).commit();
    }

    public static int getUnitViewMode() {
        return prefManager.getInt("unitViewMode", 0);
    }

    public static void setUnitsSortBy(String val) {
        prefManager.edit().putString("unitsSortBy", val).commit();
    }

    public static String getUnitsSortBy() {
        // The sort key is kept as a string, and its default is "0" rather than a number.
        return prefManager.getString("unitsSortBy", "0");
    }


    public static void setEnableRFIDReader(boolean val) {
        prefManager.edit().putBoolean("rfid_reader_enable", val).commit();
    }

    public static boolean isEnableRFIDReader() {
        // Both flags must be true. If the school bus feature is off, the reader counts as off
        // whatever rfid_reader_enable holds.
        return isEnableSchoolBus() && prefManager.getBoolean("rfid_reader_enable", false);
    }

    public static void setCurrentCustomerId(int value) {
        prefManager.edit().putInt("currentCustomerId", value).commit();
    }

    public static int getCurrentCustomerId() {
        return prefManager.getInt("currentCustomerId", 0);
    }

    public static void setEnableScoreboard(boolean val) {
        prefManager.edit().putBoolean("enableScoreboard", val).commit();
    }

    public static boolean isEnableScoreboard() {
        return prefManager.getBoolean("enableScoreboard", false);
    }

    public static void setSmartGpsGroupingEnable(boolean val) {
        prefManager.edit().putBoolean("smartGpsGrouping", val).commit();
    }

    public static boolean isSmartGpsGroupingEnable() {
        return prefManager.getBoolean("smartGpsGrouping", false);
    }

    public static void setSmartGpsGroupingFilter(int val) {
        // Values below 1 are replaced with 5 before storing, so 0 or -3 are stored as 5, while 1
        // is stored as given.
        if (val < 1) val = 5;
        prefManager.edit().putInt("smartGpsGroupingFilter", val).commit();
    }

    public static int getSmartGpsGroupingFilter() {
        return prefManager.getInt("smartGpsGroupingFilter", 5);
    }

    public static void setSoundDuration(int val) {
        prefManager.edit().putInt("soundDuration", val).commit();
    }

    public static int getSoundDuration() {
        // Returns 20 when no duration has been stored.
        return prefManager.getInt("soundDuration", 20);
    }

    public static void setNotificationsLastTimeRead(long time) {
        prefManager.edit().putLong("notificationsLastTimeRead", time).commit();
    }

    public static long getNotificationsLastTimeRead() {
        return prefManager.getLong("notificationsLastTimeRead", 0);
    }

    public static void setEnableTemperatureBubble(boolean val) {
        prefManager.edit().putBoolean("enableTemperatureBubble", val).commit();
    }

    public static boolean isEnableTemperatureBubble() {
        return prefManager.getBoolean("enableTemperatureBubble", false);
    }

    public static boolean isEnableTemperatureBubbleByUser(Context context) {
        // The feature flag in the default preferences is checked first. If it is off, the user
        // setting is never read.
        if (!isEnableTemperatureBubble()) return false;
        // Opens the file named package name plus "_preferences" through the Context passed in, not
        // through prefManager. showBubble defaults to true, so only a stored false hides the
        // bubble.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        return sp.getBoolean("showBubble", true);
    }

    public static void setAutoUploadRfTagTemperatureHistory(boolean val) {
        prefManager.edit().putBoolean("autoUploadRfTagTemperatureHistory", val).commit();
    }

    public static boolean isAutoUploadRfTagTemperatureHistory() {
        // Auto-upload defaults to true; the timeout below defaults to 2 minutes.
        return prefManager.getBoolean("autoUploadRfTagTemperatureHistory", true);
    }

    public static void setAutoUploadRfTagTemperatureHistoryTimeoutMin(int val) {
        prefManager.edit().putInt("autoUploadRfTagTemperatureHistoryTimeoutMin", val).commit();
    }

    public static int getAutoUploadRfTagTemperatureHistoryTimeoutMin() {
        return prefManager.getInt("autoUploadRfTagTemperatureHistoryTimeoutMin", 2);
    }

    /**
     * The key of the messaging module's times for one conversation: group and driver id, e.g.
     * "fleet1_driver1". true gives the signed-in driver's key lower-cased.
     */
    public static String getGroupDriverId(boolean lowerCase) {
        String id = getGroupDriverId(getDriverId());
        // Locale.US keeps lower-casing independent of the device locale.
        return lowerCase ? id.toLowerCase(Locale.US) : id;
    }

    public static String getGroupDriverId(String driverId) {
        // There is no check on either part. With no group stored, driver "driver1" gives
        // "_driver1".
        return getGroupId() + "_" + driverId;
    }

    /**
     * CreateTime of the newest message downloaded; 0 before the first download.
     */
    public static long getLatestMessageTime(String groupDriverId) {
        return prefManager.getLong("latestMessageTime_" + groupDriverId, 0);
    }

    public static void setLatestMessageTime(String groupDriverId, long time) {
        // Each conversation key gets its own latestMessageTime_ entry, so time for one
        // conversation never overwrites another's.
        prefManager.edit().putLong("latestMessageTime_" + groupDriverId, time).commit();
    }

    /**
     * When the driver last looked at the conversation; 0 if never.
     */
    public static long getLastReadMessageTime(String groupDriverId) {
        return prefManager.getLong("lastReadMessageTime_" + groupDriverId, 0);
    }

    public static void setLastReadMessageTime(String groupDriverId, long time) {
        // Stored separately from the latest message time. Comparing the two per conversation shows
        // whether newer messages are unread.
        prefManager.edit().putLong("lastReadMessageTime_" + groupDriverId, time).commit();
    }
}

/*
 * Stores location fixes in a SQLite table and reads them back per driver, with
 * LocationDatabaseHelper opening the database and running the create statement held here. Writes
 * go through addLocEntry and the delete methods, and each of them sets the static dbChanged flag.
 * getAllLocationEntries fills the static locationList through readFromCursor and then clears the
 * flag, so later reads for the same driver reuse that list. The flag, the list and cachedDriverId
 * are static, so every handler instance shares one cache, and a write through any instance makes
 * the next read from any instance query again. deleteOldEntries removes rows older than the cutoff
 * from getStartTimeToKeep.
 */
package com.calvirix.driver.gpstracking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvirix.driver.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocationDatabaseHandler {

    public static final String KEY_ID = "driver_id";
    public static final String COL_DATE = "date";
    public static final String COL_LONG = "longitude";
    public static final String COL_LAT = "latitude";
    public static final String COL_ALT = "altitude";
    public static final String COL_BEARING = "bearing";
    public static final String COL_SPEED = "speed";
    public static final String COL_TYPE = "type";
    public static final String COL_TRUCK = "truckNum";
    public static final String COL_GPS_CITY = "city";
    public static final String COL_GPS_STATE = "state";
    public static final String COL_GPS_ADDRESS = "gps_address";
    public static final String COL_GPS_COUNTRY = "gps_country";
    public static final String COL_GPS_POSTAL_CODE = "gps_postal_code";
    public static final String COL_GPS_TIME = "gps_time";
    public static final String COL_JBUS = "jbus";
    public static final String COL_DIAG = "diag";
    public static final String COL_REASON = "reason";
    public static final String COL_MOVE_TYPE = "move_type";
    public static final String COL_STOPPED_SINCE = "stopped_since";
    public static final String COL_STOP_TIME = "stop_time";
    public static final String COL_TOOL_ROAD = "toll_road";
    public static final String COL_ALARM_TYPE = "alarmType";
    public static final String COL_TOTAL_DISTANCE = "totalDistance";
    /**
     * While this is false, getAllLocationEntries returns locationList without querying when asked
     * for the same driver. The add and delete methods set it back to true, and the next read then
     * rebuilds the list.
     */
    static boolean dbChanged = true;
   /**
    * Set in the constructor and used by every database method; unlike the cache fields, it belongs
    * to one instance.
    */
   LocationDatabaseHelper dbHelper = null;
    /**
     * Shared by all instances and handed out directly by getAllLocationEntries, so it holds the
     * rows of the last queried driver, newest first.
     */
    static List<LocationEntry> locationList = new ArrayList<>();
    /**
     * Holds String.valueOf of the last queried driverID, so a null ID is cached as the text
     * "null"; it is compared with the requested ID to decide whether locationList can be reused.
     */
    static String cachedDriverId = null;

    public static final String TABLE_LOCATION = "locationTable";

    /**
     * Column order matters here: readFromCursor reads the first seventeen columns, driver_id
     * through diag, by position from SELECT *, so a column inserted before diag would shift those
     * reads. Columns after diag are read by name.
     */
    static final String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION +
            "(" + KEY_ID + " TEXT KEY,"
            + COL_DATE + " INTEGER,"
            + COL_LONG + " REAL,"
            + COL_LAT + " REAL,"
            + COL_ALT + " REAL,"
            + COL_BEARING + " REAL,"
            + COL_SPEED + " REAL,"
            + COL_TYPE + " INTEGER,"
            + COL_TRUCK + " TEXT,"
            + COL_GPS_CITY + " TEXT,"
            + COL_GPS_STATE + " TEXT,"
            + COL_GPS_ADDRESS + " TEXT,"
            + COL_GPS_COUNTRY + " TEXT,"
            + COL_GPS_POSTAL_CODE + " TEXT,"
            + COL_GPS_TIME + " INTEGER,"
            + COL_JBUS + " TEXT,"
            + COL_DIAG + " TEXT,"
            + COL_REASON + " INTEGER,"
            + COL_MOVE_TYPE + " INTEGER,"
            + COL_STOP_TIME + " TEXT,"
            + COL_STOPPED_SINCE + " INTEGER,"
            + COL_TOOL_ROAD + " INTEGER,"
            + COL_ALARM_TYPE + " TEXT,"
            + COL_TOTAL_DISTANCE + " REAL"
            + ")";

    public static String getTableName() {
        return TABLE_LOCATION;
    }

    public LocationDatabaseHandler(Context context) {
        dbHelper = new LocationDatabaseHelper(context);
    }

    public static String getCreateStr() {
        return CREATE_LOCATION_TABLE;
    }

    /**
     * getWritableDatabase first creates or upgrades the database as needed. Calling onCreate again
     * then runs CREATE TABLE IF NOT EXISTS, which adds the table only when it is missing and
     * leaves existing rows alone.
     */
    public void checkTablesExist() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.onCreate(db);
    }

    /**
     * Any exception here is swallowed without a trace. dbChanged is set right after the insert
     * call, so the next read rebuilds the list and includes the entry.
     */
    public void addLocEntry(LocationEntry entry) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, entry.getDriverID());
            values.put(COL_DATE, entry.getTime());
            values.put(COL_LONG, entry.getLongitude());
            values.put(COL_LAT, entry.getLatitude());
            values.put(COL_ALT, entry.getAltitude());
            values.put(COL_BEARING, entry.getBearingDeg());
            values.put(COL_SPEED, entry.getSpeed());
            values.put(COL_TYPE, entry.getType());
            values.put(COL_TRUCK, entry.getTruckNum());
            values.put(COL_GPS_CITY, entry.getGpsCity());
            values.put(COL_GPS_STATE, entry.getGpsState());
            values.put(COL_GPS_ADDRESS, entry.getGpsAddress());
            values.put(COL_GPS_COUNTRY, entry.getGpsCountry());
            values.put(COL_GPS_POSTAL_CODE, entry.getGpsPostalCode());
            values.put(COL_GPS_TIME, entry.getGpsTime());
            values.put(COL_JBUS, entry.getJBus());
            values.put(COL_DIAG, entry.getDiag());
            values.put(COL_REASON, entry.get_reason());
            values.put(COL_STOP_TIME, entry.get_stopTime());
            values.put(COL_STOPPED_SINCE, entry.get_stoppedSince());
            // The toll-road flag goes in as the int that isTollRoad returns, matching the INTEGER
            // column.
            values.put(COL_TOOL_ROAD, entry.isTollRoad());
            values.put(COL_ALARM_TYPE, entry.getAlarmType());
            values.put(COL_TOTAL_DISTANCE, entry.getTotalDistance());
            // Inserting Row
            db.insert(TABLE_LOCATION, null, values);
            dbChanged = true;
        } catch (Exception e) {

        }

    }

    /**
     * Fills entry from the cursor's current row without moving the cursor. If any read throws, the
     * remaining setters are skipped and the entry keeps its defaults for those fields, but the
     * caller still adds it to the list.
     */
    private void readFromCursor(Cursor cursor, LocationEntry entry) {
        try {
            // Parse all the values
            int i = 0;

            // i counts up from 0, so each call reads the next column in CREATE_LOCATION_TABLE
            // order: 0 is driver_id, 1 is date, and so on up to 16 for diag.
            entry.setDriverID(cursor.getString(i++));
            entry.setUtcTimeMs(cursor.getLong(i++));
            entry.setLongitude(cursor.getDouble(i++));
            entry.setLatitude(cursor.getDouble(i++));
            entry.setAltitude(cursor.getDouble(i++));
            entry.setBearingDeg(cursor.getFloat(i++));
            entry.setSpeedMeterPerSec(cursor.getFloat(i++));
            entry.setType(cursor.getInt(i++));
            entry.setTruckNum(cursor.getString(i++));
            entry.setGpsCity(cursor.getString(i++));
            entry.setGpsState(cursor.getString(i++));
            entry.setGpsAddress(cursor.getString(i++));
            entry.setGpsCountry(cursor.getString(i++));
            entry.setGpsPostalCode(cursor.getString(i++));
            entry.setGpsTime(cursor.getLong(i++));
            entry.setJBus(cursor.getString(i++));
            entry.setDiag(cursor.getString(i++));
            // From here on, columns are looked up by name, so their place in the row does not
            // matter; on an upgraded database, alarmType and totalDistance are added at the end by
            // ALTER TABLE and are still found.
            entry.setTollRoad(cursor.getInt(cursor.getColumnIndex(COL_TOOL_ROAD)));
            entry.set_reason(cursor.getInt(cursor.getColumnIndex(COL_REASON)));
            entry.set_stoppedSince(cursor.getString(cursor.getColumnIndex(COL_STOPPED_SINCE)));
            entry.set_stopTime(cursor.getInt(cursor.getColumnIndex(COL_STOP_TIME)));
            entry.setAlarmType(cursor.getString(cursor.getColumnIndex(COL_ALARM_TYPE)));
            entry.setTotalDistance(cursor.getFloat(cursor.getColumnIndex(COL_TOTAL_DISTANCE)));


        } catch (Exception e) {

        }
    }


    /**
     * The list itself is returned, not a copy. Rows come
     * newest first by date. A null driverID is bound as the text "null".
     */
    public List<LocationEntry> getAllLocationEntries(String driverID) {

        // String.valueOf maps null to "null", the same way cachedDriverId was stored, so a
        // repeated null request also hits the cache.
        if (dbChanged == false && String.valueOf(driverID).equals(cachedDriverId)) {
            return locationList;
        }
        // A fresh list is made instead of clearing the old one, so a list returned by an earlier
        // call keeps its contents.
        locationList = new ArrayList<LocationEntry>();

        String selectQuery = "SELECT  * FROM " + TABLE_LOCATION + " WHERE " +
                KEY_ID + "=?" +
                " ORDER BY " + COL_DATE + " DESC;";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(driverID)});
        // moveToFirst returns false when no rows match, which leaves locationList empty; that
        // empty result is cached like any other.
        if (cursor.moveToFirst()) {
            do {
                LocationEntry entry = new LocationEntry();

                readFromCursor(cursor, entry);


                // Adding entry to list
                locationList.add(entry);


            } while (cursor.moveToNext());
        }

        cursor.close();
        // The driver key and the flag are set together after all rows are read, so the next call
        // for this ID returns the same list object.
        cachedDriverId = String.valueOf(driverID);
        dbChanged = false;

        return locationList;
    }


    /**
     * Removes every row for the ID. It is bound through String.valueOf, so a null ID matches rows
     * whose driver_id is the text "null".
     */
    public void deleteDriver(String driverId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_LOCATION, KEY_ID + " = ?", new String[]{String.valueOf(driverId)});
        dbChanged = true;
    }

    /**
     * Removes the rows whose driver and date both match. The bound text is compared as a number
     * because date has INTEGER affinity, and it must equal timeMs to the millisecond; every row of
     * that driver with that timestamp goes.
     */
    public void deleteEntryDriver(String driverId, long timeMs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_LOCATION, KEY_ID + " = ? AND " + COL_DATE + " = ?", new String[]{String.valueOf(driverId), String.valueOf(timeMs)});
        dbChanged = true;
    }

    /**
     * The number of calendar days, counted back from today, whose rows survive deleteOldEntries.
     */
    static final int MAX_DAYS_TO_KEEP = 7;


    /**
     * Steps back seven calendar days in the time zone from PreferenceUtil and truncates to
     * midnight there. If it is Thursday 14:30 in that zone, the result is the previous Thursday
     * 00:00:00.000, so seven whole days plus today so far are kept. Calendar.add on DATE, rather
     * than subtracting milliseconds, keeps the result at local midnight across a daylight-saving
     * change.
     */
    public static long getStartTimeToKeep() {
        Calendar cal = Calendar.getInstance(PreferenceUtil.getTimeZone());
        cal.setTime(new Date());
        cal.add(Calendar.DATE, -MAX_DAYS_TO_KEEP);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }


    public void deleteOldEntries() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Applies to every driver, not just one. The comparison is strict, so a row stamped
        // exactly at the midnight cutoff stays.
        db.delete(TABLE_LOCATION, COL_DATE + " < ?", new String[]{Long.toString(getStartTimeToKeep())});
        dbChanged = true;
    }


    public int getLocEntriesCount() {
        // Counts the rows of all drivers as the cursor's row count; this method neither reads nor
        // changes the cache.
        String countQuery = "SELECT  * FROM " + TABLE_LOCATION;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();

        cursor.close();

        return cnt;
    }


}

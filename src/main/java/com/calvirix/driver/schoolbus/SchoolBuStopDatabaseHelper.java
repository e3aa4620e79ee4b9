/*
 * Defines the SQLite database for cached school-bus stop batches. It holds one table with text
 * group and driver ids, an integer date and a JSON text column, and the table has no primary key,
 * so rows with the same values can repeat.
 */
package com.calvirix.driver.schoolbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SchoolBuStopDatabaseHelper  extends SQLiteOpenHelper {

    // All Static variables
// Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "schoolBusStopStore";

    // Stops table name
    public static final String TABLE_NAME = "schoolBusStopsTable";


    // Stops table column names
    public static final String COL_GROUP_ID = "group_id";
    public static final String COL_DRIVER_ID = "driver_id";
    /**
     * Holds the millisecond time from storeToDb, which also serves as the key for deleting a row.
     */
    public static final String COL_DATE = "date";
    public static final String COL_DATA = "data";

    static final String CREATE_LOCATION_TABLE =  "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
            COL_GROUP_ID+" TEXT," +
            COL_DRIVER_ID+" TEXT," +
            COL_DATE+" INTEGER," +
            COL_DATA+" TEXT)";


    public SchoolBuStopDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table is already present.
        db.execSQL(CREATE_LOCATION_TABLE);
    }

    /**
     * Only version 1 exists. If DATABASE_VERSION is raised, this empty upgrade keeps the old table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

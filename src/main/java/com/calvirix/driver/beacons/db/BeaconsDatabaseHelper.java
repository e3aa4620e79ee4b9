/*
 * Defines the beaconStore database at version 1 with a single four-column table, and exposes the
 * table and column names that BeaconsDatabaseHandler uses to build its queries.
 */
package com.calvirix.driver.beacons.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BeaconsDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "beaconStore";

    public static final String TABLE_NAME = "beaconsTable";

    public static final String COL_GROUP_ID = "group_id";           //TEXT
    public static final String COL_DRIVER_ID = "driver_id";         //TEXT
    public static final String COL_DATE = "date";                   //INTEGER
    public static final String COL_DATA = "data";                   //TEXT

    /**
     * There is no primary key or unique constraint, so identical rows can be inserted more than
     * once.
     */
    static final String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            + COL_GROUP_ID + " TEXT,"
            + COL_DRIVER_ID + " TEXT,"
            + COL_DATE + " INTEGER,"
            + COL_DATA + " TEXT"
            +")";

    public BeaconsDatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LOCATION_TABLE);
    }

    /**
     * This method does nothing, so raising DATABASE_VERSION leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

package com.calvirix.driver.gpstracking.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvirix.driver.utils.Logger;

public class LocationDatabaseHelper extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "locationStore";

    public LocationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LocationDatabaseHandler.getCreateStr());
    }

    private static final int DATABASE_VERSION_PRE_ALARM_TYPE = 10;
    private static final int DATABASE_VERSION_PRE_TOTAL_DISTANCE = 11;

    /**
     * Each column has its own version check. A database at version 10 gets both columns, and one
     * at 11 gets only totalDistance. The first statement has its own try, so if it fails the
     * second still runs. The exception is logged rather than thrown, so opening the database still
     * completes at version 12.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            String alterAlarmTypeColumn = "ALTER TABLE " + LocationDatabaseHandler.TABLE_LOCATION + " ADD COLUMN " + LocationDatabaseHandler.COL_ALARM_TYPE + " TEXT";
            String alterTotalDistanceColumn = "ALTER TABLE " + LocationDatabaseHandler.TABLE_LOCATION + " ADD COLUMN " + LocationDatabaseHandler.COL_TOTAL_DISTANCE + " REAL";
            if (oldVersion <= DATABASE_VERSION_PRE_ALARM_TYPE) {
                try {
                    db.execSQL(alterAlarmTypeColumn);
                } catch (Exception e) {
                    Logger.e(null, "Location DB", "LocationDatabaseHelper onUpgrade exception: ", e);
                    e.printStackTrace();
                }
            }
            if (oldVersion <= DATABASE_VERSION_PRE_TOTAL_DISTANCE) {
                db.execSQL(alterTotalDistanceColumn);
            }
        } catch (Exception e) {
            Logger.e(null, "Location DB", "LocationDatabaseHelper onUpgrade exception: ", e);
            e.printStackTrace();
        }
    }

}

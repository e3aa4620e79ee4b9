/*
 * SQLiteOpenHelper opens or creates the database file and runs onCreate once, on first creation,
 * to make the table. The column names are public so JBusDatabaseHandler builds its queries from
 * them.
 */
package com.calvirix.driver.extDevices.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the jbusStore database file, which holds the single jbusTable (the JBus upload queue).
 */
public class JBusDatabaseHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade does nothing, so raising this number would not change the table's schema.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "jbusStore";

    public static final String TABLE_NAME = "jbusTable";

    public static final String COL_GROUP_ID = "group_id";           //TEXT
    public static final String COL_DRIVER_ID = "driver_id";         //TEXT
    public static final String COL_DATE = "date";                   //INTEGER
    public static final String COL_DATA = "data";                   //TEXT

    /**
     * IF NOT EXISTS makes the statement harmless if the table is already there.
     */
    static final String CREATE_JBUS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            + COL_GROUP_ID + " TEXT,"
            + COL_DRIVER_ID + " TEXT,"
            + COL_DATE + " INTEGER,"
            + COL_DATA + " TEXT"
            +")";

    public JBusDatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only when the database file does not exist yet.
        db.execSQL(CREATE_JBUS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

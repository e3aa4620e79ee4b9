/*
 * Stores and reads BeaconEntry rows in the SQLite table defined by BeaconsDatabaseHelper, using
 * one helper per handler. addEntry inserts a row, getAllEntries returns one driver's rows newest
 * first, and deleteEntryDriver removes a driver's rows that match one exact date, so the driver id
 * and date together act as the key for a row.
 */
package com.calvirix.driver.beacons.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BeaconsDatabaseHandler {

    BeaconsDatabaseHelper dbHelper = null;

    public BeaconsDatabaseHandler(Context context){
        dbHelper = new BeaconsDatabaseHelper(context);
    }

    /**
     * Any exception from opening the database or inserting is swallowed, so the caller gets no
     * sign that an insert failed.
     */
    public void addEntry(BeaconEntry beaconEntry){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            /**
             * ContentValues object save a set of values that
             * the ContentResolver can process.
             */
            ContentValues values = new ContentValues();
            values.put(BeaconsDatabaseHelper.COL_GROUP_ID, beaconEntry.groupId);
            values.put(BeaconsDatabaseHelper.COL_DRIVER_ID, beaconEntry.driverId);
            values.put(BeaconsDatabaseHelper.COL_DATE, beaconEntry.date);
            values.put(BeaconsDatabaseHelper.COL_DATA, beaconEntry.data);

            db.insert(BeaconsDatabaseHelper.TABLE_NAME, null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty list when the driver has no rows. A null driverId becomes the text "null"
     * through String.valueOf, so it only matches rows stored with that text.
     */
    public List<BeaconEntry> getAllEntries(String driverId) {
        List<BeaconEntry> entryList = new ArrayList<BeaconEntry>();
        String selectQuery = "SELECT  * FROM " + BeaconsDatabaseHelper.TABLE_NAME + " WHERE " + BeaconsDatabaseHelper.COL_DRIVER_ID + "=? ORDER BY " + BeaconsDatabaseHelper.COL_DATE + " DESC;" ;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(driverId)});

        if (cursor.moveToFirst()) {
            do {
                BeaconEntry entry = new BeaconEntry();
                readFromCursor(cursor, entry);
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entryList;
    }

    /**
     * Each column is looked up by name, so the column order of SELECT * does not matter. An
     * exception stops the copy and leaves the remaining fields at their defaults.
     */
    private void readFromCursor(Cursor cursor, BeaconEntry entry) {
        try {
            entry.groupId = cursor.getString(cursor.getColumnIndex(BeaconsDatabaseHelper.COL_GROUP_ID));
            entry.driverId = cursor.getString(cursor.getColumnIndex(BeaconsDatabaseHelper.COL_DRIVER_ID));
            entry.date = cursor.getLong(cursor.getColumnIndex(BeaconsDatabaseHelper.COL_DATE));
            entry.data = cursor.getString(cursor.getColumnIndex(BeaconsDatabaseHelper.COL_DATA));
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the driver id's rows whose date equals datetime exactly.
     */
    public void deleteEntryDriver(String id, long datetime){
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Both values are bound as strings. Every row of that driver with the same date is
        // removed, not just the first one.
        db.delete(BeaconsDatabaseHelper.TABLE_NAME, BeaconsDatabaseHelper.COL_DRIVER_ID + " = ? AND " + BeaconsDatabaseHelper.COL_DATE + " = ?",
                new String[]{String.valueOf(id), String.valueOf(datetime)});
    }

}

/*
 * Writes and reads rows through JBusDatabaseHelper, which creates the table when the database is
 * first opened. addEntry queues a form, getAllEntries reads one driver's rows in date order, and
 * deleteEntryDriver removes rows by driver and date. Insert and row-read errors are swallowed;
 * query and delete errors reach the caller.
 */
package com.calvirix.driver.extDevices.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over jbusTable, the queue ServerSendJBusData stores forms in until the server
 * takes them.
 */
public class JBusDatabaseHandler {

    /**
     * One helper per handler; every method opens the database through it.
     */
    JBusDatabaseHelper dbHelper = null;

    public JBusDatabaseHandler(Context context){
        dbHelper = new JBusDatabaseHelper(context);
    }

    /**
     * A failed insert drops the entry, as in the other upload queues.
     */
    public void addEntry(JBusEntry jbusEntry){
        try {
            // On the first open the helper runs onCreate, so the table exists before the insert.
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(JBusDatabaseHelper.COL_GROUP_ID, jbusEntry.groupId);
            values.put(JBusDatabaseHelper.COL_DRIVER_ID, jbusEntry.driverId);
            values.put(JBusDatabaseHelper.COL_DATE, jbusEntry.date);
            values.put(JBusDatabaseHelper.COL_DATA, jbusEntry.data);

            // insert returns -1 on a failed insert instead of throwing; the result is ignored, so
            // such a row is lost silently.
            db.insert(JBusDatabaseHelper.TABLE_NAME, null, values);
        } catch (Exception e) {
        }
    }

    /**
     * This driver's rows, oldest first, so the server gets them in the order they were taken.
     */
    public List<JBusEntry> getAllEntries(String driverId) {
        List<JBusEntry> entryList = new ArrayList<JBusEntry>();
        // driverId is bound as a query parameter, not spliced into the SQL text.
        String selectQuery = "SELECT  * FROM " + JBusDatabaseHelper.TABLE_NAME + " WHERE " + JBusDatabaseHelper.COL_DRIVER_ID + "=? ORDER BY " + JBusDatabaseHelper.COL_DATE + " ASC;" ;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(driverId)});

        // When no rows match, the loop is skipped and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                JBusEntry entry = new JBusEntry();
                readFromCursor(cursor, entry);
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only on this path; an exception in the loop would skip this line.
        cursor.close();

        return entryList;
    }

    private void readFromCursor(Cursor cursor, JBusEntry entry) {
        try {
            // getColumnIndex returns -1 for a missing column, so the get call throws and is
            // swallowed. That field and every later one keep their defaults (null, or 0 for date).
            entry.groupId = cursor.getString(cursor.getColumnIndex(JBusDatabaseHelper.COL_GROUP_ID));
            entry.driverId = cursor.getString(cursor.getColumnIndex(JBusDatabaseHelper.COL_DRIVER_ID));
            entry.date = cursor.getLong(cursor.getColumnIndex(JBusDatabaseHelper.COL_DATE));
            entry.data = cursor.getString(cursor.getColumnIndex(JBusDatabaseHelper.COL_DATA));
        } catch (Exception e) {
        }
    }

    /**
     * Deletes this driver's rows stamped with that date.
     */
    public void deleteEntryDriver(String driverId, long datetime){
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Every row of the driver with that exact date is deleted. Two entries stamped with the
        // same millisecond are removed together.
        db.delete(JBusDatabaseHelper.TABLE_NAME, JBusDatabaseHelper.COL_DRIVER_ID + " = ? AND " + JBusDatabaseHelper.COL_DATE + " = ?",
                new String[]{String.valueOf(driverId), String.valueOf(datetime)});
    }

}

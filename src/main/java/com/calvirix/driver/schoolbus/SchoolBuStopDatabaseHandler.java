/*
 * Stores cached school-bus stop batches as StopEntry rows, using the table
 * SchoolBuStopDatabaseHelper defines. addEntry inserts one row, getAllEntries lists one driver's
 * rows newest first and fills each through readFromCursor, and deleteEntryDriver removes a
 * driver's row by its date. ServerSendSchoolBusStopData uses these three calls as its upload
 * queue: it stores, reads, then deletes each row once the post succeeds.
 */
package com.calvirix.driver.schoolbus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SchoolBuStopDatabaseHandler {
    SchoolBuStopDatabaseHelper dbHelper = null;

    public SchoolBuStopDatabaseHandler(Context context) {

        dbHelper = new SchoolBuStopDatabaseHelper(context);
    }

    // Insert new entry
    public void addEntry(StopEntry location) {
        // Any failure is swallowed, so the caller cannot tell whether the row was stored.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(dbHelper.COL_GROUP_ID, location.groupId);
            values.put(dbHelper.COL_DRIVER_ID, location.driverId);
            values.put(dbHelper.COL_DATE, location.date);
            values.put(dbHelper.COL_DATA, location.data);

            db.insert(dbHelper.TABLE_NAME, null, values);
        } catch(Exception ex) {
        }
    }

    public List<StopEntry> getAllEntries(String driverId) {
        List<StopEntry> returnList = new ArrayList<StopEntry>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + dbHelper.TABLE_NAME
                + " WHERE " + dbHelper.COL_DRIVER_ID + "=? ORDER BY " + dbHelper.COL_DATE + " DESC;";

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // String.valueOf turns a null driverId into the text "null", so the query then matches
        // only rows with that text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(driverId)});

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                StopEntry s = new StopEntry();
                // If a column read fails, the remaining fields keep their defaults, but the row is
                // still added to the list.
                readFromCursor(cursor, s);
                returnList.add(s);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return returnList;
    }

    /**
     * The column indices are looked up by name, so the result does not depend on the table's
     * column order.
     */
    private void readFromCursor(Cursor c, StopEntry s) {
        try {
            s.groupId = c.getString(c.getColumnIndex(dbHelper.COL_GROUP_ID));
            s.driverId = c.getString(c.getColumnIndex(dbHelper.COL_DRIVER_ID));
            s.date = c.getLong(c.getColumnIndex(dbHelper.COL_DATE));
            s.data = c.getString(c.getColumnIndex(dbHelper.COL_DATA));
        } catch (Exception ex) {
        }
    }

    // Delete entry
    public void deleteEntryDriver(String driverId, long date) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Driver id and date together pick the row. Two rows stored for one driver in the same
        // millisecond would both be deleted.
        db.delete(dbHelper.TABLE_NAME, dbHelper.COL_DRIVER_ID + " = ? AND " + dbHelper.COL_DATE + " = ?", new String[]{String.valueOf(driverId), String.valueOf(date)});
    }

}

package messagingmodule.calvirix.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.calvirix.driver.utils.PreferenceUtil;
import messagingmodule.calvirix.com.model.MessageData;

/**
 * Access to the single messages table. Every query method is synchronized on the instance, so
 * calls through one handler run one at a time.
 */
public class DatabaseHandler {

    public static final String COL_ID = "Id";
    public static final String TABLE_MESSAGES = "messagesTable";
    public static final String COL_Data = "Data";
    public static final String COL_DataTypeId = "DataTypeId";
    public static final String COL_ClientID = "ClientId";
    public static final String COL_DriverID = "DriverId";
    public static final String COL_CreateTime = "CreateTime";
    public static final String COL_DeliveredTime = "DeliveredTime";
    public static final String COL_ReadTime = "ReadTime";
    public static final String COL_Direction = "Direction";
    public static final String COL_IsSynced = "IsSynced";

    /**
     * The schema declares no uniqueness. Duplicates are kept out only by the exist() check in
     * AddMessage, which allows one row per client id, driver id and create time.
     */
    static final String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES +
            "(" + COL_ID + " TEXT KEY,"
            + COL_ClientID + " TEXT,"
            + COL_DriverID + " TEXT,"
            + COL_DataTypeId + " INTEGER,"
            + COL_Data + " TEXT,"
            + COL_CreateTime + " INTEGER,"
            + COL_DeliveredTime + " INTEGER,"
            + COL_ReadTime + " INTEGER,"
            + COL_Direction + " INTEGER,"
            + COL_IsSynced + " INTEGER)";

    public static String getCreateStr() {
        return CREATE_MESSAGES_TABLE;
    }

    private static final Object monitor = new Object();

    public long Id = 0;
    public String Data;
    public String ClientId;
    public String DriverId;
    public int DataTypeId;
    public long CreateTime;
    public long DeliveredTime;
    public long ReadTime;
    public int Direction;
    public boolean isSynced;

    DatabaseHelper dbHelper = null;

    public DatabaseHandler(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * If a column is missing or unreadable, the exception stops reading, and the remaining fields
     * keep their defaults. IsSynced is true only for a stored 1.
     */
    private void readFromCursor(Cursor cursor, MessageData obj) {
        try {
            obj.Id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            obj.ClientId = cursor.getString(cursor.getColumnIndex(COL_ClientID));
            obj.DriverId = cursor.getString(cursor.getColumnIndex(COL_DriverID));
            obj.DataTypeId = cursor.getInt(cursor.getColumnIndex(COL_DataTypeId));
            obj.Data = cursor.getString(cursor.getColumnIndex(COL_Data));
            obj.CreateTime = cursor.getLong(cursor.getColumnIndex(COL_CreateTime));
            obj.DeliveredTime = cursor.getLong(cursor.getColumnIndex(COL_DeliveredTime));
            obj.ReadTime = cursor.getLong(cursor.getColumnIndex(COL_ReadTime));
            obj.Direction = cursor.getInt(cursor.getColumnIndex(COL_Direction));
            obj.IsSynced = cursor.getInt(cursor.getColumnIndex(COL_IsSynced)) == 1;
        } catch (Exception e) {
        }
    }

    /**
     * Inserts only when exist() finds no matching row. Insert failures are ignored, so the caller
     * cannot tell whether a row was written.
     */
    public synchronized void AddMessage(MessageData obj) {
        if (!exist(obj.ClientId, obj.DriverId, obj.CreateTime)) {
            try {
                SQLiteDatabase db = this.dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put(COL_ID, obj.DriverId);
                values.put(COL_ClientID, obj.ClientId);
                values.put(COL_DriverID, obj.DriverId);
                values.put(COL_DataTypeId, obj.DataTypeId);
                values.put(COL_Data, obj.Data);
                values.put(COL_CreateTime, obj.CreateTime);
                values.put(COL_DeliveredTime, obj.DeliveredTime);
                values.put(COL_ReadTime, obj.ReadTime);
                values.put(COL_Direction, obj.Direction);
                values.put(COL_IsSynced, obj.IsSynced ? 1 : 0);

                db.insert(TABLE_MESSAGES, null, values);
            } catch (Exception e) {
            }
        }
    }

    /**
     * LOWER is applied to the stored columns but not to the arguments. A stored "AB" matches "ab"
     * and never "AB". A null id becomes the string "null" through String.valueOf.
     */
    public synchronized boolean exist(String clientId, String driverId, long createTime) {
        String countQuery = "SELECT  COUNT(*) FROM " + TABLE_MESSAGES +
                String.format(" WHERE LOWER(%s) = ? AND LOWER(%s) = ? AND %s = %s", COL_ClientID, COL_DriverID, COL_CreateTime, createTime) + " ;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long rc = DatabaseUtils.longForQuery(db, countQuery, new String[]{String.valueOf(clientId), String.valueOf(driverId)});
        return rc > 0;
    }

    public synchronized List<MessageData> getMessages(String clentId, String driverId) {
        List<MessageData> list = new ArrayList<MessageData>();
        // Returns rows oldest first, by create time.
        String selectQuery = String.format("SELECT  * FROM " + TABLE_MESSAGES + " WHERE LOWER(%s) = ? AND LOWER(%s) = ? ORDER BY %s ;", COL_ClientID, COL_DriverID, COL_CreateTime);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(clentId), String.valueOf(driverId)});

        if (cursor.moveToFirst()) {
            do {
                MessageData obj = new MessageData();
                readFromCursor(cursor, obj);
                list.add(obj);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    public synchronized List<MessageData> getUnSyncedMessages(String clentId) {
        List<MessageData> list = new ArrayList<MessageData>();
        // Selects Direction 1 rows with IsSynced 0 for the client; these are the rows the
        // messaging service uploads.
        String selectQuery = String.format("SELECT  * FROM " + TABLE_MESSAGES + " WHERE LOWER(%s) = ? AND %s=%s AND %s = 0 ;", COL_ClientID, COL_Direction, 1, COL_IsSynced);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(clentId)});

        if (cursor.moveToFirst()) {
            do {
                MessageData obj = new MessageData();
                readFromCursor(cursor, obj);
                list.add(obj);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Counts Direction 2 rows created after the stored last-read time. If no read time is stored
     * (0 or less), it returns 0 without querying.
     */
    public synchronized long getCountUnread(String clientId, String driverId) {
        long from = PreferenceUtil.getLastReadMessageTime(PreferenceUtil.getGroupDriverId(driverId));

        //if none read, then zero unreads
        if (from <= 0)
            return 0;

        String countQuery = "SELECT  COUNT(*) FROM " + TABLE_MESSAGES +
                String.format(" WHERE LOWER(%s) = ? AND  LOWER(%s) = ? AND %s = %s AND %s > %s ;", COL_ClientID, COL_DriverID, COL_Direction, 2, COL_CreateTime,
                        from);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long rc = DatabaseUtils.longForQuery(db, countQuery, new String[]{String.valueOf(clientId), String.valueOf(driverId)});
        return rc;
    }

    public synchronized long getCountMessages(String clientId, String driverId) {
        String countQuery = "SELECT  COUNT(*) FROM " + TABLE_MESSAGES +
                String.format(" WHERE LOWER(%s) = ? AND  LOWER(%s) = ? ;", COL_ClientID, COL_DriverID);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long rc = DatabaseUtils.longForQuery(db, countQuery, new String[]{String.valueOf(clientId), String.valueOf(driverId)});
        return rc;
    }

    public synchronized void setAsSynced(MessageData msg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {

            ContentValues data = new ContentValues();
            data.put(COL_IsSynced, 1);
            // Updates every row with the same client id, driver id and create time. The arguments
            // are not lowercased, so mixed-case ids match no row.
            db.update(TABLE_MESSAGES, data, "LOWER(" + COL_ClientID + ")=? AND LOWER(" + COL_DriverID + ")=? AND " + COL_CreateTime + "=?", new String[]{msg.ClientId, msg.DriverId, msg.CreateTime + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

/*
 * Stores recently seen notifications in the recent_notifications SQLite table. Each row holds an
 * escaped key, a serialized NotificationItem and the time it was added. getInstance creates one
 * shared instance lazily. open() must run before any other database method, because all of them
 * use the database it obtains. add writes a row, trims the table to 50 rows by dropping the
 * oldest, and reports both changes to one optional HistoryListener.
 */
package com.tallatix.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.NotificationItem;
import com.tallatix.db.HistoryDatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDataSource {

    private SQLiteDatabase database;
    private HistoryDatabaseHelper helper;
    private HistoryListener listener;

    /**
     * Created on the first getInstance call using that call's context; contexts passed on later
     * calls are ignored.
     */
    private static HistoryDataSource instance;

    private String[] columns = {"key", "notification", "date_added"};

    public interface HistoryListener {
        void onAdded(NotificationItem item);
        void onRemoved(String key);
    }

    private HistoryDataSource(Context context) {
        helper = new HistoryDatabaseHelper(context);
    }

    /**
     * Index 1 in the columns array is "notification", so only the serialized item is read.
     */
    private NotificationItem parseCursor(Cursor cursor) {
        return NotificationItem.deserialize(cursor.getString(1));
    }

    public static HistoryDataSource getInstance(Context context) {
        if (instance == null)
            instance = new HistoryDataSource(context);
        return instance;
    }

    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void add(NotificationItem item) {
        String serialized = item.serialize();

        ContentValues cv = new ContentValues();
        // Joining the item's key with its when value means two posts with the same key at
        // different times yield different keys. sqlEscapeString then wraps the key in single
        // quotes and doubles any inner quote, and that quoted form is what gets stored.
        String key = item.getKey() + item.when;
        cv.put("key", DatabaseUtils.sqlEscapeString(key));
        cv.put("notification", serialized);
        cv.put("date_added", new Date().getTime());

        // replace inserts the row, or replaces an existing row that conflicts with it on a unique
        // constraint.
        database.replace("recent_notifications", null, cv);

        // Keep at most 50 entries: drop the oldest one
        Cursor cursor = database.query("recent_notifications", columns, null, null, null, null, "date_added ASC");
        // At most one row is removed per add. For example, with 50 stored rows, adding one gives
        // 51, the oldest by date_added is deleted, and 50 remain.
        if (cursor.getCount() > 50){
            cursor.moveToFirst();
            // Column 0 holds the stored, already escaped key, which is the form removeByKey needs
            // in order to match. Any other caller of removeByKey must pass the same escaped form.
            removeByKey(cursor.getString(0));
        }
        cursor.close();

        if (listener != null) {
            // The listener gets a fresh item deserialized from the stored string. It arrives after
            // any removal caused by trimming has already been reported.
            listener.onAdded(NotificationItem.deserialize(serialized));
        }
        Log.d("HistoryDataSource", "Adding notification to history with key : "+item.getKey());
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public void removeByKey(String key) {
        database.delete("recent_notifications", "key = ?", new String[]{key});

        Log.d("HistoryDataSource", "Deleting notification from history with key : "+key);
        if (listener != null)
            listener.onRemoved(key);
    }

    public void close() {
        helper.close();
    }

    public int count() {
        Cursor cursor = database.query("recent_notifications", columns, null, null, null, null, "date_added ASC");
        int c = cursor.getCount();
        cursor.close();
        return c;
    }

    public List<NotificationItem> getAll() {
        List<NotificationItem> list = new ArrayList<>();

        Cursor cursor = database.query("recent_notifications", columns, null, null, null, null, "date_added ASC");
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            list.add(parseCursor(cursor));
        }
        cursor.close();

        return list;
    }

    public void clear() {
        database.delete("recent_notifications", null, null);
    }
}

/*
 * Wraps the reminders table of the HistoryDatabaseHelper database behind one shared instance.
 * Callers open, make their calls and close, or wrap several changes in beginBatch and endBatch.
 * The fired column holds the text String.valueOf gives, and every write and query compares against
 * that same text. Added, fired and removed reminders are passed to the registered listeners in a
 * plain loop on the caller's thread.
 */
package com.tallatix.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.NotificationItem;
import com.tallatix.db.HistoryDatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide store for the reminders table, keyed by the notification's unique key. open() must
 * be called before any other method, as with HistoryDataSource. A reminder stays pending until it
 * fires; a fired one stays stored until its banner is dismissed.
 */
public class ReminderStore {

	public interface ReminderListener {
		void onReminderAdded(Reminder reminder);

		void onReminderRemoved(String key);
	}

	private static ReminderStore instance;

	/**
	 * Set by open and used by every query. The helper's close also closes it.
	 */
	private SQLiteDatabase database;
	private HistoryDatabaseHelper helper;
	private List<ReminderListener> listeners = new ArrayList<ReminderListener>();

	/**
	 * query reads these columns by index, so this order fixes cursor columns 0 to 4; key, at index
	 * 0, is never read back.
	 */
	private String[] columns = {"key", "notification", "execution_date", "type", "ssid"};

	private ReminderStore(Context context) {
		// The application context keeps the shared instance from holding on to an activity.
		helper = new HistoryDatabaseHelper(context.getApplicationContext());
	}

	public static ReminderStore getInstance(Context context) {
		if (instance == null)
			instance = new ReminderStore(context);
		return instance;
	}

	public static ReminderStore from(Context context) {
		return getInstance(context);
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Opens the store for several changes made in one transaction; endBatch commits and closes.
	 */
	public void beginBatch() {
		open();
		// Changes made between here and endBatch are committed together when endBatch runs.
		database.beginTransaction();
	}

	public void endBatch() {
		// Marking success before endTransaction is what commits. endBatch must follow beginBatch
		// on the same store, or there is no open transaction to end.
		database.setTransactionSuccessful();
		database.endTransaction();
		close();
	}

	public void addListener(ReminderListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ReminderListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stores a pending reminder; one set again on the same notification replaces it. reminderInfo
	 * is what the reminder banner shows in place of the time.
	 */
	public void addReminder(NotificationItem notification, int type, long executionDate, String ssid, String reminderInfo) {
		// Set before serializing, so both the stored copy and the caller's object carry the info
		// text.
		notification.reminderInfo = reminderInfo;
		ContentValues cv = new ContentValues();
		cv.put("key", notification.getUniqueKey());
		cv.put("notification", notification.serialize());
		// date_added is what orders query results, oldest first.
		cv.put("date_added", new Date().getTime());
		cv.put("execution_date", executionDate);
		cv.put("type", type);
		cv.put("ssid", ssid);
		cv.put("fired", String.valueOf(false));
		// replace inserts the row, or on a constraint conflict replaces the old row, which resets
		// fired to false.
		database.replace("reminders", null, cv);

		Reminder reminder = new Reminder();
		// Listeners get a copy rebuilt from the serialized form, not the caller's object.
		reminder.notification = NotificationItem.deserialize(notification.serialize());
		reminder.executionDate = executionDate;
		reminder.triggerType = type;
		reminder.triggerValue = ssid;
		for (ReminderListener listener : listeners)
			listener.onReminderAdded(reminder);
	}

	/**
	 * Marks a pending reminder as fired; it then leaves the pending list. Returns false when no
	 * pending reminder has this key (removed, cleared or already fired).
	 */
	public boolean setFired(String key) {
		ContentValues cv = new ContentValues();
		cv.put("fired", String.valueOf(true));
		// Putting both conditions in one update makes the check and the change a single step: a
		// row that has already fired, or is gone, updates 0 rows.
		boolean pending = database.update("reminders", cv, "key = ? and fired = ?", new String[]{key, String.valueOf(false)}) > 0;
		if (pending)
			for (ReminderListener listener : listeners)
				listener.onReminderRemoved(key);
		return pending;
	}

	public void removeReminder(String key) {
		// Listeners are told even when no row had this key.
		database.delete("reminders", "key = ?", new String[]{key});
		for (ReminderListener listener : listeners)
			listener.onReminderRemoved(key);
	}

	public void removeNotification(String key) {
		removeReminder(key);
	}

	public void clearReminders() {
		// Deletes fired and pending rows alike.
		database.delete("reminders", null, null);
	}

	public int getCount() {
		// Counts only pending rows. Fired rows that are waiting for their banner to be dismissed
		// are left out.
		return (int) DatabaseUtils.queryNumEntries(database, "reminders", "fired = ?", new String[]{String.valueOf(false)});
	}

	/**
	 * The pending reminders, oldest first.
	 */
	public List<Reminder> getReminders() {
		return getReminders(false);
	}

	public List<Reminder> getReminders(boolean fired) {
		return query("fired = ?", new String[]{String.valueOf(fired)});
	}

	/**
	 * The pending Wi-Fi reminders for an SSID, or for "out".
	 */
	public List<Reminder> getRemindersForTrigger(String value) {
		// Matches the stored ssid text exactly, so a value that still has its quotes will not
		// match a name stored by ReminderSetView.
		return query("type = 1 and ssid = ? and fired = ?", new String[]{value, String.valueOf(false)});
	}

	private List<Reminder> query(String selection, String[] args) {
		List<Reminder> list = new ArrayList<Reminder>();
		// Each cursor row becomes a new Reminder. The list is empty, not null, when nothing
		// matches.
		Cursor cursor = database.query("reminders", columns, selection, args, null, null, "date_added ASC");
		while (cursor.moveToNext()) {
			Reminder reminder = new Reminder();
			reminder.notification = NotificationItem.deserialize(cursor.getString(1));
			reminder.executionDate = cursor.getLong(2);
			reminder.triggerType = cursor.getInt(3);
			reminder.triggerValue = cursor.getString(4);
			list.add(reminder);
		}
		cursor.close();
		return list;
	}
}

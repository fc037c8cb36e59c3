/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which calls onCreate on a new file and
 * onUpgrade when the stored version is below DATABASE_VERSION. Both tables are keyed by a text
 * key, and an upgrade throws away all rows and rebuilds them.
 */
package com.tallatix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallatix.R;
import com.tallatix.util.LogUtils;

import java.util.Locale;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 4;

	public HistoryDatabaseHelper(Context context) {
		// The file name is the app name lowercased in the default locale, with all whitespace
		// removed, plus ".db"; for example, "My App" gives "myapp.db".
		super(context, context.getString(R.string.app_name).toLowerCase(Locale.getDefault())
                .replaceAll("\\s", "") + ".db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table recent_notifications(key text primary key, notification text not null, date_added REAL not null);");
        db.execSQL("create table reminders(key text primary key, notification text not null, date_added REAL not null, execution_date REAL,type INT not null,ssid text,fired text not null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logWarning("DBHelper", "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Both tables are dropped before onCreate because its plain create table statements would
		// fail if the tables still existed.
		db.execSQL("DROP TABLE IF EXISTS " + "recent_notifications");
        db.execSQL("DROP TABLE IF EXISTS " + "reminders");
		onCreate(db);
	}
}

/*
 * Process-wide SQLite store of message targets for target-aware conditions: per target id the last
 * match status, and for all targets the last message received.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TargetsDB extends SQLiteOpenHelper {
	private static final String TABLE = "targets";
	private static TargetsDB instance;

	public static synchronized TargetsDB getHelper(Context context) {
		if (instance == null) instance = new TargetsDB(context.getApplicationContext());
		return instance;
	}

	private TargetsDB(Context context) {
		super(context, "taskertargets", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, laststatus INTEGER NOT NULL DEFAULT 0, lastmessage TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Records the message as the last one for every stored target.
	 */
	public synchronized void updateLastMessages(String message) {
		ContentValues values = new ContentValues();
		values.put("lastmessage", message);
		getWritableDatabase().update(TABLE, values, null, null);
	}

	/**
	 * Inserts the target or replaces its status.
	 */
	public synchronized void setCurrentStatus(Target target) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("laststatus", target.getLastStatus());
		if (db.update(TABLE, values, "id = ?", new String[]{target.getId()}) == 0) {
			values.put("id", target.getId());
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * Null when the target has no row.
	 */
	public synchronized Target getLastStatus(String id) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"laststatus"}, "id = ?", new String[]{id}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				Target target = new Target();
				target.setId(id);
				target.setLastStatus(cursor.getInt(0));
				return target;
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}

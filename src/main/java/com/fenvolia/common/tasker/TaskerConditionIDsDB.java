/*
 * Process-wide SQLite store of the last message per configured condition (plugin instance id plus
 * config activity class name). Event-like conditions read it to fire once per message and then
 * store a "consumed" marker; setLastMessagesForAll hands a new message to every condition of a
 * class that has a row.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskerConditionIDsDB extends SQLiteOpenHelper {
	private static final String TABLE = "conditionids";
	private static TaskerConditionIDsDB instance;

	public static synchronized TaskerConditionIDsDB getHelper(Context context) {
		if (instance == null) instance = new TaskerConditionIDsDB(context.getApplicationContext());
		return instance;
	}

	private TaskerConditionIDsDB(Context context) {
		super(context, "taskerconditionids", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT NOT NULL, class TEXT NOT NULL, lastmessage TEXT, PRIMARY KEY (id, class));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Only conditions that already have a row are changed; a condition that never stored a
	 * message keeps having none.
	 */
	public synchronized void setLastMessagesForAll(String message, Class<?> clazz) {
		ContentValues values = new ContentValues();
		values.put("lastmessage", message);
		getWritableDatabase().update(TABLE, values, "class = ?", new String[]{clazz.getName()});
	}

	/**
	 * Inserts the row or replaces the one with the same id and class.
	 */
	public synchronized void setLastMessage(TaskerConditionID conditionID) {
		ContentValues values = new ContentValues();
		values.put("id", conditionID.getId());
		values.put("class", conditionID.getClazz().getName());
		values.put("lastmessage", conditionID.getLastMessage());
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Null when the condition has no row.
	 */
	public synchronized TaskerConditionID getLastMessage(String id, Class<?> clazz) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"lastmessage"}, "id = ? AND class = ?", new String[]{id, clazz.getName()}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return new TaskerConditionID(id, cursor.getString(0), clazz);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}

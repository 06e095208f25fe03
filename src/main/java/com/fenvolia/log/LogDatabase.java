/*
 * Process-wide SQLite store for log rows, kept in one table named log. It supports insert,
 * clear-all and a newest-first read. getInstance hands out one shared helper, and each call opens
 * the database on demand.
 */
package com.fenvolia.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabase extends SQLiteOpenHelper {
    private static LogDatabase instance;

    public synchronized static LogDatabase getInstance(Context context) {
        // Synchronized so the job thread and the UI thread get the same instance; only the first
        // caller's context is used to build it.
        if (instance == null) instance = new LogDatabase(context);
        return instance;
    }

    private LogDatabase(Context context) {
        // Database version 5; any different version on disk runs onUpgrade, which discards the
        // stored logs.
        super(context, "settings", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE log (date TEXT,  message TEXT,  category TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Rows are dropped, not migrated, on every version change.
        sqLiteDatabase.execSQL("DROP TABLE log");
        onCreate(sqLiteDatabase);
    }

    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("log", null, null);
    }

    public void insertEntry(String date, String message, String category) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // A null category is stored as "No Category", so grouping never meets a null name for rows
        // written here.
        if (category == null) category = "No Category";
        values.put("date", date);
        values.put("message", message);
        values.put("category", category);

        db.insert("log", null, values);
    }

    public LogEntryList getEntries() {
        LogEntryList entries = new LogEntryList();
        try {
            SQLiteDatabase db = getReadableDatabase();


            // At most 100 rows, newest first by the date text, which sorts correctly because
            // LogInsertJob writes it zero-padded and year first.
            Cursor cursor = db.query("log", null, null, null, null, null, "date DESC", "100");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LogEntry entry = new LogEntry();
                    // Column indexes follow the CREATE TABLE order (date 0, message 1, category 2),
                    // because every column is selected.
                    entry.setDate(cursor.getString(0));
                    entry.setMessage(cursor.getString(1));
                    String category = cursor.getString(2);
                    // Older rows with a null category get the same fallback as inserts.
                    if (category == null)
                        entry.setCategory("No Category");
                    else
                        entry.setCategory(category);
                    entries.add(entry);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            // On database errors the entries read so far are returned
        }
        return entries;
    }
}

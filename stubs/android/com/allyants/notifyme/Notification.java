// Small replacement of the NotifyMe library (com.allyants.notifyme) for this app:
// keeps the scheduled reminders in a SQLite database.
package com.allyants.notifyme;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Notification {

    public static class NotificationDBHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "notifyme.db";
        public static final int DATABASE_VERSION = 1;
        public static final String TABLE_NAME = "notification";
        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_COLOR = "color";
        public static final String COLUMN_LED_COLOR = "led_color";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_ACTION = "action";

        public NotificationDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_KEY + " TEXT PRIMARY KEY, "
                    + COLUMN_TITLE + " TEXT, "
                    + COLUMN_CONTENT + " TEXT, "
                    + COLUMN_COLOR + " INTEGER, "
                    + COLUMN_LED_COLOR + " INTEGER, "
                    + COLUMN_TIME + " INTEGER, "
                    + COLUMN_ACTION + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

        /** Stores a reminder, replacing any reminder with the same key. */
        public static void save(SQLiteDatabase db, String key, String title, String content,
                                int color, int ledColor, long time, String action) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_TITLE, title);
            values.put(COLUMN_CONTENT, content);
            values.put(COLUMN_COLOR, color);
            values.put(COLUMN_LED_COLOR, ledColor);
            values.put(COLUMN_TIME, time);
            values.put(COLUMN_ACTION, action);
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** Removes the reminder with the given key. */
        public static void delete(SQLiteDatabase db, String key) {
            db.delete(TABLE_NAME, COLUMN_KEY + " = ?", new String[]{key});
        }

        /** Removes all reminders. */
        public static void ClearData(SQLiteDatabase db) {
            db.delete(TABLE_NAME, null, null);
        }
    }
}

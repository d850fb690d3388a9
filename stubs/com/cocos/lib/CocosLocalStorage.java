// Stand-in for the Cocos engine's local storage: a key/value table in the app's SQLite database.
package com.cocos.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CocosLocalStorage {
    public static SQLiteDatabase mDatabase;

    static void open(Context context) {
        mDatabase = context.openOrCreateDatabase("jsb.sqlite", Context.MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS data(key TEXT PRIMARY KEY, value TEXT)");
    }

    public static String getItem(String key) {
        try (Cursor cursor = mDatabase.rawQuery("SELECT value FROM data WHERE key = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static void setItem(String key, String value) {
        mDatabase.execSQL("REPLACE INTO data(key, value) VALUES(?, ?)", new Object[]{key, value});
    }
}

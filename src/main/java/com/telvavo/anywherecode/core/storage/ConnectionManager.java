/*
 * Hands out the app's SQLite database through one lazily created DatabaseHelper, and offers a
 * small cache of cursor column indexes for use within a single query.
 */
package com.telvavo.anywherecode.core.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private DatabaseHelper helper;

    private ConnectionManager () {

    }

    /**
     * Synchronized so that racing first calls create only one helper; later calls ignore their
     * Context and reuse the helper built from the first one.
     */
    synchronized public static SQLiteDatabase getDatabase (Context context) {

        if (null == INSTANCE.helper) {
            INSTANCE.helper = new DatabaseHelper(context);
        }

        SQLiteDatabase db = INSTANCE.helper.getWritableDatabase();
        return db;
    }

    /**
     * 为了对 getColumnIndex()结果进行缓存，避免每次调用都进行字符串比对
     */
    static public class ColumnIndexCache {
        private ArrayMap<String, Integer> map = new ArrayMap<>();

        /**
         * A missing column's -1 is cached too, so one cache must serve only one cursor's column
         * layout.
         */
        public int getColumnIndex (Cursor cursor, String columnName) {
            if (!map.containsKey(columnName)) {
                map.put(columnName, cursor.getColumnIndex(columnName));
            }

            return map.get(columnName);
        }

        public void clear () {
            map.clear();
        }
    }
}

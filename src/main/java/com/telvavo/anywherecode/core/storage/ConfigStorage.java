/*
 * Stores named string settings in the config table as name/value rows and returns them as
 * ConfigModel objects. Every call fetches the shared database from ConnectionManager, so the only
 * state kept here is the Context. replaceItem gives insert-or-update behaviour by calling getItem
 * first and then insertItem or updateItem. login and logout use that to write or remove the uid,
 * username and auth entries.
 */
package com.telvavo.anywherecode.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvavo.anywherecode.core.model.ConfigModel;

public class ConfigStorage {
    private static final String TAG = ConfigStorage.class.getSimpleName();
    private Context context;
    /**
     * Projection for getItem; cursorToModel looks up both columns by name through the column index
     * cache, so each must stay in this list.
     */
    private String[] allColumns = { DatabaseHelper.COLUMN_CONFIG_NAME, DatabaseHelper.COLUMN_CONFIG_VALUE };

    public ConfigStorage (Context context) {
        this.context = context;
    }

    /**
     * Returns the first row whose name matches, or null when none does; the schema puts no unique
     * constraint on name, so one row per name holds only while writes go through replaceItem.
     */
    public ConfigModel getItem (String name) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        Cursor cursor = db.query(DatabaseHelper.CONFIG_TABLE,
                allColumns,
                DatabaseHelper.COLUMN_CONFIG_NAME + "=?",
                new String[] { name },
                null, null, null);

        ConfigModel model = null;
        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        if (cursor.moveToNext()) {
            model = cursorToModel(cursor, cache);
        }
        cursor.close();
        cache.clear();
        return model;
    }

    final public int deleteItem (String name) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        int total = db.delete(DatabaseHelper.CONFIG_TABLE,
                DatabaseHelper.COLUMN_CONFIG_NAME + "=?",
                new String[] { name });

        return total;
    }

    /**
     * Matches rows by name and rewrites only their value, returning how many rows changed; 0 means
     * no row has that name.
     */
    final public int updateItem (ConfigModel model) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_CONFIG_VALUE, model.value);

        int total = db.update(
                DatabaseHelper.CONFIG_TABLE, values, DatabaseHelper.COLUMN_CONFIG_NAME + "=?",
                new String[] {model.name}
        );

        return total;
    }

    final public long insertItem (ConfigModel model) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_CONFIG_NAME, model.name);
        values.put(DatabaseHelper.COLUMN_CONFIG_VALUE, model.value);
        long insertId = db.insert(DatabaseHelper.CONFIG_TABLE, null, values); // return new row RowId; -1 if failed
        return insertId;
    }

    /**
     * The result means different things by branch: the new row id (or -1) after an insert, but the
     * count of changed rows after an update.
     */
    final public long replaceItem (ConfigModel model) {
        ConfigModel exist = getItem(model.name);
        if (null == exist) {
            // insert
            return insertItem(model);
        } else {
            // update this id
            return updateItem(model);
        }
    }

    final static public String PRIVACY = "privacy";

    public boolean login (int id, String username, String auth) {
        // One model object is reused for all three writes, which works because replaceItem
        // finishes with the values before they are reassigned; the id is stored as decimal text,
        // so 42 becomes "42". The method returns true whatever the writes report.
        ConfigModel model = new ConfigModel();
        model.name = "uid";
        model.value = id + "";
        replaceItem(model);

        model.name = "username";
        model.value = username;
        replaceItem(model);

        model.name = "auth";
        model.value =  auth;
        replaceItem(model);
        return true;
    }

    public boolean logout () {
        deleteItem("uid");
        deleteItem("username");
        deleteItem("auth");
        return true;
    }

    private ConfigModel cursorToModel (Cursor cursor, ConnectionManager.ColumnIndexCache cache) {
        ConfigModel model = new ConfigModel();
        model.name = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_CONFIG_NAME));
        model.value = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_CONFIG_VALUE));
        return model;
    }

}

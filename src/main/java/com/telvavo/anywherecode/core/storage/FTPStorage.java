/*
 * Persists FTP connection entries for projects in the ftp table and maps rows to FTPModel objects.
 * Reads query the shared database from ConnectionManager and convert rows with cursorToModel,
 * using a fresh ColumnIndexCache per query that is cleared after the cursor closes. save takes a
 * JBSite and inserts a row only when no entry with the same project, host and username exists.
 * insertItem and updateItem write every column straight from an FTPModel. The insert paths report
 * the new _id, read back with LAST_INSERT_ROWID, or 0 when the insert fails.
 */
package com.telvavo.anywherecode.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvavo.anywherecode.beans.project.JBSite;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.utils.DesUtil;

import java.util.ArrayList;

/**
 * Project's ftp connection storage
 */

public class FTPStorage {
    private static final String TAG = FTPStorage.class.getSimpleName();
    private Context context;
    /**
     * Projection for every query here; cursorToModel reads all ten columns, so each one must stay
     * in this list for the mapping to work.
     */
    private String[] allColumns = { DatabaseHelper.COLUMN_ID,
            DatabaseHelper.COLUMN_PROJECT_ID,
            DatabaseHelper.COLUMN_FTP_NAME,
            DatabaseHelper.COLUMN_FTP_IP,
            DatabaseHelper.COLUMN_FTP_PORT,
            DatabaseHelper.COLUMN_FTP_USERNAME,
            DatabaseHelper.COLUMN_FTP_PASSWORD,
            DatabaseHelper.COLUMN_FTP_PATH,
            DatabaseHelper.COLUMN_FTP_SETTINGS,
            DatabaseHelper.COLUMN_DATETIME };

    public FTPStorage (Context context) {
        this.context = context;
    }

    /**
     * Looks up a row by its _id and returns null when none matches.
     */
    public FTPModel getItem(int id) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        Cursor cursor = db.query(DatabaseHelper.FTP_TABLE,
                allColumns,
                DatabaseHelper.COLUMN_ID + "=?",
                new String[] { String.valueOf(id) },
                null, null, null);
        FTPModel model = null;

        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        if (cursor.moveToNext()) {
            model = cursorToModel(cursor, cache);
        }
        cursor.close();
        cache.clear();
        return model;
    }

    /**
     * Returns the first row that matches project, host and username, or null; save uses this
     * triple to decide whether an entry already exists.
     */
    public FTPModel getItem(int projectId, String host, String username) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        Cursor cursor = db.query(DatabaseHelper.FTP_TABLE,
                allColumns,
                DatabaseHelper.COLUMN_PROJECT_ID + "=? AND "+ DatabaseHelper.COLUMN_FTP_IP + "=? AND " + DatabaseHelper.COLUMN_FTP_USERNAME + "=? ",
                new String[] { String.valueOf(projectId), host, username },
                null, null, null);
        FTPModel ftpModel = null;

        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        if (cursor.moveToNext()) {
            ftpModel = cursorToModel(cursor, cache);
        }
        cursor.close();
        cache.clear();
        return ftpModel;
    }

    /**
     * Delegates with project id 0, which getAll(int) answers with an empty list without opening
     * the database.
     */
    public ArrayList<FTPModel> getAll() {
        return getAll(0);
    }

    /**
     * Project id 0 returns an empty list at once; any other id returns that project's entries in
     * ascending _id order, oldest first.
     */
    public ArrayList<FTPModel> getAll(int projectId) {
        ArrayList<FTPModel> models = new ArrayList<>();
        if(projectId == 0){
            return models;
        }
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        Cursor cursor;
        if(projectId == 0){
            cursor = db.query(DatabaseHelper.FTP_TABLE,
                    allColumns,
                    null, null,
                    null, null, DatabaseHelper.COLUMN_ID + " DESC");
        }else{
            cursor = db.query(DatabaseHelper.FTP_TABLE,
                    allColumns,
                    DatabaseHelper.COLUMN_PROJECT_ID + "=?" ,
                    new String[] { String.valueOf(projectId)},
                    null, null, DatabaseHelper.COLUMN_ID + " ASC");
        }

        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        while (cursor.moveToNext()) {
            FTPModel model = cursorToModel(cursor, cache);
            models.add(model);
        }
        cursor.close();
        cache.clear();
        return models;
    }

    /**
     * remove this item from storage
     * @param id item's column id
     * @return number of rows affected if a whereClause is passed in, 0 otherwise.
     */
    final public int deleteItem (int id) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        int total = db.delete(DatabaseHelper.FTP_TABLE,
                DatabaseHelper.COLUMN_ID + "=?",
                new String[] { String.valueOf(id) });
        return total;
    }
    /**
     * remove all items of a project from storage
     * @param project_id project db id
     * @return number of rows affected if a whereClause is passed in, 0 otherwise.
     */
    final public int deleteItems (int project_id) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        int total = db.delete(DatabaseHelper.FTP_TABLE,
                DatabaseHelper.COLUMN_PROJECT_ID + "=?",
                new String[] { String.valueOf(project_id) });
        return total;
    }

    /**
     * When project, host and username already match a row, the existing id is returned and none of
     * the site's other fields are written. Otherwise a new row is inserted and its id returned, or
     * 0 if the insert fails.
     */
    final public int save (JBSite site) {
        FTPModel ftp = getItem(site.getProject_id(), site.getHost(), site.getUsername());
        int id = 0;
        if (ftp == null) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.COLUMN_FTP_NAME, site.getTitle());
            values.put(DatabaseHelper.COLUMN_FTP_IP, site.getHost());
            values.put(DatabaseHelper.COLUMN_FTP_PORT, site.getPort());
            values.put(DatabaseHelper.COLUMN_FTP_USERNAME, site.getUsername());
            // The stored password is the output of DesUtil.decrypt on the site's password with a
            // null second argument, not the site's value as given.
            values.put(DatabaseHelper.COLUMN_FTP_PASSWORD, DesUtil.decrypt(site.getPassword(),null));
            values.put(DatabaseHelper.COLUMN_FTP_SETTINGS, site.getSettings());
            values.put(DatabaseHelper.COLUMN_FTP_PATH, site.getPath());
            values.put(DatabaseHelper.COLUMN_DATETIME, site.getInputtime());
            values.put(DatabaseHelper.COLUMN_PROJECT_ID, site.getProject_id());

            SQLiteDatabase db = ConnectionManager.getDatabase(context);
            long insertId = db.insert(DatabaseHelper.FTP_TABLE, null, values); // return new row RowId; -1 if failed
            if(insertId < 0)
                return 0;
            // Reads the connection's last inserted rowid; since _id is the integer primary key,
            // this equals the new row's id, narrowed to int by getInt.
            Cursor cursor = ConnectionManager.getDatabase(context).rawQuery("select LAST_INSERT_ROWID() ", null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
            return id;
        }else{
            return ftp.id;
        }
    }

    /**
     * Overwrites every column, project_id included, of the row whose _id equals model.id, and
     * returns the number of rows changed; an id with no row returns 0.
     */
    final public int updateItem (FTPModel model) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_FTP_NAME, model.name);
        values.put(DatabaseHelper.COLUMN_FTP_IP, model.ip);
        values.put(DatabaseHelper.COLUMN_FTP_PORT, model.port);
        values.put(DatabaseHelper.COLUMN_FTP_USERNAME, model.username);
        values.put(DatabaseHelper.COLUMN_FTP_PASSWORD, model.password);
        values.put(DatabaseHelper.COLUMN_FTP_SETTINGS, model.settings);
        values.put(DatabaseHelper.COLUMN_FTP_PATH, model.path);
        values.put(DatabaseHelper.COLUMN_DATETIME, model.datetime);
        values.put(DatabaseHelper.COLUMN_PROJECT_ID, model.project_id);

        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        int total = db.update(
                DatabaseHelper.FTP_TABLE, values, DatabaseHelper.COLUMN_ID + "=?",
                new String[] {String.valueOf(model.id)}
        );
        return total;
    }

    /**
     * model.id is not written, because SQLite assigns the _id, and that new id is returned; a
     * failed insert gives 0 rather than -1.
     */
    final public long insertItem (FTPModel model) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_FTP_NAME, model.name);
        values.put(DatabaseHelper.COLUMN_FTP_IP, model.ip);
        values.put(DatabaseHelper.COLUMN_FTP_PORT, model.port);
        values.put(DatabaseHelper.COLUMN_FTP_USERNAME, model.username);
        values.put(DatabaseHelper.COLUMN_FTP_PASSWORD, model.password);
        values.put(DatabaseHelper.COLUMN_FTP_SETTINGS, model.settings);
        values.put(DatabaseHelper.COLUMN_FTP_PATH, model.path);
        values.put(DatabaseHelper.COLUMN_DATETIME, model.datetime);
        values.put(DatabaseHelper.COLUMN_PROJECT_ID, model.project_id);

        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        long insertId = db.insert(DatabaseHelper.FTP_TABLE, null, values); // return new row RowId; -1 if failed
        if(insertId < 0)
            return 0;
        // try-with-resources closes the cursor on both the early return and the fall-through path.
        try (Cursor cursor = ConnectionManager.getDatabase(context).rawQuery("select LAST_INSERT_ROWID() ", null)) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return 0;
    }

    private FTPModel cursorToModel (Cursor cursor, ConnectionManager.ColumnIndexCache cache) {
        FTPModel model = new FTPModel();
        model.id = cursor.getInt(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_ID));
        model.name = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_FTP_NAME));
        model.path = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_FTP_PATH));
        model.username = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_FTP_USERNAME));
        model.ip = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_FTP_IP));
        model.password = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_FTP_PASSWORD));
        model.settings = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_FTP_SETTINGS));
        model.port = cursor.getInt(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_FTP_PORT));
        // getInt narrows the stored value to 32 bits, so a datetime larger than an int would not
        // survive the round trip.
        model.datetime = cursor.getInt(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_DATETIME));
        model.project_id = cursor.getInt(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_PROJECT_ID));
        return model;
    }

}

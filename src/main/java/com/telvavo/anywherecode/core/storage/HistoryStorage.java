/*
 * Keeps a history of files opened per project in the history table, one row per project and path,
 * and returns recent entries as FileHistoryModel objects. save is the main entry point: it looks
 * up the project and path, then calls insertItem for a new file, or updateItem to refresh the
 * timestamp of one already known. getLists and getAll read back the 20 most recently touched
 * entries, newest first. cursorToModel turns each row into a model with a per-query
 * ColumnIndexCache.
 */
package com.telvavo.anywherecode.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvavo.anywherecode.core.model.FileHistoryModel;

import java.util.ArrayList;
import java.util.Date;

public class HistoryStorage {

    private static final String TAG = HistoryStorage.class.getSimpleName();
    private Context context;
    private String[] allColumns = { DatabaseHelper.COLUMN_ID,
            DatabaseHelper.COLUMN_PROJECT_ID,
            DatabaseHelper.COLUMN_HISTORY_FILENAME,
            DatabaseHelper.COLUMN_HISTORY_FILE_PATH,
            DatabaseHelper.COLUMN_DATETIME };

    public HistoryStorage (Context context) {
        this.context = context;
    }

    /**
     * Returns the row with this _id, or null when there is none.
     */
    public FileHistoryModel getItem(int id) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        Cursor cursor = db.query(DatabaseHelper.HISTORY_TABLE,
                allColumns,
                DatabaseHelper.COLUMN_ID + "=?",
                new String[] { String.valueOf(id) },
                null, null, null);
        FileHistoryModel model = null;
        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        if (cursor.moveToNext()) {
            model = cursorToModel(cursor, cache);
        }
        cursor.close();
        cache.clear();
        return model;
    }

    /**
     * remove all this project files from history
     */
    public int deleteProjectFiles(int projectId) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        int total = db.delete(DatabaseHelper.HISTORY_TABLE,
                DatabaseHelper.COLUMN_PROJECT_ID + "=?",
                new String[] { String.valueOf(projectId) });

        return total;
    }

    /**
     * One row per project and path is kept by this lookup, not by the schema, which has no unique
     * constraint on them. It always returns true; the insert or update result only goes to the
     * log.
     */
    public boolean save (int project_id, String file) {
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        Cursor cursor = db.query(DatabaseHelper.HISTORY_TABLE,
                allColumns,
                DatabaseHelper.COLUMN_PROJECT_ID + "=? AND " + DatabaseHelper.COLUMN_HISTORY_FILE_PATH + "=?",
                new String[] { String.valueOf(project_id), file },
                null, null, null);
        FileHistoryModel model = null;

        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        if (cursor.moveToNext()) {
            model = cursorToModel(cursor, cache);
        }
        cursor.close();
        cache.clear();
        if (model == null) {
            model = new FileHistoryModel();
            model.project_id = project_id;
            model.path = file;
            // The filename is the text after the last slash: "src/app/Main.java" gives
            // "Main.java", and a path with no slash makes lastIndexOf return -1, so substring(0)
            // keeps the whole string.
            model.filename = file.substring( file.lastIndexOf('/') + 1 );
            // Seconds since the epoch, cast to int to match the int datetime field.
            model.datetime = (int)(new Date().getTime() / 1000);
            Log.i("test","save:" + this.insertItem(model));
        }else{
            // An existing entry keeps its id, filename and path, and only its timestamp moves
            // forward, which puts it first in getLists and getAll.
            model.datetime = (int)(new Date().getTime() / 1000);
            Log.i("test","save:" + this.updateItem(model));
        }
        return true;
    }

    /**
     * update by id
     */
    final public int updateItem (FileHistoryModel model) {

        // Rewrites every column of the row whose _id equals model.id, so a model that was not
        // first read from that row would overwrite the row's stored values.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_PROJECT_ID, model.project_id);
        values.put(DatabaseHelper.COLUMN_HISTORY_FILENAME, model.filename);
        values.put(DatabaseHelper.COLUMN_HISTORY_FILE_PATH, model.path);
        values.put(DatabaseHelper.COLUMN_DATETIME, model.datetime);

        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        int total = db.update(
                DatabaseHelper.HISTORY_TABLE, values, DatabaseHelper.COLUMN_ID + "=?",
                new String[] {String.valueOf(model.id)}
        );

        return total;
    }

    /**
     * insert
     */
    final public long insertItem (FileHistoryModel model) {
        // model.id is not written; the new _id comes back from LAST_INSERT_ROWID, and a failed
        // insert gives 0 rather than -1.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_PROJECT_ID, model.project_id);
        values.put(DatabaseHelper.COLUMN_HISTORY_FILENAME, model.filename);
        values.put(DatabaseHelper.COLUMN_HISTORY_FILE_PATH, model.path);
        values.put(DatabaseHelper.COLUMN_DATETIME, model.datetime);

        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        long insertId = db.insert(DatabaseHelper.HISTORY_TABLE, null, values); // return new row RowId; -1 if failed
        if(insertId < 0)
            return 0;
        try (Cursor cursor = ConnectionManager.getDatabase(context).rawQuery("select LAST_INSERT_ROWID() ", null)) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return 0;
    }

    /**
     * @return ArrayList<FileHistoryModel>
     */

    public ArrayList<FileHistoryModel> getLists(int projectId){
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        // Returns at most 20 rows for one project, newest datetime first; the row limit is passed
        // as the string "20".
        Cursor cursor = db.query(DatabaseHelper.HISTORY_TABLE,
                allColumns,
                DatabaseHelper.COLUMN_PROJECT_ID + "=?",
                new String[] { String.valueOf( projectId ) },
                null, null, DatabaseHelper.COLUMN_DATETIME + " DESC", "20");

        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        ArrayList<FileHistoryModel> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            FileHistoryModel model = cursorToModel(cursor, cache);
            models.add(model);
        }
        cursor.close();
        cache.clear();
        return models;
    }

    public ArrayList<FileHistoryModel> getAll(){
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        // Same order and 20-row limit as getLists, but across every project.
        Cursor cursor = db.query(DatabaseHelper.HISTORY_TABLE,
                allColumns,
                null, null,
                null, null, DatabaseHelper.COLUMN_DATETIME + " DESC", "20");
        ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
        ArrayList<FileHistoryModel> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            FileHistoryModel model = cursorToModel(cursor, cache);
            models.add(model);
        }
        cursor.close();
        cache.clear();
        return models;
    }

    public void clearAll(){
        SQLiteDatabase db = ConnectionManager.getDatabase(context);
        // A null where clause deletes every row of the history table.
        db.delete(DatabaseHelper.HISTORY_TABLE, null, null);
    }

    private FileHistoryModel cursorToModel (Cursor cursor, ConnectionManager.ColumnIndexCache cache) {
        FileHistoryModel model = new FileHistoryModel();
        model.id = cursor.getInt(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_ID));
        model.filename = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_HISTORY_FILENAME));
        model.path = cursor.getString(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_HISTORY_FILE_PATH));
        model.datetime = cursor.getInt(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_DATETIME));
        model.project_id = cursor.getInt(cache.getColumnIndex(cursor, DatabaseHelper.COLUMN_PROJECT_ID));
        return model;
    }
}

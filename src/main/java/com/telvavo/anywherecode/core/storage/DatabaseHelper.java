/*
 * Defines the SQLite schema of the app's database: table and column name constants shared by the
 * storage classes, the CREATE TABLE statements, and the open helper that runs them.
 * SQLiteOpenHelper calls onCreate once for a new database file, and calls onUpgrade when the
 * file's stored version is lower than DATABASE_VERSION.
 */
package com.telvavo.anywherecode.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "anywherecode.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Id column of the project, ftp and history tables; each declares it as integer primary key
     * autoincrement, so its value is also the row's SQLite rowid.
     */
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_DATETIME = "datetime";

    /**
     * A projection expression rather than a column: put in a query's column list, it returns the
     * matching row count under the alias total.
     */
    public static final String COLUMN_COUNT = "COUNT(*) AS [total]";


    public static final String HISTORY_TABLE = "history";
    public static final String COLUMN_HISTORY_FILE_PATH = "path";
    public static final String COLUMN_HISTORY_FILENAME = "filename";

    public static final String PROJECT_TABLE = "projects";
    public static final String COLUMN_PROJECT_NAME = "name";
    public static final String COLUMN_PROJECT_HASH = "hash";
    public static final String COLUMN_PROJECT_PATH = "path";
    public static final String COLUMN_PROJECT_GIT_HTTP_URL = "git_http_url";
    public static final String COLUMN_PROJECT_GIT_KEYS = "git_keys";
    public static final String COLUMN_PROJECT_GIT_URL = "git_url";
    public static final String COLUMN_PROJECT_GIT_STATUS = "git_status";
    public static final String COLUMN_PROJECT_GIT_USERNAME = "git_username";
    public static final String COLUMN_PROJECT_GIT_EMAIL = "git_email";
    public static final String COLUMN_PROJECT_GIT_PASSWORD = "git_password";


    public static final String FTP_TABLE = "ftp";
    public static final String COLUMN_FTP_NAME = "name";
    public static final String COLUMN_FTP_PATH = "path";
    public static final String COLUMN_FTP_IP = "ip";
    public static final String COLUMN_FTP_PORT = "port";
    public static final String COLUMN_FTP_USERNAME = "username";
    public static final String COLUMN_FTP_PASSWORD = "password";
    public static final String COLUMN_FTP_SETTINGS = "settings";
    /**
     * Although it carries a PROJECT prefix, this column belongs to the ftp and history tables,
     * where it links each row to a project id.
     */
    public static final String COLUMN_PROJECT_ID = "project_id";

    // settings

    public static final String CONFIG_TABLE = "config";
    /**
     * The config table has just these two columns, both NOT NULL, and no key, so an insert with a
     * null name or value breaks the constraint and SQLiteDatabase.insert reports -1.
     */
    public static final String COLUMN_CONFIG_NAME = "name";
    public static final String COLUMN_CONFIG_VALUE = "value";

    private static final String CREATE_PROJECT_TABLE = "create table " + PROJECT_TABLE
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PROJECT_NAME + " text not null, "
            + COLUMN_PROJECT_PATH + " text not null, "
            + COLUMN_PROJECT_HASH + " text not null, "
            + COLUMN_PROJECT_GIT_HTTP_URL + " text , "
            + COLUMN_PROJECT_GIT_USERNAME + " text , "
            + COLUMN_PROJECT_GIT_PASSWORD + " text , "
            + COLUMN_PROJECT_GIT_URL + " text , "
            + COLUMN_PROJECT_GIT_KEYS + " text , "
            + COLUMN_PROJECT_GIT_EMAIL + " text , "
            + COLUMN_PROJECT_GIT_STATUS + " integer, "
            + COLUMN_DATETIME + " integer);";

    /**
     * Square brackets are SQLite identifier quoting and do not become part of the column names, so
     * the unbracketed constants still match these columns in queries.
     */
    private static final String CREATE_FTP_TABLE = "create table " + FTP_TABLE
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PROJECT_ID + " INTEGER ,"
            + "["+COLUMN_FTP_NAME + "] text NOT NULL,"
            + COLUMN_FTP_IP + " text, "
            + COLUMN_FTP_PORT + " INTEGER ,"
            + "[" +COLUMN_FTP_USERNAME + "] text ,"
            + "[" +COLUMN_FTP_PASSWORD + "] TEXT,"
            + "[" +COLUMN_FTP_PATH + "] TEXT,"
            + "[" +COLUMN_DATETIME + "] integer,"
            + "[" +COLUMN_FTP_SETTINGS + "] TEXT)";

    /**
     * With no id column, config rows can be addressed only by their name.
     */
    private static final String CREATE_CONFIG_TABLE = "create table " + CONFIG_TABLE + "("
            + "[" + COLUMN_CONFIG_NAME + "] TEXT NOT NULL,"
            + "[" + COLUMN_CONFIG_VALUE + "] TEXT NOT NULL)";

    private static final String CREATE_HISTORY_TABLE = "create table " + HISTORY_TABLE + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PROJECT_ID + " INTEGER ,"
            + "[" +COLUMN_HISTORY_FILENAME + "] text NOT NULL,"
            + "[" +COLUMN_HISTORY_FILE_PATH + "] text NOT NULL,"
            + "[" +COLUMN_DATETIME + "] INTEGER)";



    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Creates all four tables at once; a new database already gets the hash column from
        // CREATE_PROJECT_TABLE, and onUpgrade does not run for it.
        database.execSQL(CREATE_PROJECT_TABLE);
        database.execSQL(CREATE_FTP_TABLE);
        database.execSQL(CREATE_CONFIG_TABLE);
        database.execSQL(CREATE_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For any pair of versions the same single ALTER TABLE runs, adding a hash column to
        // projects; no other schema change is made here.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to version " + newVersion);
        String SQL = "ALTER TABLE "+PROJECT_TABLE+" ADD COLUMN [hash] Text ;";
        db.execSQL(SQL);
    }
}

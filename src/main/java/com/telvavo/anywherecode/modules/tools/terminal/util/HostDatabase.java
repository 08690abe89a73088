/*
 * Stores SSH hosts (hostname, port, username) in one SQLite table and serves them through the
 * HostStorage interface. Callers share one helper obtained from get(), which binds it to the
 * application context; the helper opens the database lazily on each read or write. saveHost
 * inserts a row and writes the generated row id back into the bean, and deleteHost removes the row
 * matching that id.
 */
package com.telvavo.anywherecode.modules.tools.terminal.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvavo.anywherecode.modules.tools.terminal.bean.HostBean;
import com.telvavo.anywherecode.modules.tools.terminal.data.HostStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSH hosts, kept in their own database (hosts.db).
 */
public class HostDatabase extends SQLiteOpenHelper implements HostStorage {
    private static final String DATABASE_NAME = "hosts.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_HOSTS = "hosts";
    public static final String FIELD_HOST_HOSTNAME = "hostname";
    public static final String FIELD_HOST_PORT = "port";
    public static final String FIELD_HOST_USERNAME = "username";

    /**
     * Shared helper, read and replaced only inside the synchronized get().
     */
    private static HostDatabase instance;
    private final Context context;

    public static synchronized HostDatabase get(Context context) {
        Context app = context.getApplicationContext();
        // The comparison is by reference: a new helper is built whenever the stored application
        // context is not the same object as the caller's, otherwise every caller gets the existing
        // one.
        if (instance == null || instance.context != app) {
            instance = new HostDatabase(app);
        }
        return instance;
    }

    private HostDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id grows with each insert, so ordering by it gives insertion order; only hostname is
        // NOT NULL, so port and username may be stored empty.
        db.execSQL("CREATE TABLE " + TABLE_HOSTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FIELD_HOST_HOSTNAME + " TEXT NOT NULL, "
                + FIELD_HOST_PORT + " INTEGER, "
                + FIELD_HOST_USERNAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Hosts have no colour here, so both orders are the order they were added in.
     */
    @Override
    public List<HostBean> getHosts(boolean sortedByColor) {
        List<HostBean> hosts = new ArrayList<>();
        // Null columns means every column, and "_id" sorts ascending, which is why sortedByColor
        // cannot change the order; try-with-resources closes the cursor even if a column lookup
        // throws.
        try (Cursor c = getReadableDatabase().query(TABLE_HOSTS, null, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                HostBean host = new HostBean(c.getString(c.getColumnIndexOrThrow(FIELD_HOST_HOSTNAME)),
                        c.getInt(c.getColumnIndexOrThrow(FIELD_HOST_PORT)),
                        c.getString(c.getColumnIndexOrThrow(FIELD_HOST_USERNAME)));
                host.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                hosts.add(host);
            }
        }
        return hosts;
    }

    @Override
    public HostBean saveHost(HostBean host) {
        ContentValues values = new ContentValues();
        values.put(FIELD_HOST_HOSTNAME, host.getHostname());
        values.put(FIELD_HOST_PORT, host.getPort());
        values.put(FIELD_HOST_USERNAME, host.getUsername());
        // Each call adds a new row, even for a bean that already has an id; SQLiteDatabase.insert
        // returns -1 on failure, and the bean takes that value as its id.
        host.setId(getWritableDatabase().insert(TABLE_HOSTS, null, values));
        return host;
    }

    @Override
    public void deleteHost(HostBean host) {
        // The id is passed as a bound string argument; an id with no matching row deletes nothing
        // and raises no error.
        getWritableDatabase().delete(TABLE_HOSTS, "_id = ?", new String[]{String.valueOf(host.getId())});
    }
}

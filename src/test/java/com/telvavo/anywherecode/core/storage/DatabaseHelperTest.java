/*
 * Checks the storage layer against Robolectric's SQLite. One test checks the schema the helper
 * creates; the other checks that a history row read back from storage keeps its id through an
 * Android Parcel round trip.
 */
package com.telvavo.anywherecode.core.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.telvavo.anywherecode.core.model.FileHistoryModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTheFourTablesOfTheApp() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The IN list and ORDER BY make the expected string independent of other tables and of
        // creation order; a missing table shortens it, for example to "config ftp projects ".
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN "
                + "('projects','ftp','config','history') ORDER BY name", null)) {
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) names.append(c.getString(0)).append(' ');
            assertEquals("config ftp history projects ", names.toString());
        }
    }

    @Test
    public void aHistoryRowKeepsItsIdThroughAParcel() {
        // Clearing the helper cached in the ConnectionManager singleton makes storage open a
        // database for this test's application rather than reuse one from an earlier test.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ConnectionManager.class, "INSTANCE"), "helper", null);
        HistoryStorage storage = new HistoryStorage(RuntimeEnvironment.getApplication());
        storage.save(3, "/sdcard/a.txt");
        FileHistoryModel row = storage.getAll().get(0);
        Parcel parcel = Parcel.obtain();
        row.writeToParcel(parcel, 0);
        // Reading must restart at offset 0 after writing, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        FileHistoryModel passed = FileHistoryModel.CREATOR.createFromParcel(parcel);
        assertEquals(row.id, passed.id);
        parcel.recycle();
    }
}

package com.telvavo.anywherecode.core.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTheFourTablesOfTheApp() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN "
                + "('projects','ftp','config','history') ORDER BY name", null)) {
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) names.append(c.getString(0)).append(' ');
            assertEquals("config ftp history projects ", names.toString());
        }
    }
}

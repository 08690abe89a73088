/*
 * Wraps one private SharedPreferences file named by TAG_NAME. Reads fall back to fixed defaults,
 * and each save writes a single key and commits it at once.
 */
package com.telvavo.anywherecode.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSet {
    public static final String TAG = "SettingSet";
    private Context context;
    public static final String TAG_NAME = "setting";//保存名称
    public static final String TAG_PERMISSION = "permission";//权限设置标记
    public static final String TAG_PRIVACY = "privacy";//隐私设置标记
    public SharedPreferences sp;
    public SharedPreferences.Editor editor;
    public SharedPreferences get(){
        return sp;
    }
    public SettingSet(Context context){
        sp = context.getSharedPreferences(TAG_NAME, Context.MODE_PRIVATE);
        // One editor is created and reused by every save call.
        editor = sp.edit();
        this.context = context;
    }
    public String getString(String name){
        // A missing key reads as an empty string; in the same way, getBoolean yields false and
        // getInteger yields 0.
        return sp.getString(name, "");
    }
    public boolean getBoolean(String name){
        return sp.getBoolean(name, false);
    }
    public int getInteger(String name){
        return sp.getInt(name, 0);
    }
    public void save(String name, int value){
        editor.putInt(name, value);
        // commit writes synchronously and blocks until the file is stored.
        editor.commit();
    }
    public void save(String name, String value){
        editor.putString(name, value);
        editor.commit();
    }
    public void save(String name, boolean value){
        editor.putBoolean(name, value);
        editor.commit();
    }
}

/*
 * At process start, fixes the channel to "common", reads the UMENG_APPKEY meta-data from the app's
 * own manifest entry, and pre-initializes UMConfigure with both; MainActivity later reads the two
 * static fields for the full init and writes the showAd flag.
 */
package com.telvavo.anywherecode;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;

public class AdyApplication extends Application {

    public static String appChannel;
    public static String umengAppKey;
    /**
     * Written by MainActivity from the app-init response; it keeps false unless that request
     * succeeds.
     */
    public boolean showAd = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appChannel = "common";
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = applicationInfo.metaData;
            // With no manifest meta-data, data is null and this throws; the catch logs it, leaving
            // umengAppKey unset for MainActivity's later UMConfigure.init.
            umengAppKey = data.getString("UMENG_APPKEY");
            UMConfigure.preInit(this, umengAppKey, appChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        new Thread(){
            @Override
            public void run() {

            }
        }.start();
    }
}

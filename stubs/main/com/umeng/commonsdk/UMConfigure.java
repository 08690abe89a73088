// Stand-in for Umeng's analytics SDK (com.umeng.umsdk:common). The served jar fails JVM bytecode
// verification when loaded ("Expecting a stackmap frame"), so it can't run under Robolectric. An
// analytics service is not rebuilt: the app's calls are kept and do nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appkey, String channel) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}

/*
 * Static helpers for PopupWindow and Drawable handling, each guarding against an older API level
 * or a null argument before calling the framework.
 */
package com.lanvaria.keyboard.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.PopupWindow;

public class CompatUtils {
    private static final String TAG = "CompatUtils";

    /*
     * 设置弹出窗口和主窗口分离
     * */

    public static void setPopupUnattachedToDecor(PopupWindow window) {
        // popupwindow和主窗口分离
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // android 5.1之后才有此方法
            window.setAttachedInDecor(false);
        }
    }

    /**
     * 释放视图drawable资源
     */
    public static void unbindDrawable(Drawable drawable) {
        // A null drawable is ignored; otherwise clearing its callback detaches it from whatever
        // view was set as its callback.
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

}

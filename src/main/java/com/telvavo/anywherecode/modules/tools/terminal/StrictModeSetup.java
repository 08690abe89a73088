/*
 * Sets the calling thread's StrictMode policy to LAX, so disk or network work on it is not
 * flagged.
 */
package com.telvavo.anywherecode.modules.tools.terminal;

import android.os.StrictMode;

public class StrictModeSetup {
    public static void run() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }
}

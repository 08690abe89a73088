/*
 * Runs the whole app once under Robolectric against a local AppServer on a free port and prints
 * the visible text of every window, either from a plain main method or from a test runner. The
 * server must be started and Config.API_HOST pointed at it before the activity is built, so the
 * app's first requests reach it. The main looper is then pumped so that replies land on screen
 * before the views are walked.
 */
package com.telvavo.anywherecode;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.server.AppServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host does (README): the server replacement on this machine, then Robolectric
 * creates AdyApplication and MainActivity, and the texts of every window's views are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Exit status is 0 only when the JUnit run of this class succeeded and 1 otherwise, so a
        // script can check the result.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer().start(0);
        Config.API_HOST = server.url();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Twenty rounds of idling with a 50 ms sleep give background replies about one second to
        // post back to the main looper; anything slower is not printed.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            System.out.println("== window " + name);
            print(windows.getRootView(name));
        }
        server.stop();
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden screens
        // add no text.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too; any TextView with empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

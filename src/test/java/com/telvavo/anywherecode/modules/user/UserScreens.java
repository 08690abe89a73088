package com.telvavo.anywherecode.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telvavo.anywherecode.MainActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.storage.ConnectionManager;
import com.telvavo.anywherecode.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the user and settings tests: the server replacement, the user page, waiting.
 * EventBus calls the screens' subscribers, anonymous classes, by reflection: ART allows that for
 * public methods, the JVM only once Robolectric instruments (and so opens) their package.
 */
@org.robolectric.annotation.Config(instrumentedPackages = "com.telvavo.anywherecode.modules.user")
public abstract class UserScreens {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        resetInstall();
        server = new AppServer().start(0);
        Config.API_HOST = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A fresh install: no login in memory, an empty database. */
    protected static void resetInstall() throws Exception {
        Authentication.getInstance().logout();
        Field helper = ConnectionManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Field instance = ConnectionManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        helper.set(instance.get(null), null);
        RuntimeEnvironment.getApplication().deleteDatabase("anywherecode.db");
    }

    /** Runs the main looper until done holds (HTTP replies arrive from worker threads). */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The app from its start (consent given), on its user page, page 2 of the pager. */
    protected static ActivityController<MainActivity> userPage() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (app.get().getSupportFragmentManager().findFragmentByTag("privacy_dialog") != null) {
            press(app.get(), "privacy_dialog", DialogInterface.BUTTON_POSITIVE);
        }
        ((BottomNavigationView) app.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.user);
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Starts the activity the given one last started, and checks its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown under tag. */
    protected static void press(FragmentActivity a, String tag, int which) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) d.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

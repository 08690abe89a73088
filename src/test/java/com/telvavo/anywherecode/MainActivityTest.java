/*
 * Robolectric tests of the privacy consent dialog that MainActivity shows on start and of the link
 * between the bottom navigation and the page pager. Each test starts a local AppServer on a free
 * port and points Config.API_HOST at it before any activity is built, then stops it afterwards.
 * start() builds the activity and drains the main looper so work posted during startup has run
 * before the assertions.
 */
package com.telvavo.anywherecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose any free port.
        server = new AppServer().start(0);
        // A static setting, so it must be set before the activity that reads it is created.
        Config.API_HOST = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static AlertDialog privacyDialog(MainActivity activity) {
        // The dialog is found by fragment tag; null means it was not shown, which is how the tests
        // tell whether consent was remembered.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacy_dialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void policyOpensInTheBrowserAndRejectClosesTheAppUntilNextStart() {
        MainActivity first = start();
        // Tapping the policy text starts BrowserActivity with an http URL; the test reads the
        // intent rather than launching it.
        privacyDialog(first).findViewById(R.id.privacy_content).performClick();
        Intent browser = shadowOf(first).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra(BrowserActivity.TAG_URL).startsWith("http"));
        privacyDialog(first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Rejecting finishes the activity, yet a fresh start shows the dialog again, so a
        // rejection is not stored.
        assertTrue(first.isFinishing());
        assertNotNull(privacyDialog(start()));
    }

    @Test
    public void agreeShowsThePagesInStepWithTheNavigationAndIsRemembered() throws Exception {
        MainActivity activity = start();
        AlertDialog dialog = privacyDialog(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the work posted after agreeing run before the pager is checked.
        ShadowLooper.idleMainLooper();
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(0, pager.getCurrentItem());

        // Navigation items map to pager pages home 0, feed 1, user 2; each direction is checked:
        // item to page, page to item, and back to the first.
        navigation.setSelectedItemId(R.id.feed);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.user, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.home);
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());

        // A second start in the same test has no dialog and shows the pager at once, proving the
        // agreement was persisted.
        MainActivity next = start();
        assertNull(privacyDialog(next));
        assertEquals(View.VISIBLE, next.findViewById(R.id.viewpager).getVisibility());
    }
}

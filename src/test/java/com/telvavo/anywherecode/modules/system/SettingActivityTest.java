/*
 * Exercises the settings screen under Robolectric against the test server inherited from
 * UserScreens. It covers the version row's upgrade check, the rows that open pages in
 * BrowserActivity, and the login gate on account settings and logout. Each test builds its own
 * activity through open(). The upgrade test also sets the server's reported newest version and
 * answers the install-permission screen by hand before it checks the install intent.
 */
package com.telvavo.anywherecode.modules.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.telvavo.anywherecode.BrowserActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.modules.system.activity.SettingActivity;
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.modules.user.UserScreens;
import com.telvavo.anywherecode.modules.user.activity.AccountSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends UserScreens {

    /**
     * Builds a SettingActivity and drives it through create, start and resume, so its views and
     * click handlers are live before any click.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void upgradeCheckSaysNewestOrDownloadsAndInstallsTheNewerVersion() throws Exception {
        // With the server reporting 1.1.1, the check ends in the newest-version toast and shows no
        // dialog. With 1.2.0 below, the same click offers the upgrade instead.
        server.setNewestVersion("1.1.1");
        SettingActivity settings = open();
        click(settings, R.id.version);
        await(() -> settings.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast()));

        server.setNewestVersion("1.2.0");
        click(settings, R.id.version);
        // The upgrade dialog is a fragment tagged upgrade_dialog and appears only once the check's
        // reply is handled, hence the await rather than an immediate lookup.
        await(() -> settings.getSupportFragmentManager().findFragmentByTag("upgrade_dialog") != null);
        press(settings, "upgrade_dialog", DialogInterface.BUTTON_POSITIVE);
        // Without the install permission the app asks for it first; that screen answers CANCELED.
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        // The permission is granted before the CANCELED result is delivered. The activity's result
        // handling then finds installs allowed and starts the install intent that is read next.
        shadowOf(settings.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(settings).receiveResult(ask, Activity.RESULT_CANCELED, null);

        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must get a content Uri for the APK, not a file Uri.
        assertEquals("content", install.getData().getScheme());
        // The download is expected under the app download path, named after the version, and must
        // match byte for byte what the server serves for that version.
        File apk = new File(FileIOUtils.getAppDownloadPath(settings), "1.2.0.apk");
        try (InputStream served = new URL(server.url() + "/download/1.2.0.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void privacyAgreementAndAboutOpenTheirPages() throws Exception {
        SettingActivity settings = open();
        // rows and pages are parallel arrays: the row at index i must open the page at index i.
        int[] rows = {R.id.privacy, R.id.agreement, R.id.about};
        String[] pages = {"http://www.appsite.example/privacy.html", "http://www.appsite.example/agreement.html",
                "file:///android_asset/html/about.html"};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            // getNextStartedActivity also removes the intent it returns, so each pass of the loop
            // sees only the intent its own click started.
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra(BrowserActivity.TAG_URL));
        }
        // AssetManager.open throws when the asset is absent, so reaching this assertion shows the
        // about page is packaged with the app.
        assertTrue(settings.getAssets().open("html/about.html") != null);
    }

    @Test
    public void accountSettingAndLogoutNeedALogin() {
        SettingActivity settings = open();
        // Without a login, the logout row is hidden and account settings starts nothing, answering
        // with the login_first toast.
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
        click(settings, R.id.account_setting);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(settings.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());

        // The login goes into the shared Authentication instance, and a second activity is opened
        // so the screen reads that state when it is built and shows the logout row.
        Authentication.getInstance().login(7, "ann", "token");
        SettingActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.logout).getVisibility());
        click(again, R.id.account_setting);
        assertEquals(AccountSettingActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Tests the user page and the account screens reached from it against the test server inherited
 * from UserScreens. It covers registering, logging in and out, password recovery, account edits
 * and deletion, avatar upload, project sync and the file history. Screens are chained through
 * next, which takes the activity the previous screen started, and await pumps until a condition
 * holds. Some tests hold the server's monitor while a screen is torn down, so the screen is gone
 * before its request is answered. Login state is checked both on screen and through Authentication
 * and ConfigStorage.
 */
package com.telvavo.anywherecode.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.BrowserActivity;
import com.telvavo.anywherecode.MainActivity;
import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.ConfigStorage;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.core.storage.HistoryStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.dialog.LoadingDialog;
import com.telvavo.anywherecode.modules.system.activity.SettingActivity;
import com.telvavo.anywherecode.modules.user.activity.AccountSettingActivity;
import com.telvavo.anywherecode.modules.user.activity.FindPasswordActivity;
import com.telvavo.anywherecode.modules.user.activity.LoginActivity;
import com.telvavo.anywherecode.modules.user.activity.RegisterActivity;
import com.telvavo.anywherecode.modules.user.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest extends UserScreens {

    /**
     * Tapping the avatar without a login opens the login screen, and from it the register screen.
     * The first submit, without the agreement box ticked, must be refused with the
     * uncheck_agree_app toast. Once ticked, a successful register finishes both screens and the
     * page shows the new name. The email is the name followed by the mail.example domain.
     */
    private static void register(AppCompatActivity page, String name, String password) {
        click(page, R.id.iv_avatar);
        LoginActivity login = next(page, LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_username, name);
        type(register, R.id.et_password, password);
        type(register, R.id.et_email, name + "@mail.example");
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.uncheck_agree_app), ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        click(register, R.id.btn_register);
        await(() -> register.isFinishing() && login.isFinishing());
        await(() -> text(page, R.id.tv_username).equals(name));
    }

    /**
     * Takes the LoginActivity that from has just started, so the caller must already have clicked
     * something that starts it. It returns without waiting, leaving callers to await finishing or
     * a toast.
     */
    private static LoginActivity login(Activity from, String name, String password) {
        LoginActivity login = next(from, LoginActivity.class);
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerLogoutLoginAndFindPassword() {
        AppCompatActivity page = userPage().get();
        assertEquals(page.getString(R.string.not_login), text(page, R.id.tv_username));
        register(page, "ann", "secret1");
        // tv_id shows "ID: " followed by the id the server assigned at registration.
        assertEquals("ID: " + Authentication.getInstance().getId(), text(page, R.id.tv_id));

        shadowOf(page).clickMenuItem(R.id.settings);
        SettingActivity settings = next(page, SettingActivity.class);
        // Logout both resets the page's name and removes the uid item from ConfigStorage.
        click(settings, R.id.logout);
        assertEquals(page.getString(R.string.not_login), text(page, R.id.tv_username));
        assertNull(new ConfigStorage(page).getItem("uid"));

        click(page, R.id.iv_avatar);
        LoginActivity wrong = login(page, "ann", "nope");
        await(() -> "Wrong username or password".equals(toast()));
        // A refused login leaves the login screen open for another try.
        assertFalse(wrong.isFinishing());

        click(wrong, R.id.tv_forget_pw);
        FindPasswordActivity find = next(wrong, FindPasswordActivity.class);
        type(find, R.id.et_username, "ann");
        // A username with a non-matching email gets the server's refusal. The matching email then
        // finishes the screen and toasts the sent notice.
        type(find, R.id.et_email, "bob@mail.example");
        click(find, R.id.btn_submit);
        await(() -> "No member with this username and email".equals(toast()));
        type(find, R.id.et_email, "ann@mail.example");
        click(find, R.id.btn_submit);
        await(find::isFinishing);
        assertEquals("A password reset mail was sent to ann@mail.example", toast());

        click(page, R.id.iv_avatar);
        LoginActivity right = login(page, "ann", "secret1");
        await(right::isFinishing);
        await(() -> text(page, R.id.tv_username).equals("ann"));
    }

    private static DialogFragment loading(LoginActivity login) {
        // The loading dialog is a fragment tagged loading_dialog and may attach only after a
        // pending transaction or a restore, hence the await.
        await(() -> login.getSupportFragmentManager().findFragmentByTag("loading_dialog") != null);
        return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("loading_dialog");
    }

    @Test
    public void loginsLoadingDialogHoldsOnBackAndComesBackAfterTheProcessWasKilled() {
        ActivityController<LoginActivity> before = Robolectric.buildActivity(LoginActivity.class).setup();
        // As the login button shows it while the request runs.
        LoadingDialog.newInstance(before.get(), 3).show(before.get().getSupportFragmentManager(), "loading_dialog");
        // Back on the dialog must not dismiss it while the request runs.
        loading(before.get()).getDialog().onBackPressed();
        assertTrue(loading(before.get()).getDialog().isShowing());
        Bundle state = new Bundle();
        // Saving the state and stopping, then building a new LoginActivity from that bundle,
        // mimics a restart after the process was killed. The restored fragment must be showing
        // again.
        before.saveInstanceState(state).pause().stop();
        LoginActivity after = Robolectric.buildActivity(LoginActivity.class).setup(state).get();
        assertTrue(loading(after).getDialog().isShowing());
    }

    @Test
    public void findPasswordClosesItsLoadingDialogWhenTheServerIsDown() {
        FindPasswordActivity find = org.robolectric.Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        // Stopped after setup, so only the submit request fails.
        server.stop();
        type(find, R.id.et_username, "ann");
        type(find, R.id.et_email, "ann@mail.example");
        click(find, R.id.btn_submit);
        // The clock stands still, so the dialog's own 5 s close never comes.
        await(() -> find.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        // A failed request closes the dialog but keeps the screen open.
        assertFalse(find.isFinishing());
    }

    @Test
    public void refusedUserInfoAfterThePageIsGoneIsDropped() {
        // A stored login whose token the server does not know.
        new ConfigStorage(RuntimeEnvironment.getApplication()).login(1, "gus", "stale");
        // The page is destroyed while the server's monitor is held, so its refused user-info
        // request is answered only after the page is gone and must be ignored. The next page then
        // gets its own refusal, toasting the login request and showing not_login.
        synchronized (server) {
            userPage().pause().stop().destroy();
        }
        AppCompatActivity next = userPage().get();
        await(() -> "Please log in".equals(toast()));
        assertEquals(next.getString(R.string.not_login), text(next, R.id.tv_username));
    }

    @Test
    public void registerLinksOpenPrivacyAndAgreement() {
        RegisterActivity register = org.robolectric.Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tv_privacy);
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // intent of its own link.
        assertTrue(shadowOf(register).getNextStartedActivity().getStringExtra(BrowserActivity.TAG_URL).endsWith("/privacy.html"));
        click(register, R.id.tv_agreement);
        assertTrue(shadowOf(register).getNextStartedActivity().getStringExtra(BrowserActivity.TAG_URL).endsWith("/agreement.html"));
    }

    /**
     * Clicks an account row and returns the UserInfoActivity it started. One screen class serves
     * every field, and its title shows which field it edits.
     */
    private static UserInfoActivity field(AccountSettingActivity account, int row) {
        click(account, row);
        return next(account, UserInfoActivity.class);
    }

    @Test
    public void usernameEmailAndPasswordChangesTakeEffectOnTheServer() {
        AppCompatActivity page = userPage().get();
        register(page, "bob", "secret1");
        click(page, R.id.tv_edit);
        AccountSettingActivity account = next(page, AccountSettingActivity.class);

        UserInfoActivity name = field(account, R.id.username);
        assertEquals(name.getString(R.string.username), name.getSupportActionBar().getTitle());
        type(name, R.id.et_username, "bobby");
        click(name, R.id.btn_submit);
        await(name::isFinishing);
        assertEquals("bobby", text(page, R.id.tv_username));
        // A rename updates both the user page and the username stored in ConfigStorage.
        assertEquals("bobby", new ConfigStorage(page).getItem("username").value);

        UserInfoActivity email = field(account, R.id.email);
        assertEquals(email.getString(R.string.email), email.getSupportActionBar().getTitle());
        type(email, R.id.et_email, "bobby@mail.example");
        click(email, R.id.btn_submit);
        await(email::isFinishing);

        UserInfoActivity password = field(account, R.id.update_password);
        assertEquals(password.getString(R.string.update_password), password.getSupportActionBar().getTitle());
        type(password, R.id.et_old_password, "wrong");
        type(password, R.id.et_new_password, "secret2");
        click(password, R.id.btn_submit);
        // A wrong old password is refused with the server's toast, and the screen stays for a
        // retry.
        await(() -> "Wrong password".equals(toast()));
        type(password, R.id.et_old_password, "secret1");
        click(password, R.id.btn_submit);
        await(password::isFinishing);
        // Changed once more, leaving the screen before the reply comes.
        click(account, R.id.update_password);
        // Built directly from the started intent through a controller, so the test can destroy it
        // on demand.
        ActivityController<UserInfoActivity> again = org.robolectric.Robolectric.buildActivity(UserInfoActivity.class, shadowOf(account).getNextStartedActivity()).setup();
        type(again.get(), R.id.et_old_password, "secret2");
        type(again.get(), R.id.et_new_password, "secret3");
        // The submit goes out while the server's monitor is held and the screen is destroyed
        // before the reply. The later login with the third password shows the change was still
        // applied.
        synchronized (server) {
            click(again.get(), R.id.btn_submit);
            again.pause().stop().destroy();
        }

        shadowOf(page).clickMenuItem(R.id.settings);
        // After logout, logging in with the new name and the third password, then recovering with
        // the new email, confirms every change reached the server.
        click(next(page, SettingActivity.class), R.id.logout);
        click(page, R.id.iv_avatar);
        LoginActivity login = login(page, "bobby", "secret3");
        await(login::isFinishing);
        click(login, R.id.tv_forget_pw);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.et_username, "bobby");
        type(find, R.id.et_email, "bobby@mail.example");
        click(find, R.id.btn_submit);
        await(find::isFinishing);
    }

    @Test
    public void deletingTheAccountLogsOutForGood() {
        AppCompatActivity page = userPage().get();
        register(page, "cat", "secret1");
        click(page, R.id.tv_edit);
        UserInfoActivity logoff = field(next(page, AccountSettingActivity.class), R.id.logoff);
        assertEquals(logoff.getString(R.string.logoff), logoff.getSupportActionBar().getTitle());
        type(logoff, R.id.et_username, "cat");
        type(logoff, R.id.et_email, "cat@mail.example");
        type(logoff, R.id.et_password, "wrong");
        click(logoff, R.id.btn_submit);
        // A wrong password refuses the deletion and keeps the screen open.
        await(() -> "Username, email or password is wrong".equals(toast()));
        type(logoff, R.id.et_password, "secret1");
        click(logoff, R.id.btn_submit);
        await(logoff::isFinishing);
        // A successful deletion finishes the screen and logs the page out.
        assertEquals(page.getString(R.string.not_login), text(page, R.id.tv_username));
        // The next start restores no login.
        Authentication.getInstance().logout();
        AppCompatActivity next = userPage().get();
        // The new page must find no login to restore.
        assertFalse(Authentication.getInstance().isLogin());
        assertEquals(page.getString(R.string.not_login), text(next, R.id.tv_username));

        click(page, R.id.iv_avatar);
        login(page, "cat", "secret1");
        // The deleted account can no longer log in.
        await(() -> "Wrong username or password".equals(toast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPickedAndCroppedIsShownAndServed() throws Exception {
        AppCompatActivity page = userPage().get();
        register(page, "dan", "secret1");
        // Storage permissions are granted up front, so the avatar tap goes straight to the
        // ACTION_PICK picker checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(page.getCacheDir(), "picked.jpg");
        // The picked image is 24 by 24; the crop result written below is 16 by 16.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "jpg", picked);

        click(page, R.id.iv_avatar);
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The cropper writes its square into the Uri it was given.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result intent is empty because the activity reads the cropped image from the output
        // Uri it chose itself.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView avatar = page.findViewById(R.id.iv_avatar);
        // This width is compared later with the one a new page loads from the server.
        int shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();

        // A new page gets the avatar from member/info and the image from the server.
        AppCompatActivity again = userPage().get();
        ImageView served = again.findViewById(R.id.iv_avatar);
        await(() -> served.getDrawable() instanceof BitmapDrawable);
        assertEquals(shown, ((BitmapDrawable) served.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void projectsSyncUpAndComeDownAfterAFreshInstall() throws Exception {
        // Two projects are stored, each with one FTP site. The passwords contain + and /, and the
        // assertions below check that they come back unchanged after the sync round trip.
        ProjectStorage projects = new ProjectStorage(RuntimeEnvironment.getApplication());
        FTPStorage sites = new FTPStorage(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 2; i++) {
            ProjectModel project = new ProjectModel();
            project.name = "site" + i;
            project.path = "/work/site" + i;
            project.hash = "hash" + i;
            FTPModel ftp = new FTPModel();
            ftp.name = "live";
            ftp.ip = "ftp" + i + ".example";
            ftp.port = 21;
            ftp.username = "user" + i;
            ftp.password = "pass+/" + i;
            ftp.path = "/";
            // insertItem returns the new project's id, which links the FTP site to its project.
            ftp.project_id = projects.insertItem(project);
            sites.insertItem(ftp);
        }
        AppCompatActivity page = userPage().get();
        register(page, "eve", "secret1");
        click(page, R.id.tv_sync);
        await(() -> page.getString(R.string.sync_success).equals(toast()));

        // After resetInstall, the fresh page must log in again and find the two projects on the
        // server.
        resetInstall();
        ActivityController<MainActivity> fresh = userPage();
        click(fresh.get(), R.id.iv_avatar);
        await(login(fresh.get(), "eve", "secret1")::isFinishing);
        // Pausing and resuming makes the page refresh its lists now that a login exists.
        fresh.pause().resume();
        RecyclerView remote = fresh.get().findViewById(R.id.projectListView);
        await(() -> remote.getAdapter() != null && remote.getAdapter().getItemCount() == 2);
        // Confirming notify_sync_dialog copies the remote projects down into local storage.
        press(fresh.get(), "notify_sync_dialog", DialogInterface.BUTTON_POSITIVE);
        ProjectStorage local = new ProjectStorage(page);
        await(() -> local.rowCount() == 2);
        for (ProjectModel project : local.getAll()) {
            ArrayList<FTPModel> ftps = new FTPStorage(page).getAll(project.id);
            assertEquals(1, ftps.size());
            // A name such as "site1" gives "1" from substring(4), the index its FTP fields were
            // built with.
            String n = project.name.substring(4);
            assertEquals("ftp" + n + ".example", ftps.get(0).ip);
            assertEquals("user" + n, ftps.get(0).username);
            assertEquals("pass+/" + n, ftps.get(0).password);
        }
    }

    @Test
    public void historyListsSavedFilesOpensThemAndClears() {
        ProjectModel project = new ProjectModel();
        project.name = "site";
        project.path = "/work/site";
        project.hash = "hash";
        int id = new ProjectStorage(RuntimeEnvironment.getApplication()).insertItem(project);
        // As the editor records a saved file.
        new HistoryStorage(RuntimeEnvironment.getApplication()).save(id, "/work/site/index.php");
        AppCompatActivity page = userPage().get();
        RecyclerView history = page.findViewById(R.id.historyListView);
        // measure(0, 0) measures unconstrained, and laying out at 1000 by 1000 creates the child
        // row that is clicked next.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 1000);
        assertEquals(1, history.getAdapter().getItemCount());
        history.getChildAt(0).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries both the project id and the saved file path.
        assertEquals(id, open.getIntExtra(ProjectActivity.PARAM_ID, 0));
        assertEquals("/work/site/index.php", open.getStringExtra(ProjectActivity.PARAM_FILENAME));

        click(page, R.id.tv_clear);
        // Clearing takes effect only after clear_history_dialog is confirmed, emptying both the
        // list and HistoryStorage.
        press(page, "clear_history_dialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, history.getAdapter().getItemCount());
        assertTrue(new HistoryStorage(page).getAll().isEmpty());
    }
}

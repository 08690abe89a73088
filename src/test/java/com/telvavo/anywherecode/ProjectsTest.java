/*
 * End-to-end Robolectric tests of the projects page and the screens it opens: the project form
 * with its FTP sites, the folder chooser, the browser and the tool shortcuts. Screens are driven
 * by real clicks and menu selections, and results are checked on screen and through the storage
 * classes that read the same databases. Started activities are not launched by Robolectric, so
 * each test takes the started Intent, builds the target from it and hands results back with
 * receiveResult. Helpers at the end find rows, popup menus and dialogs by fragment tag, and drain
 * the main looper between steps.
 */
package com.telvavo.anywherecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.ConnectionManager;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.core.storage.HistoryStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.core.utils.DateUtils;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.filemanager.FileManageActivity;
import com.telvavo.anywherecode.fragments.ProjectFragment;
import com.telvavo.anywherecode.modules.tools.algorithm.AlgorithmTypesActivity;
import com.telvavo.anywherecode.modules.tools.cmd.CommandTypesActivity;
import com.telvavo.anywherecode.modules.tools.terminal.ConsoleActivity;
import com.telvavo.anywherecode.server.AppServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The cached database helper would point at the previous test's files.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ConnectionManager.class, "INSTANCE"), "helper", null);
        // Both storage permissions are granted up front so the screens that read the workspace do
        // not stop to ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void projectLifecycleFromTheProjectsPage() throws Exception {
        // The folder exists before the app starts, so the chooser has an entry to pick.
        new File(FileIOUtils.getWorkspace(app), "site").mkdirs();
        MainActivity main = startApp();
        View page = projectPage(main).getView();
        // The page's toolbar is the action bar.
        assertNotNull(main.getSupportActionBar());
        // With no projects the empty view shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.list).getVisibility());

        page.findViewById(R.id.plus_button).performClick();
        // Pops the most recent started intent; the form is then built from it by hand.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectFormActivity.class.getName(), add.getComponent().getClassName());
        ProjectFormActivity form = Robolectric.buildActivity(ProjectFormActivity.class, add).setup().get();

        // The folder comes from the chooser, locked to the workspace.
        form.findViewById(R.id.path).performClick();
        // The chooser is started for a result; the test keeps the request intent to feed the
        // answer back.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(FileManageActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(FileIOUtils.getWorkspace(app), pick.getStringExtra("lock_dir"));
        FileManageActivity chooser = Robolectric.buildActivity(FileManageActivity.class, pick).setup().get();
        clickListItem(chooser.findViewById(R.id.list), "site");
        chooser.findViewById(R.id.choose).performClick();
        // The chooser's result code and intent are delivered to the form as the result of that
        // request, which fills in the path.
        shadowOf(form).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String folder = FileIOUtils.getWorkspace(app) + "/site";
        assertEquals(folder, text(form, R.id.path));

        // The git type picks which group of fields shows.
        form.findViewById(R.id.type).performClick();
        idle();
        // Picking the second entry of the git type list must show the HTTP field group and hide
        // the SSH one.
        dialog(form, ProjectFormActivity.TAG_FRAGMENT_GIT_TYPE).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.git_http_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.git_ssh_layout).getVisibility());

        setText(form, R.id.name, "Blog");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Unlike saving an existing project, saving a new one leaves the form open.
        assertTrue("a new project keeps the form open for its sites", !form.isFinishing());
        // The only stored project is at index 0.
        ProjectModel saved = new ProjectStorage(app).getAll().get(0);
        assertEquals(folder, saved.path);

        addSite(form, "one", "21");
        addSite(form, "two", "2121");
        RecyclerView sites = form.findViewById(R.id.list);
        assertEquals(2, sites.getAdapter().getItemCount());
        // Edit the first site through its row menu.
        moreMenu(sites, 0, R.id.edit);
        // The edit dialog is found by its fragment tag and must come prefilled with the site's
        // name.
        AlertDialog edit = dialog(form, ProjectFormActivity.TAG_FRAGMENT_FTP_FORM);
        assertEquals("one", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        ((TextView) edit.findViewById(R.id.name)).setText("first");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Delete the second one after the confirmation.
        moreMenu(sites, 1, R.id.delete);
        dialog(form, ProjectFormActivity.TAG_DELETE_FTP).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After renaming the first site and deleting the second, storage and the list row must
        // both show one site named "first".
        ArrayList<FTPModel> stored = new FTPStorage(app).getAll(saved.id);
        assertEquals(1, stored.size());
        assertEquals("first", stored.get(0).name);
        assertEquals("first", text(row(sites, 0), R.id.name));

        // Back on the list the project shows with its date.
        form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Pausing and resuming the main activity is what makes the page reload its list here.
        mainController.pause().resume();
        idle();
        RecyclerView list = page.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Blog", text(row(list, 0), R.id.title));
        // The date shown is DateUtils.format applied to the stored datetime, so formatting changes
        // must match on both sides.
        assertEquals(DateUtils.format(saved.datetime), text(row(list, 0), R.id.datetime));
        // A tap opens the project.
        row(list, 0).performClick();
        // The project id travels in PARAM_ID; 0 is the default if the extra is missing.
        assertEquals(saved.id, shadowOf(main).getNextStartedActivity().getIntExtra(ProjectActivity.PARAM_ID, 0));

        // Edit and rename it.
        moreMenu(list, 0, R.id.edit);
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        ProjectFormActivity editForm = Robolectric.buildActivity(ProjectFormActivity.class, editIntent).setup().get();
        assertEquals("Blog", text(editForm, R.id.name));
        setText(editForm, R.id.name, "Shop");
        editForm.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Saving an existing project finishes the form, and its result is forwarded to main so the
        // row shows the new name.
        assertTrue(editForm.isFinishing());
        shadowOf(main).receiveResult(editIntent, shadowOf(editForm).getResultCode(), shadowOf(editForm).getResultIntent());
        idle();
        assertEquals("Shop", text(row(list, 0), R.id.title));

        // Delete it after the confirmation: its sites and file history go with it.
        new HistoryStorage(app).save(saved.id, folder + "/index.html");
        assertEquals(1, new HistoryStorage(app).getLists(saved.id).size());
        moreMenu(list, 0, R.id.delete);
        dialog(main, "delete_project_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting a project must also remove its FTP sites and its file history, then bring back
        // the empty view.
        assertEquals(0, new ProjectStorage(app).getAll().size());
        assertEquals(0, new FTPStorage(app).getAll(saved.id).size());
        assertEquals(0, new HistoryStorage(app).getLists(saved.id).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAndToolIconsOpenTheirScreens() throws Exception {
        MainActivity main = startApp();
        View page = projectPage(main).getView();
        ProjectModel p = new ProjectModel();
        p.name = "Added elsewhere";
        p.path = "/x";
        // The project is inserted behind the page's back, so only a refresh can show it.
        new ProjectStorage(app).insertItem(p);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        RecyclerView list = page.findViewById(R.id.list);
        assertEquals("Added elsewhere", text(row(list, 0), R.id.title));

        RecyclerView icons = page.findViewById(R.id.icons);
        // The first three icons must open console, command types and algorithm types, in that
        // order.
        Class<?>[] screens = {ConsoleActivity.class, CommandTypesActivity.class, AlgorithmTypesActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(icons, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void formsRefuseMissingFields() {
        ProjectFormActivity form = Robolectric.buildActivity(ProjectFormActivity.class).setup().get();
        setText(form, R.id.name, "");
        ((TextView) form.findViewById(R.id.path)).setText("/x");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // An empty name is reported by toast and nothing is stored.
        assertEquals(app.getString(R.string.required_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ProjectStorage(app).getAll().size());

        // No site can be added before the project is saved.
        form.findViewById(R.id.ftp_add_btn).performClick();
        // Sites belong to a saved project, so the add button only warns before the first save.
        assertEquals(app.getString(R.string.save_project_before), ShadowToast.getTextOfLatestToast());

        setText(form, R.id.name, "p");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        form.findViewById(R.id.ftp_add_btn).performClick();
        idle();
        AlertDialog site = dialog(form, ProjectFormActivity.TAG_FRAGMENT_FTP_FORM);
        int[] fields = {R.id.name, R.id.ip, R.id.port, R.id.username, R.id.password, R.id.path};
        int[] errors = {R.string.required_name, R.string.required_ip, R.string.required_port,
                R.string.required_username, R.string.required_password, R.string.required_path};
        // Each press reports the first empty field, which is then filled: all empty gives
        // required_name, after the name comes required_ip, and so on; port gets "21", the rest
        // "v".
        for (int i = 0; i < fields.length; i++) {
            site.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(app.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            ((TextView) site.findViewById(fields[i])).setText(fields[i] == R.id.port ? "21" : "v");
        }
        ((TextView) site.findViewById(R.id.port)).setText("99999999999");
        site.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.required_port), ShadowToast.getTextOfLatestToast());
        // No site is stored and the dialog stays open for correction.
        assertEquals(0, new FTPStorage(app).getAll(new ProjectStorage(app).getAll().get(0).id).size());
        assertTrue(site.isShowing());
    }

    @Test
    public void openSiteDialogComesBackAfterTheProcessWasKilled() {
        ProjectModel p = new ProjectModel();
        p.name = "p";
        p.path = "/x";
        // The stored project's id goes in the "id" extra, so the form opens that project as
        // already saved.
        Intent intent = new Intent(app, ProjectFormActivity.class).putExtra("id", new ProjectStorage(app).insertItem(p));
        ActivityController<ProjectFormActivity> before = Robolectric.buildActivity(ProjectFormActivity.class, intent).setup();
        before.get().findViewById(R.id.ftp_add_btn).performClick();
        idle();
        android.os.Bundle state = new android.os.Bundle();
        // Saving state and stopping the old instance, then building a new one from the bundle,
        // stands in for the system recreating the activity.
        before.saveInstanceState(state).pause().stop();
        ProjectFormActivity after = Robolectric.buildActivity(ProjectFormActivity.class, intent).setup(state).get();
        idle();
        assertTrue(dialog(after, ProjectFormActivity.TAG_FRAGMENT_FTP_FORM).isShowing());
    }

    @Test
    public void ftpTestSaysWhetherItCouldConnect() throws Exception {
        ProjectFormActivity form = Robolectric.buildActivity(ProjectFormActivity.class).setup().get();
        setText(form, R.id.name, "p");
        ((TextView) form.findViewById(R.id.path)).setText("/x");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        form.findViewById(R.id.ftp_add_btn).performClick();
        idle();
        AlertDialog site = dialog(form, ProjectFormActivity.TAG_FRAGMENT_FTP_FORM);
        int port;
        // Binding to port 0 reserves a free port; closing the socket leaves nothing listening
        // there, so the first test must fail to connect.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        fill(site, "s", "127.0.0.1", String.valueOf(port));
        assertEquals(app.getString(R.string.connect_failed), testConnection(site));

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        // The credentials match the user and password that fill() types into the site form.
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(app.getCacheDir().getPath());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            assertEquals(app.getString(R.string.connect_successful), testConnection(site));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port taken.
            server.stop();
        }
    }

    private static String testConnection(AlertDialog site) throws InterruptedException {
        // Clears earlier toasts so a stale message cannot be read as this result.
        ShadowToast.reset();
        site.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Polls up to 200 times at 50 ms, about 10 seconds, draining the looper each time so a
        // result posted from background work is shown; returns null if no toast appeared.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void chooserStaysInsideItsLockedFolder() {
        String root = FileIOUtils.getWorkspace(app);
        Intent pick = new Intent(app, FileManageActivity.class)
                .putExtra("config", new com.telvavo.anywherecode.filemanager.FileManagerConfig("/", "t", null, 1))
                .putExtra("lock_dir", root);
        FileManageActivity chooser = Robolectric.buildActivity(FileManageActivity.class, pick).setup().get();
        // The chooser starts at the lock folder, not at the "/" in the config, and this test puts
        // nothing in the workspace, so the list is empty.
        assertEquals(root, text(chooser, R.id.cur_path));
        assertEquals(0, ((ListView) chooser.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void browserShowsTheUrlExtra() {
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("url", "file:///android_asset/x.html");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The WebView is the first child of the content frame, and it must have loaded the "url"
        // extra unchanged.
        View web = ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/x.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
    }

    // --- driving the screens

    private ActivityController<MainActivity> mainController;

    /**
     * Started only by startApp, so tearDown stops it only when present.
     */
    private AppServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private MainActivity startApp() throws Exception {
        // The app's init call goes to the server replacement on this machine.
        server = new AppServer().start(0);
        Config.API_HOST = server.url();
        // Consent was given on an earlier start.
        app.getSharedPreferences("setting", 0).edit().putInt("privacy", 1).commit();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    private static ProjectFragment projectPage(MainActivity main) {
        // Returns the first ProjectFragment attached to the activity and fails if the pager has
        // not created one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectFragment) return (ProjectFragment) f;
        }
        throw new AssertionError("no projects page");
    }

    private void addSite(ProjectFormActivity form, String name, String port) {
        form.findViewById(R.id.ftp_add_btn).performClick();
        idle();
        AlertDialog site = dialog(form, ProjectFormActivity.TAG_FRAGMENT_FTP_FORM);
        fill(site, name, "127.0.0.1", port);
        site.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void fill(AlertDialog site, String name, String ip, String port) {
        // Values line up with the field ids below; "user" and "secret" match the test FTP server's
        // account.
        String[] values = {name, ip, port, "user", "secret", "/www"};
        int[] fields = {R.id.name, R.id.ip, R.id.port, R.id.username, R.id.password, R.id.path};
        for (int i = 0; i < fields.length; i++) ((TextView) site.findViewById(fields[i])).setText(values[i]);
    }

    /** Taps a row's "more" button, then the item of the popup menu it opens. */
    static void moreMenu(RecyclerView list, int row, int itemId) {
        row(list, row).findViewById(R.id.more).performClick();
        idle();
        // The popup is a separate window: the last view in WindowManagerGlobal's private list is
        // taken as the menu just opened, and its ListView is found inside it.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by menu item id, not position, and every match is clicked.
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static View row(RecyclerView list, int row) {
        // Measuring and laying out with fixed bounds makes RecyclerView create its row views;
        // child indexes then count only rows that fit in the 2000-pixel height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(row);
    }

    /**
     * Depth-first, the view itself first; returns null when nothing matches.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void clickListItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared with equals, so they must be the strings themselves;
            // every match is clicked.
            if (text.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    static AlertDialog dialog(AppCompatActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the assertion message, so a missing dialog names itself.
        assertNotNull(tag, f);
        return (AlertDialog) f.getDialog();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        ShadowLooper.idleMainLooper();
    }
}

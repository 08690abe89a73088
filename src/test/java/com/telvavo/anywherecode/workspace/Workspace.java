/*
 * Sets up the app for UI tests of the project screen and drives it. The constructor clears two
 * cached static fields and registers a NetworkService so that binding to it succeeds. The usual
 * order is: tree to write files, startServer when FTP sites are wanted (project reads its port),
 * project to store the records, open to go from the start screen into ProjectActivity, and close
 * at the end. Between those steps, idle and layout run the main looper and measure the window, so
 * that row, names, pane, menu and dialog find the views and fragments the app has just built.
 */
package com.telvavo.anywherecode.workspace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.MainActivity;
import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.server.AppServer;
import com.telvavo.anywherecode.adapter.TransferTaskPoolAdapter;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.ConnectionManager;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.fragments.DirManagerFragment;
import com.telvavo.anywherecode.service.NetworkService;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Test bench: a project on disk and in the database, the app's service, an FTP server on 127.0.0.1. */
class Workspace {
    /**
     * The Robolectric application, used both by the storage classes and by the service binding.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<ProjectActivity> controller;
    /**
     * Null while open is still on the start screen; tests reassign it after recreating the
     * activity.
     */
    ProjectActivity activity;
    FtpServer server;
    AppServer appServer;
    /**
     * 0 until startServer runs; project copies its current value into each site it stores.
     */
    int port;

    /**
     * Static fields stay set between tests that run in the same JVM, so the ConnectionManager
     * instance's helper and the adapter's mInstance are cleared through reflection before this
     * test's activities use them.
     */
    Workspace() throws Exception {
        set(ConnectionManager.class, field(ConnectionManager.class, "INSTANCE").get(null), "helper", null);
        set(TransferTaskPoolAdapter.class, null, "mInstance", null);
        NetworkService service = Robolectric.buildService(NetworkService.class).create().get();
        // Robolectric answers any bindService call for this component with this binder, so the app
        // connects to the service instance built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkService.class), service.onBind(null));
    }

    /** A folder with files (sizes 1, 30, 200 bytes) and a sub-folder holding one file. */
    static File tree(File root) throws Exception {
        // One call creates both src and src/lib; the tests rely on exactly these names, on the 200
        // bytes of b.txt and on the text of main.js.
        new File(root, "src/lib").mkdirs();
        Files.write(new File(root, "a.txt").toPath(), new byte[30]);
        Files.write(new File(root, "b.txt").toPath(), new byte[200]);
        Files.write(new File(root, "src/main.js").toPath(), "let x = 1;".getBytes());
        Files.write(new File(root, "src/lib/c.txt").toPath(), new byte[1]);
        return root;
    }

    /** Starts an FTP server whose user "u" (password "p") has remoteRoot as home, with write rights. */
    void startServer(File remoteRoot) throws Exception {
        // Binding port 0 makes the system pick a free port; the socket is closed at once so the
        // FTP listener can bind that same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections are offered on loopback too, matching the control listener.
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("u");
        user.setPassword("p");
        user.setHomeDirectory(remoteRoot.getAbsolutePath());
        // WritePermission is the only authority given; it lets the user upload, rename and delete
        // under the home directory.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        // The manager is kept so that tests can read user "u" and save changes to it after the
        // server has started.
        users = factory.getUserManager();
        server = factory.createServer();
        server.start();
    }

    org.apache.ftpserver.ftplet.UserManager users;

    org.apache.ftpserver.ftplet.User serverUser() throws Exception {
        return users.getUserByName("u");
    }

    void saveServerUser(org.apache.ftpserver.ftplet.User user) throws Exception {
        users.save(user);
    }

    /**
     * Stores a project named "demo" and one FTP site for each password given, and returns the id
     * that insertItem gives the project. With no passwords, no sites are stored.
     */
    int project(String path, String... sitePasswords) {
        ProjectModel p = new ProjectModel();
        p.name = "demo";
        p.path = path;
        int id = new ProjectStorage(app).insertItem(p);
        for (String password : sitePasswords) {
            FTPModel f = new FTPModel();
            f.project_id = id;
            // Sites are numbered by counting the sites already stored: the first password gives
            // site1, the second site2.
            f.name = "site" + (new FTPStorage(app).getAll(id).size() + 1);
            f.ip = "127.0.0.1";
            f.port = port;
            f.username = "u";
            f.password = password;
            f.path = "/";
            new FTPStorage(app).insertItem(f);
        }
        return id;
    }

    /** From the app's start (privacy agreed before), a tap on the project's row opens it. */
    ProjectActivity open(int id) throws Exception {
        appServer = new AppServer().start(0);
        // Points the app's API calls at the local AppServer.
        Config.API_HOST = appServer.url();
        app.getSharedPreferences("setting", 0).edit().putInt("privacy", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity = null;
        // Runs the start screen's queued work before the list is measured.
        ShadowLooper.idleMainLooper();
        // Without a layout pass the RecyclerView creates no row views, and getChildAt(0) would be
        // null.
        layout(main);
        RecyclerView projects = main.findViewById(com.telvavo.anywherecode.R.id.list);
        projects.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching the activity; the intent is
        // then used to build ProjectActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ProjectActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    void close() {
        // Each part is stopped only if it was started; a test may also have set the controller to
        // null after destroying the activity itself.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
        if (appServer != null) appServer.stop();
    }

    /**
     * Every pane and dialog lookup goes through this fragment, found by its tag in the project
     * screen.
     */
    DirManagerFragment dirManager() {
        return (DirManagerFragment) activity.getSupportFragmentManager().findFragmentByTag(ProjectActivity.TAG_DIR_MANAGER);
    }

    /** Taps a tab of the drawer: 0 local files, 1 FTP files, 2 transfers. */
    void tab(int index) {
        ((com.google.android.material.tabs.TabLayout) dirManager().getView().findViewById(com.telvavo.anywherecode.R.id.tabs))
                .getTabAt(index).select();
        idle();
    }

    <T extends Fragment> T pane(Class<T> type) {
        for (Fragment f : dirManager().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    void idle() {
        ShadowLooper.idleMainLooper();
        layout(activity);
    }

    /**
     * The window is laid out at 1080 by 4000 pixels. The height is large so that short lists lay
     * out every row, because row and names only see rows that have been laid out.
     */
    private static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Lets the main thread run until the condition holds; worker threads do the FTP work meanwhile. */
    void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Waits at most 20 seconds, then fails with the text of what. The 20 ms sleep lets worker
        // threads make progress between checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The row of the pane's list that shows this name. */
    static View row(Fragment pane, String name) {
        // The whole text of a row's name view must equal the name. Rows without a name view are
        // skipped, and null is returned when no laid-out row matches.
        RecyclerView list = pane.getView().findViewById(com.telvavo.anywherecode.R.id.file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(com.telvavo.anywherecode.R.id.name);
            if (text != null && name.equals(text.getText().toString())) return row;
        }
        return null;
    }

    /** Names in the pane's list, in the order shown. */
    static String names(Fragment pane) {
        // Joins the names with single spaces, for example "src a.txt b.txt". Unlike row, this
        // requires every child to have a name view.
        RecyclerView list = pane.getView().findViewById(com.telvavo.anywherecode.R.id.file_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(((TextView) list.getChildAt(i).findViewById(com.telvavo.anywherecode.R.id.name)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    /** Taps an item of the popup menu the pane opened last (its "more" menu). */
    void menu(Fragment pane, int itemId) throws Exception {
        // The field is looked up on the pane's own class, so popupMenu must be declared there and
        // not only in a superclass. The menu read is the one the pane opened last.
        PopupMenu popup = (PopupMenu) field(pane.getClass(), "popupMenu").get(pane);
        MenuBuilder menu = (MenuBuilder) popup.getMenu();
        MenuItem item = find(menu, itemId);
        // performItemAction with flags 0 runs the item just as a tap on it would.
        menu.performItemAction(item, 0);
        idle();
    }

    /**
     * Searches depth-first, including submenus, and returns null when no item has that id.
     */
    private static MenuItem find(android.view.Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == id) return item;
            if (item.hasSubMenu() && find(item.getSubMenu(), id) != null) return find(item.getSubMenu(), id);
        }
        return null;
    }

    AlertDialog dialog(String tag) {
        // Only dialogs shown through the drawer's child fragment manager are found; null when no
        // fragment has the tag.
        DialogFragment f = (DialogFragment) dirManager().getChildFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    void ok(String tag) {
        // Throws a NullPointerException when no dialog with that tag exists.
        dialog(tag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Finds only fields declared on that exact class, and makes private ones accessible.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Pass a null target for a static field.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        field(type, name).set(target, value);
    }
}

/*
 * Robolectric tests of the local file pane in the project screen's drawer. Before each test, a
 * fresh Workspace puts the sample tree in a temporary folder, stores it as a project with no FTP
 * sites, and opens it from the start screen; after each test, the Workspace is closed. The helpers
 * more, managerMenu and type drive popup menus and name dialogs. Each test then compares the
 * pane's visible names, in order, with the files and folders on disk.
 */
package com.telvavo.anywherecode.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.fragments.LocalDirFragment;
import com.telvavo.anywherecode.fragments.SoraEditorFragment;
import com.telvavo.anywherecode.view.CodeEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The project workspace and its local file pane, from opening a project. */
@RunWith(RobolectricTestRunner.class)
public class LocalDirPaneTest {
    /**
     * JUnit makes a new folder for each test and deletes it after that test, so no files carry
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Workspace ws;
    private File root;
    private LocalDirFragment pane;

    @Before
    public void open() throws Exception {
        // The Workspace must be built before open, because its constructor binds the service that
        // the project screen uses.
        ws = new Workspace();
        root = Workspace.tree(tmp.newFolder("proj"));
        // No site passwords are given, so no FTP sites are stored and startServer is not needed.
        ws.open(ws.project(root.getAbsolutePath()));
        // The pane is read only after open has laid out the project screen; before that,
        // dirManager has no activity to search.
        pane = ws.pane(LocalDirFragment.class);
    }

    @After
    public void close() {
        ws.close();
    }

    /**
     * Opens the "more" menu of the row showing that name and taps one of its items; the row must
     * be among the laid-out children, or row gives null and the click throws.
     */
    private void more(String name, int item) throws Exception {
        Workspace.row(pane, name).findViewById(R.id.more).performClick();
        ws.menu(pane, item);
    }

    /**
     * The pane's own menu button, as opposed to a row's menu, holds the new file, new folder and
     * sorting items.
     */
    private void managerMenu(int item) throws Exception {
        pane.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(pane, item);
    }

    /**
     * Presses OK without closing the dialog itself, so a refused name leaves the dialog showing
     * for the next attempt.
     */
    private void type(String tag, String text) {
        ((EditText) ws.dialog(tag).findViewById(R.id.file_name)).setText(text);
        ws.ok(tag);
    }

    @Test
    public void drawerShowsTheProjectFolderAndFoldersOpenButNeverAboveIt() {
        DrawerLayout drawer = ws.activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(ws.activity.findViewById(R.id.dir_manager)));
        // At the project root no ".." row is listed, which is what keeps the user from browsing
        // above the project folder.
        assertEquals("src a.txt b.txt", Workspace.names(pane));

        Workspace.row(pane, "src").performClick();
        // Each click loads a listing; idle runs the queued work and lays out the list again before
        // the next row lookup.
        ws.idle();
        assertEquals(".. lib main.js", Workspace.names(pane));
        Workspace.row(pane, "lib").performClick();
        ws.idle();
        assertEquals(".. c.txt", Workspace.names(pane));
        Workspace.row(pane, "..").performClick();
        ws.idle();
        // Two ".." taps go from src/lib back to the root, where the title shows the root's
        // absolute path.
        Workspace.row(pane, "..").performClick();
        ws.idle();
        assertEquals("src a.txt b.txt", Workspace.names(pane));
        assertEquals(root.getAbsolutePath(), ((TextView) pane.getView().findViewById(R.id.title_cur_folder_path)).getText().toString());
    }

    @Test
    public void newFileAndFolderAppearAndAnEmptyNameIsRefused() throws Exception {
        managerMenu(R.id.new_file);
        type(LocalDirFragment.TAG_NEW_FILE, "");
        // An empty name is refused: the dialog stays open and the latest toast is the
        // required_name text.
        assertTrue(ws.dialog(LocalDirFragment.TAG_NEW_FILE).isShowing());
        assertEquals(ws.activity.getString(R.string.required_name), ShadowToast.getTextOfLatestToast());
        type(LocalDirFragment.TAG_NEW_FILE, "n.txt");
        managerMenu(R.id.new_dir);
        type(LocalDirFragment.TAG_NEW_DIR, "d");

        // The new folder d comes before src, and all folders come before the files.
        assertEquals("d src a.txt b.txt n.txt", Workspace.names(pane));
        assertTrue(new File(root, "n.txt").isFile());
        assertTrue(new File(root, "d").isDirectory());
    }

    @Test
    public void renameAndDeleteOfAFolderWithFilesShowInTheListAndOnDisk() throws Exception {
        more("a.txt", R.id.rename);
        type(LocalDirFragment.TAG_RENAME, "b.txt"); // taken: refused, the dialog stays
        assertEquals(ws.activity.getString(R.string.file_exist), ShadowToast.getTextOfLatestToast());
        type(LocalDirFragment.TAG_RENAME, "z.txt");
        more("src", R.id.delete);
        ws.ok(LocalDirFragment.TAG_DELETE);
        // The folder is deleted on another thread, so the test waits until the row disappears
        // instead of idling once.
        ws.await("folder deleted", () -> Workspace.row(pane, "src") == null);

        assertEquals("b.txt z.txt", Workspace.names(pane));
        assertTrue(new File(root, "z.txt").isFile());
        // b.txt still has its 200 bytes, which shows the refused rename did not overwrite it.
        assertEquals(200, new File(root, "b.txt").length());
        assertFalse(new File(root, "a.txt").exists());
        assertFalse(new File(root, "src").exists());
    }

    /**
     * This test has no assertions: it passes as long as delivering the delete's result to the
     * destroyed screen throws nothing.
     */
    @Test
    public void aFolderDeleteEndingAfterTheScreenClosedShowsNothing() throws Exception {
        more("src", R.id.delete);
        // The button is clicked directly rather than through ws.ok, so the main looper does not
        // run and the result stays queued until after the screen is destroyed.
        ws.dialog(LocalDirFragment.TAG_DELETE).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (new File(root, "src").exists()) Thread.sleep(10);
        // The disk shows the folder gone before the worker has posted its result; the pause gives
        // the worker time to post it.
        Thread.sleep(100); // the delete thread has queued its result
        ws.controller.pause().stop().destroy();
        // Setting the controller to null keeps close in @After from destroying the activity a
        // second time.
        ws.controller = null;
        // Runs the queued result now, after the screen has been destroyed.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void infoShowsTheSizeAndSortingBySizeDescendingReorders() throws Exception {
        more("b.txt", R.id.info);
        // b.txt holds 200 bytes, which the info dialog shows as "Size: 200 B".
        assertEquals("Size: 200 B", ((TextView) ws.dialog(LocalDirFragment.TAG_FILE_INFO).findViewById(R.id.size)).getText().toString());
        ws.ok(LocalDirFragment.TAG_FILE_INFO);

        managerMenu(R.id.sorting);
        ((Spinner) ws.dialog("local_sorting_dialog").findViewById(R.id.dialog_sort_by)).setSelection(1);
        ws.dialog("local_sorting_dialog").findViewById(R.id.dialog_sort_by_descending).performClick();
        // The expected order, b.txt (200 B) before a.txt (30 B), is the size order, descending.
        ws.ok("local_sorting_dialog");
        // descending puts files before folders (LocalFileSorting.typeCompare)
        assertEquals("b.txt a.txt src", Workspace.names(pane));
    }

    @Test
    public void theScreenSurvivesRecreationAndTheEditorComesWithoutAProject() {
        // recreate builds a new activity instance; ws.activity must be pointed at it, because idle
        // lays out ws.activity.
        ws.controller.recreate();
        ws.activity = ws.controller.get();
        ws.idle();
        // The pane is looked up again, since the earlier instance belonged to the destroyed
        // activity.
        assertEquals("src a.txt b.txt", Workspace.names(ws.pane(LocalDirFragment.class)));

        // Started without a project intent, the screen still gets its editor fragment.
        ProjectActivity none = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        assertTrue(none.getSupportFragmentManager().findFragmentById(R.id.code_editor) instanceof SoraEditorFragment);
    }

    @Test
    public void aTapOnAFileOpensItInTheEditor() {
        Workspace.row(pane, "src").performClick();
        ws.idle();
        Workspace.row(pane, "main.js").performClick();
        DrawerLayout drawer = ws.activity.findViewById(R.id.drawer_layout);
        frames(drawer);
        CodeEditorView editor = ws.activity.findViewById(R.id.editor);
        // The editor's text matches the contents of src/main.js written by Workspace.tree, apart
        // from the whitespace that trim removes.
        assertEquals("let x = 1;", editor.getText().toString().trim());

        // the drawer closed; the toolbar's navigation button opens it again
        assertFalse(drawer.isDrawerOpen(ws.activity.findViewById(R.id.dir_manager)));
        // The toolbar's navigation button is found through its content description, the
        // open_file_panes text.
        ArrayList<View> button = new ArrayList<>();
        ws.activity.findViewById(R.id.toolbar).findViewsWithText(button,
                ws.activity.getString(R.string.open_file_panes), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(button.get(0).isShown());
        button.get(0).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(ws.activity.findViewById(R.id.dir_manager)));
    }

    /** A second of frames: the drawer slides as its computeScroll runs on each draw. */
    private static void frames(DrawerLayout drawer) {
        // 60 steps of 16 ms make 960 ms of main looper time; computeScroll is called after each
        // step so the drawer's slide advances just as it would on each draw.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }
}

/*
 * Drives ProjectActivity the way a tap on a file-history row does. setUp writes a UTF-8 file into
 * a "demo" project in the workspace, records the project, fakes the binding of NetworkService and
 * starts the activity with the project id and file path. The tests then tap the editor to raise
 * the app's own keyboard, press its keys with touch events, and use the menu and the back button.
 * They check the editor text, the cursor column, the saved file and the history table. Each key
 * and menu action is followed by idling the main looper, because the changes it causes are
 * delivered there.
 */
package com.telvavo.anywherecode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanvaria.keyboard.Key;
import com.lanvaria.keyboard.Keyboard;
import com.lanvaria.keyboard.KeyboardBuilder;
import com.lanvaria.keyboard.PointerTracker;
import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.model.FileHistoryModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.ConnectionManager;
import com.telvavo.anywherecode.core.storage.HistoryStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.service.NetworkService;
import com.telvavo.anywherecode.view.CodeEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** A file opened from a file-history row, edited with the app's own keyboard, saved, left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoraEditorFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ProjectActivity activity;
    private CodeEditorView editor;
    private View keyboardView;
    /**
     * A separate keyboard built from the same default definition, used only to find key
     * coordinates; touches at those points go to the real keyboard view, so both must lay out keys
     * alike.
     */
    private Keyboard qwerty;
    private File file;
    private int projectId;

    @Before
    public void setUp() throws Exception {
        // Dropping the cached helper makes the storage classes open this test application's
        // database.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ConnectionManager.class, "INSTANCE"), "helper", null);
        // Both storage permissions are granted so the activity can read and save the workspace
        // file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(FileIOUtils.getWorkspace(app), "demo");
        dir.mkdirs();
        file = new File(dir, "notes.txt");
        // The non-ASCII letters give the charset label, checked as "UTF-8" below, real UTF-8
        // content to report.
        Files.write(file.toPath(), "// grüße\n".getBytes(StandardCharsets.UTF_8));
        ProjectModel project = new ProjectModel();
        project.name = "demo";
        project.path = dir.getPath();
        // The id returned by insertItem goes into the intent and is expected back in the history
        // row after a save.
        projectId = new ProjectStorage(app).insertItem(project);
        // what the system does when the panes bind the transfer service
        NetworkService service = Robolectric.buildService(NetworkService.class).create().get();
        // The shadow hands the service's binder to any bindService call for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class), service.onBind(null));

        // the intent a file-history row on the user page starts
        Intent intent = new Intent(app, ProjectActivity.class)
                .putExtra(ProjectActivity.PARAM_ID, projectId)
                .putExtra(ProjectActivity.PARAM_FILENAME, file.getPath());
        // Window focus is given as on a shown screen, before the editor is tapped.
        activity = Robolectric.buildActivity(ProjectActivity.class, intent).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        editor = activity.findViewById(R.id.editor);
        keyboardView = activity.findViewById(R.id.keyboard);
        qwerty = new KeyboardBuilder(activity).loadDefault().build();
    }

    private void tapEditor() {
        long t = SystemClock.uptimeMillis();
        int y = editor.getHeight() - 5; // below the text: the cursor goes to its end
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, y, 0));
        // what the system does when the editor takes focus
        editor.onCreateInputConnection(new EditorInfo());
        // 400 ms of looper time lets work posted after the tap, such as showing the keyboard, run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Taps keys by code: '^' is shift, '<' '>' the arrows, '\b' delete, 'H' 'E' home and end. */
    private void type(String codes) {
        for (char c : codes.toCharArray()) {
            // Maps the shorthand to key codes; every other character is its own code, so '\t' and
            // '\n' are looked up as characters, and 'h' is looked up as 104.
            int code = c == '^' ? PointerTracker.KEYCODE_SHIFT : c == '<' ? -20 : c == '>' ? -21 : c == '\b' ? -5 : c == 'H' ? -24 : c == 'E' ? -25 : c;
            // Every key carrying the code is pressed, so a code on two keys would type twice and a
            // code on no key is skipped silently.
            for (Key k : qwerty.getAllKeys()) {
                if (k.code != code) continue;
                long t = SystemClock.uptimeMillis();
                float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper(); // key events reach the editor through the window's queue
            }
        }
    }

    private String text() {
        return editor.getText().toString();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    private boolean back() {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // True only when this back press left the save-notice dialog open.
        return activity.getSupportFragmentManager().findFragmentByTag("save_notice_dialog") != null;
    }

    @Test
    public void opensTypesMovesTheCursorAndUndoes() {
        assertEquals("notes.txt", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("UTF-8", ((TextView) activity.findViewById(R.id.charset)).getText().toString());
        assertEquals(View.GONE, keyboardView.getVisibility());
        tapEditor();
        assertEquals(View.VISIBLE, keyboardView.getVisibility());

        // Shift applies to one letter: "^hello" gives "Hello", and "\b" removes the x. The tap put
        // the cursor at the end, so "Hello World\t", a newline and "12" follow the file's own
        // line.
        type("^hello ^world\tx\b\n12");
        assertTrue(text().endsWith("\nHello World\t\n12"));
        // Two left arrows from after "12" reach column 0; right gives 1, End gives 2 (the line's
        // length) and Home returns to 0.
        type("<<");
        assertEquals(0, editor.getCursor().getLeftColumn());
        type(">");
        assertEquals(1, editor.getCursor().getLeftColumn());
        type("E");
        assertEquals(2, editor.getCursor().getLeftColumn());
        type("H");
        assertEquals(0, editor.getCursor().getLeftColumn());

        // One undo must change the typed tail, and redo must restore it exactly.
        menu(R.id.undo);
        assertFalse(text().endsWith("\nHello World\t\n12"));
        menu(R.id.redo);
        assertTrue(text().endsWith("\nHello World\t\n12"));
    }

    @Test
    public void saveWritesTheFileAndHistoryAndBackAsksOnlyWithUnsavedEdits() throws Exception {
        tapEditor();
        type("^ok");
        assertFalse(back()); // the first back only hides the keyboard
        assertEquals(View.GONE, keyboardView.getVisibility());
        // The edit is still unsaved, so the second back opens the save-notice dialog.
        assertTrue(back());
        // Removing the dialog without answering it leaves the edit unsaved for the save below.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentByTag("save_notice_dialog")).commitNow();

        menu(R.id.save);
        // Shift then "o" and "k" were typed after the file's line, so the file must now end with
        // "\nOk".
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).endsWith("\nOk"));
        // The first history row must point at the saved file and carry the project id from setUp.
        FileHistoryModel row = new HistoryStorage(app).getAll().get(0);
        assertEquals(file.getAbsolutePath(), row.path);
        assertEquals(projectId, row.project_id);

        tapEditor();
        assertEquals(View.VISIBLE, keyboardView.getVisibility()); // back after a hide
        type("x");
        menu(R.id.undo);
        assertTrue(text().endsWith("\nOk")); // undo still works after a save
        menu(R.id.save);
        back(); // hides the keyboard
        // The typed x was undone and the text saved again, so back finishes the activity without
        // the dialog.
        assertFalse(back());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithoutAFileSaysItFailed() {
        // Built without intent extras, so no file is open when save is chosen.
        activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        menu(R.id.save);
        assertEquals(app.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
    }
}

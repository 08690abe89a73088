package com.telvavo.anywherecode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.keyboard.Key;
import com.lanvaria.keyboard.Keyboard;
import com.lanvaria.keyboard.KeyboardBuilder;
import com.lanvaria.keyboard.KeyboardViewWithMiniKeyboard;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.view.CodeEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Editing a file with the app's own keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoraEditorFragmentTest {
    private AppCompatActivity activity;
    private CodeEditorView editor;
    private KeyboardViewWithMiniKeyboard keyboardView;
    private Keyboard qwerty;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().windowFocusChanged(true).get();
        activity.setContentView(R.layout.fragment_sora_editor);
        editor = activity.findViewById(R.id.editor);
        keyboardView = activity.findViewById(R.id.keyboard);
        keyboardView.setKeyboard(new KeyboardBuilder(activity).loadDefault().build());
        keyboardView.setOnKeyboardActionListener(editor);
        keyboardView.setVisibility(View.VISIBLE);
        qwerty = new KeyboardBuilder(activity).loadDefault().build();
    }

    private void tapEditor() {
        long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        // what the system does when the editor takes focus
        editor.onCreateInputConnection(new EditorInfo());
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Taps keys by code: '^' is shift, '<' '>' the arrows, '\b' delete, 'H' 'E' home and end. */
    private void type(String codes) {
        for (char c : codes.toCharArray()) {
            int code = c == '^' ? -1 : c == '<' ? -20 : c == '>' ? -21 : c == '\b' ? -5 : c == 'H' ? -24 : c == 'E' ? -25 : c;
            for (Key k : qwerty.getAllKeys()) {
                if (k.code != code) continue;
                long t = SystemClock.uptimeMillis();
                float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private String text() {
        return editor.getText().toString();
    }

    @Test
    public void keyboardTypesMovesTheCursorAndUndoes() {
        tapEditor();
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        type("^hello ^world\tx\b\n12");
        assertEquals("Hello World\t\n12", text());
        type("<<");
        assertEquals(0, editor.getCursor().getLeftColumn());
        type(">");
        assertEquals(1, editor.getCursor().getLeftColumn());
        type("E");
        assertEquals(2, editor.getCursor().getLeftColumn());
        type("H");
        assertEquals(0, editor.getCursor().getLeftColumn());

        editor.undo();
        String undone = text();
        assertNotEquals("Hello World\t\n12", undone);
        editor.redo();
        assertEquals("Hello World\t\n12", text());
    }
}

/*
 * Robolectric tests that drive the keyboard view with synthetic touch events and check the text
 * the attached CodeEditorView receives, plus direct checks of key geometry and label drawing.
 * setUp inflates the editor layout, installs the default layout from KeyboardBuilder and wires the
 * editor as the action listener. The helpers key, touch and type find a key by its code and tap
 * its centre, optionally holding it while the main looper's clock advances so long-press handling
 * runs before the release.
 */
package com.lanvaria.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.view.CodeEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The keyboard rules the editor's typing rests on: layout, shift, layout switch, label size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {
    private AppCompatActivity activity;
    private KeyboardViewWithMiniKeyboard view;
    private CodeEditorView editor;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views can be looked up
        // and receive touches.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.fragment_sora_editor);
        view = activity.findViewById(R.id.keyboard);
        editor = activity.findViewById(R.id.editor);
        view.setKeyboard(new KeyboardBuilder(activity).loadDefault().build());
        view.setOnKeyboardActionListener(editor);
        // what the system does when the editor takes focus
        editor.onCreateInputConnection(new EditorInfo());
    }

    static Key key(Keyboard keyboard, int code) {
        // Linear scan over every key; a missing code fails with a clear message instead of a later
        // null pointer.
        for (Key k : keyboard.getAllKeys()) if (k.code == code) return k;
        throw new AssertionError("no key " + code);
    }

    static void touch(KeyboardViewBase view, Key key, long holdMs) {
        long t = SystemClock.uptimeMillis();
        // Taps the centre: a key at x=10 with width 40 is touched at x=30.
        float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by holdMs runs any delayed messages posted on the down event before
        // the up arrives; with 0 the up follows at once, a plain tap.
        if (holdMs > 0) ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void type(Keyboard layout, String codes) {
        // '^' stands for the shift key; every other character is used as its own key code, so "^h"
        // is shift then h.
        for (char c : codes.toCharArray()) touch(view, key(layout, c == '^' ? PointerTracker.KEYCODE_SHIFT : c), 0);
    }

    @Test
    public void rowsLayKeysOutSideBySideAndHeightNeedsNoMax() {
        Keyboard kb = new KeyboardBuilder(activity).loadDefault().build();
        List<Key> row = kb.getRow(2).getAllKeys();
        // Keys in a row must sit edge to edge from the left padding: each key's x equals the sum
        // of the widths before it, and the last key ends exactly at the keyboard width.
        int x = Math.round(kb.getPaddingLeft());
        for (Key k : row) {
            assertEquals(x, k.x);
            x += k.width;
        }
        assertEquals(kb.getWidth(), x);
        KeyDetector detector = new KeyDetector();
        detector.setKeyboard(kb, null);
        Key e = key(kb, 'e');
        // A point one pixel inside a key's top-left corner must resolve to that key's index in
        // getAllKeys.
        assertEquals(kb.getAllKeys().indexOf(e), detector.getKeyIndexAndNearbyCodes(e.x + 1, e.y + 1, null));

        AttributeSet noMax = Robolectric.buildAttributeSet()
                .addAttribute(com.lanvaria.R.attr.keyHeight, "10%p").build();
        // A percentage height with no maximum is taken against the keyboard width: a width of 1080
        // gives round(108.0) = 108.
        assertEquals(Math.round(kb.getWidth() * 0.1f), new Keyboard(activity, noMax).getKeyHeight());
    }

    @Test
    public void shiftIsOneShotAndLongPressLocksIt() {
        Keyboard kb = new KeyboardBuilder(activity).loadDefault().build();
        // Shift applies to one key only: "^hi^1" gives H, i, then shift with 1 gives !, so "Hi!";
        // holding shift 500 ms locks it so "ab" becomes "AB", and the next shift tap releases the
        // lock so c stays lower case.
        type(kb, "^hi^1");
        touch(view, key(kb, PointerTracker.KEYCODE_SHIFT), 500);
        type(kb, "ab");
        type(kb, "^c");
        assertEquals("Hi!ABc", editor.getText().toString());
    }

    @Test
    public void modeKeysSwitchToSymbolsAndBack() {
        Keyboard qwerty = new KeyboardBuilder(activity).loadDefault().build();
        Keyboard symbols = new KeyboardBuilder(activity).load(com.lanvaria.R.xml.symbols).build();
        // The symbols board built here is a separate instance; the test relies on its key
        // positions matching the layout the view switched to.
        touch(view, key(qwerty, PointerTracker.KEYCODE_MODE_SYMBOLS), 0);
        type(symbols, "#=");
        touch(view, key(symbols, PointerTracker.KEYCODE_MODE_QWERTY), 0);
        type(qwerty, "x");
        assertEquals("#=x", editor.getText().toString());
    }

    @Test
    public void aNewLayoutReachesTheTrackersOfEveryFinger() {
        Keyboard qwerty = new KeyboardBuilder(activity).loadDefault().build();
        Keyboard symbols = new KeyboardBuilder(activity).load(com.lanvaria.R.xml.symbols).build();
        type(qwerty, "a");
        // The layout is swapped from outside the view, then pointer id 2, which has not touched
        // the view before, must see the new layout rather than the old one.
        view.setKeyboard(symbols);
        type(symbols, "#");
        // a third finger (pointer id 2) presses the mode key back to letters
        Key mode = key(symbols, PointerTracker.KEYCODE_MODE_QWERTY);
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.id = 2;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = mode.x + mode.width / 2f;
        at.y = mode.y + mode.height / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A one-pointer event whose only pointer has id 2, so the view has to route it to the
            // tracker for that id.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, new MotionEvent.PointerProperties[] {finger},
                    new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        type(qwerty, "x");
        assertEquals("a#x", editor.getText().toString());
    }

    @Test
    public void keysBeforeTheEditorHasAnInputConnectionDoNothing() {
        Keyboard kb = new KeyboardBuilder(activity).loadDefault().build();
        // This editor never had onCreateInputConnection called, so a letter, a space and two
        // negative action codes must all leave its text empty.
        CodeEditorView fresh = new CodeEditorView(activity);
        view.setOnKeyboardActionListener(fresh);
        type(kb, "a ");
        touch(view, key(kb, -20), 0);
        touch(view, key(kb, -21), 0);
        assertEquals("", fresh.getText().toString());
    }

    @Test
    public void tooWideLabelShrinksButStaysVisible() {
        Keyboard kb = new KeyboardBuilder(activity).loadDefault().build();
        // Code 10 is the newline character, the Enter key.
        Key enter = key(kb, 10);
        enter.label = "Enter!!";
        // The key is made 10% narrower than the label measured at the current text size, so the
        // label cannot fit unless drawing shrinks it.
        enter.width = Math.round(view.paint.measureText("Enter!!") * 0.9f);
        view.setKeyboard(kb);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Clips to the key's bounds, so the draw call covers this key.
        canvas.clipRect(enter.x, enter.y, enter.x + enter.width, enter.y + enter.height);
        view.onDraw(canvas);
        assertTrue(view.paint.getTextSize() > 0);
        // After drawing, the text size must stay positive (the label still shows) and the label
        // must fit the key's width.
        assertTrue(view.paint.measureText(enter.label) <= enter.width);
    }
}

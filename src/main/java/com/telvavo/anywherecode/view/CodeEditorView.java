/*
 * Extends the code editor so it can be driven by an on-screen keyboard view instead of the system
 * input method. Keyboard actions come in through onKey and are split by sign: positive codes
 * commit characters, and the others are handled as editing or cursor functions. Both paths write
 * through the InputConnection saved in onCreateInputConnection, so keys are dropped until the
 * framework has created that connection. Requests to show or hide the soft input are passed to the
 * stored focus listener, which lets the host show or hide its own keyboard.
 */
package com.telvavo.anywherecode.view;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.lanvaria.keyboard.Key;
import com.lanvaria.keyboard.OnKeyboardActionListener;
import com.lanvaria.keyboard.PointerTracker;

import io.github.rosemoe.sora.text.Cursor;
import io.github.rosemoe.sora.widget.CodeEditor;

public class CodeEditorView extends CodeEditor implements OnKeyboardActionListener {
    /**
     * Holds the listener passed to setOnFocusChangeListener. It is told about keyboard show and
     * hide requests instead of real focus changes.
     */
    private OnFocusChangeListener keyboardListener;
    /**
     * Stops repeated show calls from notifying the listener more than once before the next hide.
     */
    private boolean keyboardVisible = false;
    public InputConnection ic;

    public CodeEditorView(Context context) {
        super(context);
    }

    public CodeEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CodeEditorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showSoftInput() {
        if (!keyboardVisible) {
            if (keyboardListener != null) {
                keyboardListener.onFocusChange(this,true);
                // The flag is set only when a listener exists, so a call made before a listener is
                // attached will notify on a later try.
                keyboardVisible = true;
            }
        }
        if (isInTouchMode())
            requestFocusFromTouch();
        if (!hasFocus()) requestFocus();
    }

    @Override
    public void hideSoftInput() {
        keyboardVisible = false;
        if (keyboardListener != null) {
            keyboardListener.onFocusChange(this,false);
        }
        // Resets the flag before notifying, so the next showSoftInput reports true again.
        super.hideSoftInput();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The listener is not passed to the superclass, so normal focus callbacks never reach it.
        keyboardListener = l;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.i("test", "onCreateInputConnection" );
        // Saved so keyboard actions can write to the editor; most handlers below do nothing while
        // it is null.
        ic = super.onCreateInputConnection(outAttrs);
        return ic;
    }

    @Override
    public void onKey(int primaryCode, Key key, int multiTapIndex, int[] nearestKeyCodes, boolean fromUI) {
        // Non-positive codes are editing and movement commands; positive codes are characters.
        if (primaryCode > 0) {
            onNonFunctionKey(primaryCode, key, multiTapIndex, nearestKeyCodes);
        } else {
            onFunctionKey(primaryCode, key, fromUI);
        }
    }
    private void onFunctionKey(int primaryCode, Key key, boolean fromUI) {
        switch (primaryCode) {
            // Deleting as much text as possible on both sides inside one batch edit removes the
            // whole text as a single change.
            case -13://delete all text
                if(ic!=null)
                    ic.beginBatchEdit();
                if(ic!=null)
                    ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
                if(ic!=null)
                    ic.endBatchEdit();
                break;
            case -11:
                if (!fromUI) {
                    this.onPress(primaryCode);
                    this.onRelease(primaryCode);
                }
                break;
            case -25: {//end of line
                // Newer platforms get a key event. Older ones move the cursor by hand within the
                // next 1024 characters.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_MOVE_END);
                } else if(ic!=null) {
                    CharSequence afterCursor = ic.getTextAfterCursor(1024, 0);
                    if(!TextUtils.isEmpty(afterCursor)) {
                        int pos = 1;
                        // Example: with "ab\ncd" after the cursor, the scan starts at index 1,
                        // stops at the newline at index 2, and 2 is added to the length of the
                        // text before the cursor to get the new offset.
                        for (; pos < afterCursor.length(); pos++) {
                            char ch = afterCursor.charAt(pos);
                            if (ch == '\n' || ch == '\r') {
                                break;
                            }
                        }
                        if (pos > afterCursor.length()) pos = afterCursor.length();
                        try {
                            CharSequence beforeCursor = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                            if (!TextUtils.isEmpty(beforeCursor))
                                pos += beforeCursor.length();
                            ic.setSelection(pos, pos);
                        } catch (Throwable e) {
                            // the input connection may fail; the cursor then stays put
                        }
                    }
                }
                break;
            }
            case -24: {//start of line
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_MOVE_HOME);
                } else if(ic!=null) {
                    CharSequence beforeCursor = ic.getTextBeforeCursor(1024, 0);
                    if (!TextUtils.isEmpty(beforeCursor)) {
                        int p;
                        // Example: with "xy\nab" before the cursor, p starts at 4, sees 'a' at
                        // index 3, then stops at the newline at index 2 with p at 3, which is used
                        // as the new cursor offset.
                        for (p = beforeCursor.length() - 1; p > 0; p--) {
                            char ch = beforeCursor.charAt(p - 1);
                            if (ch == '\n' || ch == '\r') {
                                break;
                            }
                        }
                        int pos = 0;
                        if (p >= 0) pos = p;
                        ic.setSelection(pos, pos);
                    }
                }
                break;
            }
            case -21: {//right
                if(ic==null)break;
                ic.getTextAfterCursor(1,0);
                CharSequence next = ic.getTextAfterCursor(1, 0);
                // The cursor moves one column within the line only if the next character exists
                // and is not a line break, so it never wraps to the next line.
                if(!TextUtils.isEmpty(next)) {
                    char ch = next.charAt(0);
                    if(ch!='\n' && ch!='\r') {
                        Cursor cursor = getCursor();
                        this.setSelection(cursor.getLeftLine(), cursor.getLeftColumn()+1);
                    }
                }
                break;
            }
            case -20: {//left
                if(ic==null)break;
                CharSequence previous = ic.getTextBeforeCursor(1, 0);
                if(!TextUtils.isEmpty(previous)) {
                    char ch = previous.charAt(0);
                    // A line break before the cursor stops the move, so left never wraps to the
                    // line above.
                    if(ch=='\n' || ch=='\r')
                        break;
                    Cursor cursor = getCursor();
                    this.setSelection(cursor.getLeftLine(), cursor.getLeftColumn()-1);
                }
                break;
            }
            case -22://up
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case -23://down
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case -500:
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                break;
            case -8:
                if(ic != null){
                    Log.i("test", "delete forward word");
                }
                break;
            case -7:
                if(ic != null){
                    Log.i("test", "delete word");
                }
                break;
            case PointerTracker.KEYCODE_SHIFT:
                // When shift comes from outside the keyboard view, press and release are replayed
                // so it is handled like a tapped key.
                if (!fromUI) {
                    this.onPress(primaryCode);
                    this.onRelease(primaryCode);
                }
                break;
            case -5://delete
                if(ic!=null)sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                break;
        }
    }
    private void onNonFunctionKey(int primaryCode, Key key, int multiTapIndex, int[] nearestKeyCodes) {
        switch (primaryCode) {
            case 9://tab
                this.sendTab();
                break;
            case 27://escape
                this.sendEscape();
                break;
            case 32://space
                // Space and newline are committed as text; a cursor position of 1 puts the cursor
                // after the inserted text.
                if(ic!=null)ic.commitText(" ", 1);
                break;
            case '\n':
                if(ic!=null)ic.commitText("\n", 1);
                break;
            default:
                // Only printable ASCII from 32 to 126 is committed, and only once a connection
                // exists. Shifted keys commit their shifted label instead of the code point.
                if (primaryCode < 32 || primaryCode >= 127 || ic == null)
                    break;
                if (key.shifted) {
                    ic.commitText(key.shiftedKeyLabel,1);
                    break;
                }
                ic.commitText(new String(new int[]{primaryCode}, 0, 1), 1);
                break;
        }
    }
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onSeparate() {
    }

    @Override
    public void onFirstDownKey(int x) {
    }

    @Override
    public void onMultiTapStarted() {
        // Each multi-tap sequence is wrapped in a batch edit, and onMultiTapEnded closes it, so
        // the editor sees its replacements as one change.
        if (ic != null) ic.beginBatchEdit();
    }

    @Override
    public void onMultiTapEnded() {
        if (ic != null) ic.endBatchEdit();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onText(Key key, CharSequence charSequence) {
        // Keys that carry a whole string, not a single code, commit it at once.
        if(ic!=null)ic.commitText(charSequence,1);
    }

    @Override
    public void onSwipeDown() {

    }

    @Override
    public void onSwipeUp() {

    }

    @Override
    public void onSwipeLeft(boolean onMainKeys) {

    }

    @Override
    public void onSwipeRight(boolean onMainKeys) {

    }

    @Override
    public void onLongPressDone(Key key) {

    }

    @Override
    public boolean onGestureTypingInputStart(int x, int y, Key key, long time) {
        return false;
    }

    @Override
    public void onGestureTypingInput(int x, int y, long time) {

    }

    @Override
    public void onGestureTypingInputDone() {

    }

    @Override
    public void onPinch() {

    }
    /**
     * Sends a full key press as a pair of events. Both use the same down time, and the up event
     * gets a later event time, so the pair reads as one press.
     */
    public void sendDownUpKeyEvents(int keyEventCode) {
        if(ic==null)return;
        long eventTime = SystemClock.uptimeMillis();
        ic.sendKeyEvent(new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, keyEventCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        ic.sendKeyEvent(new KeyEvent(eventTime, SystemClock.uptimeMillis(),
                KeyEvent.ACTION_UP, keyEventCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
    private void sendTab() {
        if(ic==null)return;
        ic.commitText("\t",1);
    }
    private void sendEscape() {
        if(ic==null)return;
        // Because isTerminalEmulation returns false, escape is always sent as a key down and up
        // event pair.
        if(isTerminalEmulation()) {
            sendKeyChar((char)27);
        } else {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_ESCAPE));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_ESCAPE));
        }
    }
    private void sendKeyChar(char c) {
        Log.i("test", "send key char:"+c);
    }
    private boolean isTerminalEmulation() {
        return false;
    }
}

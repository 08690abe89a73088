/*
 * Makes an EditText act as the receiver of a soft keyboard's action callbacks and turns those
 * callbacks into edits on its own input connection. onCreateInputConnection stores the connection
 * the framework creates, and every editing path reads that shared field and does nothing while it
 * is null. onKey splits key codes: positive codes go to onNonFunctionKey, which commits printable
 * ASCII, space and newline or sends tab and escape key events. Zero and negative codes go to
 * onFunctionKey for cursor movement and clearing. Multi-tap start and end open and close a batch
 * edit, so the two calls are expected in that order.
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

import androidx.appcompat.widget.AppCompatEditText;

import com.lanvaria.keyboard.Key;
import com.lanvaria.keyboard.OnKeyboardActionListener;
import com.lanvaria.keyboard.PointerTracker;

public class InputEditText extends AppCompatEditText implements OnKeyboardActionListener {

  public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public InputEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InputEditText(Context context) {
    super(context);
  }

  //connect keyboard using input connection
  InputConnection ic;
  /**
   * Stores the connection so the keyboard callbacks can edit this view; it is replaced each time
   * the framework asks for a new one, and calls made before the first request find ic null and
   * have no effect.
   */
  @Override public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
    ic = super.onCreateInputConnection(editorInfo);
    return ic;
  }

  @Override public void onPress(int primaryCode) {}
  @Override public void onRelease(int primaryCode) {}
  @Override public void onCancel() {}
  @Override public void onGestureTypingInputDone() {}
  @Override public void onGestureTypingInput(int x, int y, long eventTime) {}

  @Override public void onText(Key key, CharSequence text) {}
  @Override public void onPinch() {}
  @Override public void onSwipeDown() {}
  @Override public void onSwipeUp() {}
  @Override public void onSwipeLeft(boolean releasePrevious) {}

  @Override public void onSwipeRight(boolean pressed) {}
  @Override public void onSeparate() {}
  @Override public void onFirstDownKey(int primaryCode) {}
  @Override public void onLongPressDone(Key key) {}

  @Override public boolean onGestureTypingInputStart(int x, int y, Key key, long eventTime) {
    return false;
  }

  /**
   * Groups the edits made during one multi-tap cycle into a single batch; onMultiTapEnded must
   * follow to close it.
   */
  @Override public void onMultiTapStarted() {
    // Copies the field into a local so the null check and the call use the same connection.
    final InputConnection ic = this.ic;
    if (ic != null) {
      ic.beginBatchEdit();
    }
  }

  @Override public void onMultiTapEnded() {
    final InputConnection ic = this.ic;
    if (ic != null) {
      ic.endBatchEdit();
    }
  }

  /**
   * Handles codes of zero and below; a code not listed in the switch has no effect.
   */
  private void onFunctionKey(int primaryCode, Key key, boolean fromUI) {
    switch (primaryCode) {
      case -13:
        // clear all text around the cursor
        if (ic != null) {
          ic.beginBatchEdit();
          // Integer.MAX_VALUE on both sides asks to delete all text before and after the cursor,
          // and the batch makes the editor see this as one change.
          ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
          ic.endBatchEdit();
        }
        break;
      // Shift codes run onPress and onRelease only when the key did not come from the on-screen
      // UI.
      case PointerTracker.KEYCODE_SHIFT:
      case -11:
        // shift keys
        if (!fromUI) {
          onPress(primaryCode);
          onRelease(primaryCode);
        }
        break;
      // Arrow up and down are sent as key events, so the view itself moves the cursor by line.
      case -22:
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
        break;
      case -23:
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
        break;
      case -25:
        // move to end of line
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          sendDownUpKeyEvents(KeyEvent.KEYCODE_MOVE_END);
        else {
          // Below Honeycomb there is no move-end key code, so the end of the line is found by
          // scanning up to 1024 characters after the cursor.
          final InputConnection ic = this.ic;
          if (ic != null) {
            CharSequence afterCursor = ic.getTextAfterCursor(1024, 0);
            if (!TextUtils.isEmpty(afterCursor)) {
              // Index 0 is never checked, so a line break right after the cursor is passed over;
              // with "ab\ncd" after the cursor the loop stops at index 2, and with no line break
              // it stops at the text length.
              int newCursor = 1;
              for (;newCursor < afterCursor.length();newCursor++) {
                char ch = afterCursor.charAt(newCursor);
                if (ch == '\n' || ch == '\r') {
                  break;
                }
              }
              if (newCursor > afterCursor.length()) newCursor = afterCursor.length();
              try {
                // The scan gives an offset from the cursor, so the length of all text before it is
                // added to form an absolute position; any failure from the connection is swallowed
                // and the cursor stays put.
                CharSequence beforeCursor = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                if (!TextUtils.isEmpty(beforeCursor))
                  newCursor += beforeCursor.length();
                ic.setSelection(newCursor, newCursor);
              } catch (Throwable ignored) {}
            }
          }
        }
        break;
      case -24:
        // move to start of line
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          sendDownUpKeyEvents(KeyEvent.KEYCODE_MOVE_HOME);
        else {
          // Start of line is found from up to 1024 characters before the cursor; with "ab\ncd" the
          // loop starts at 4, checks index 3, then stops at 3 because index 2 is a line break.
          final InputConnection ic = this.ic;
          if (ic != null) {
            CharSequence beforeCursor = ic.getTextBeforeCursor(1024, 0);
            if (!TextUtils.isEmpty(beforeCursor)) {
              int newCursor = beforeCursor.length() - 1;
              for (;newCursor > 0;newCursor--) {
                char ch = beforeCursor.charAt(newCursor - 1);
                if (ch == '\n' || ch == '\r') {
                  break;
                }
              }
              if (newCursor < 0) newCursor = 0;
              ic.setSelection(newCursor, newCursor);
            }
          }
        }
        break;

      case -7:
        if (ic != null) {
          Log.i("test", "delete word");
        }
        break;
      case -8:
        if (ic != null) {
          Log.i("test", "delete forward word");
        }
        break;
    }
  }

  /**
   * Handles positive codes: 9, 27, 32 and 10 have their own paths, and any other code is committed
   * only when it is printable ASCII, 32 to 126.
   */
  private void onNonFunctionKey(int primaryCode, Key key, int multiTapIndex, int[] nearByKeyCodes) {
    switch (primaryCode) {
      case 9:
        sendTab();
        break;
      case 27:
        sendEscape();
        break;
      case 32:
        if (ic != null) {
          ic.commitText(" ", 1);
        }
        break;
      case 10:
        final InputConnection ic = this.ic;
        if (ic != null) {
          ic.commitText("\n", 1);
        }
        break;
      default:
        if (primaryCode >= ' ' && primaryCode < 127 && this.ic != null) {
          // Builds a one-character string from the code point; the 1 places the cursor after the
          // inserted text.
          this.ic.commitText(new String(new int[]{primaryCode}, 0, 1), 1);
        }
        break;
    }
  }
  @Override public void onKey(
          int primaryCode, Key key, int multiTapIndex, int[] nearByKeyCodes, boolean fromUI) {
    // Positive codes are characters. Zero and negative codes are function keys.
    if (primaryCode > 0)
      onNonFunctionKey(primaryCode, key, multiTapIndex, nearByKeyCodes);
    else
      onFunctionKey(primaryCode, key, fromUI);
  }
  /**
   * Both events share one down time so the receiver sees a single press; the flags mark them as
   * soft-keyboard keys and keep the view in touch mode.
   */
  public void sendDownUpKeyEvents(int keyEventCode) {
    final InputConnection ic = this.ic;
    if (ic == null) return;
    long eventTime = SystemClock.uptimeMillis();
    ic.sendKeyEvent(
            new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    ic.sendKeyEvent(new KeyEvent(
            eventTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyEventCode, 0, 0,
            KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
  }
  /**
   * Tab goes out as key events rather than committed text, so the view decides how to handle it.
   */
  private void sendTab() {
    final InputConnection ic = this.ic;
    if (ic == null) return;
    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB));
    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP  , KeyEvent.KEYCODE_TAB));
  }
  /**
   * Because isTerminalEmulation returns false, the branch that sends ESCAPE key events is the one
   * taken.
   */
  private void sendEscape() {
    if (ic == null) {
      return;
    }
    if (isTerminalEmulation()) {
      sendKeyChar((char) 27);
    } else {
      ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
      ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP  , KeyEvent.KEYCODE_ESCAPE));
    }
  }

  private void sendKeyChar(char c){
    Log.i("test", "send key char:"+c);
  }

  private boolean isTerminalEmulation(){
    return false;
  }



}

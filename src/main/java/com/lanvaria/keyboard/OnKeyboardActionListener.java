package com.lanvaria.keyboard;

/**
 * Being an interface without default methods, implementers must supply every callback, including
 * gesture and swipe ones they ignore.
 */
public interface OnKeyboardActionListener {
    void onPress(int primaryCode);

    void onRelease(int primaryCode);

    /**
     * Send a key press to the listener.
     *
     * @param primaryCode this is the key that was pressed
     * @param key the pressed key
     * @param multiTapIndex the index for sequential taps of keys
     * @param nearByKeyCodes the codes for the possible alternative keys
     * @param fromUI whether operation originated from the UI
     */
    void onKey(int primaryCode, Key key, int multiTapIndex,
               int[] nearByKeyCodes, boolean fromUI);

    /**
     * Sends a sequence of characters to the listener.
     * @param text the sequence of characters to be displayed.
     */
    void onText(Key key, CharSequence text);

    /**
     * Called when a user starts moving the finger from an initial starting button.
     * @param x x coordinate value of the initial motion event in keyboard coordinates.
     * @param y y coordinate value of the initial motion event in keyboard coordinates.
     * @param key the key in the keyboard at the initial x, y coordinates.
     * @param time time of the initial motion event.
     * @return Whether the event was consumed.
     */
    boolean onGestureTypingInputStart(int x, int y, Key key, long time);

    /**
     * Sends a move event that is part of a gesture stroke.
     * @param x the x-coordinate value of the touched point in keyboard coordinates.
     * @param y the y-coordinate value of the touched point in keyboard coordinates.
     * @param time the time of the touched event.
     */
    void onGestureTypingInput(int x, int y, long time);

    /**
     * Closes a stroke opened by onGestureTypingInputStart, with its points delivered in between
     * through onGestureTypingInput.
     */
    void onGestureTypingInputDone();

    void onCancel();

    void onSwipeLeft(boolean onMainKeys);

    void onSwipeRight(boolean onMainKeys);

    void onSwipeUp();

    void onSwipeDown();

    void onLongPressDone(Key key);

    void onFirstDownKey(int x);

    void onSeparate();

    void onPinch();

    /**
     * Marks the start of a run of sequential taps that onMultiTapEnded closes. onKey reports each
     * tap's position in the run as multiTapIndex.
     */
    void onMultiTapStarted();

    void onMultiTapEnded();
}

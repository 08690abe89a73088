package com.lanvaria.keyboard;

/**
 * Follows one pointer over the keyboard: presses the key under it, shows its preview, starts the
 * long-press and repeat timers, and on release hands the key to the OnKeyboardActionListener.
 * Shift and the layout switch keys are handled here through the UIProxy.
 */
public class PointerTracker {
    public static final int KEYCODE_SHIFT = -1;
    /** Switches to the symbols layout. */
    public static final int KEYCODE_MODE_SYMBOLS = -2;
    /** Switches back to the qwerty layout. */
    public static final int KEYCODE_MODE_QWERTY = -3;

    private static final int NOT_A_KEY = -1;

    /**
     * What the keyboard view does for its trackers.
     */
    public interface UIProxy {
        void invalidateKey(Key key);

        void showPreview(int keyIndex, PointerTracker tracker);

        void hidePreview(int keyIndex, PointerTracker tracker);

        void switchKeyboard(int mode);

        boolean isAtTwoFingersState();

        void shiftKey(Key shiftKey);

        void shiftOff();
    }

    /**
     * Settings shared by all trackers of one view, in milliseconds.
     */
    public static class SharedPointerTrackersData {
        public int longPressKeyTimeout = 400;
        public int delayBeforeKeyRepeatStart = 400;
    }

    final int mPointerId;
    private final KeyboardViewBase.KeyPressTimingHandler mHandler;
    private final KeyDetector mKeyDetector;
    private final UIProxy mProxy;
    private final SharedPointerTrackersData mSharedData;
    private OnKeyboardActionListener mListener;
    private Key[] mKeys = new Key[0];

    private int mKeyIndex = NOT_A_KEY;
    private int mLastX;
    private int mLastY;
    private boolean mIsRepeatableKey;
    private boolean mKeyAlreadyProcessed;

    public PointerTracker(int id, KeyboardViewBase.KeyPressTimingHandler handler, KeyDetector keyDetector,
                          UIProxy proxy, SharedPointerTrackersData sharedData) {
        mPointerId = id;
        mHandler = handler;
        mKeyDetector = keyDetector;
        mProxy = proxy;
        mSharedData = sharedData;
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mListener = listener;
    }

    /**
     * Takes the keys of a new layout; a key still pressed on the old one is forgotten.
     */
    public void setKeyboard(Key[] keys, float keyHysteresisDistance) {
        mKeys = keys;
        mKeyIndex = NOT_A_KEY;
    }

    /**
     * The key at the index, or null for NOT_A_KEY and indices outside the layout.
     */
    public Key getKey(int keyIndex) {
        return keyIndex >= 0 && keyIndex < mKeys.length ? mKeys[keyIndex] : null;
    }

    private static boolean isModifierCode(int code) {
        return code == KEYCODE_SHIFT || code == KEYCODE_MODE_SYMBOLS || code == KEYCODE_MODE_QWERTY;
    }

    public boolean isModifier() {
        Key key = getKey(mKeyIndex);
        return key != null && isModifierCode(key.code);
    }

    public boolean isOnModifierKey(int x, int y) {
        Key key = getKey(mKeyDetector.getKeyIndexAndNearbyCodes(x, y, null));
        return key != null && isModifierCode(key.code);
    }

    public int getLastX() {
        return mLastX;
    }

    public int getLastY() {
        return mLastY;
    }

    public void setAlreadyProcessed() {
        mKeyAlreadyProcessed = true;
    }

    public void onDownEvent(int x, int y, long eventTime) {
        mLastX = x;
        mLastY = y;
        mKeyAlreadyProcessed = false;
        mIsRepeatableKey = false;
        int keyIndex = mKeyDetector.getKeyIndexAndNearbyCodes(x, y, null);
        Key key = getKey(keyIndex);
        if (key == null) {
            mKeyIndex = NOT_A_KEY;
            return;
        }
        pressKey(keyIndex);
        if (mListener != null) mListener.onPress(key.code);
        if (key.repeatable) {
            // The key is sent at once and then again on every repeat until the finger lifts.
            repeatKey(keyIndex);
            mIsRepeatableKey = true;
            mHandler.startKeyRepeatTimer(mSharedData.delayBeforeKeyRepeatStart, keyIndex, this);
        }
        mHandler.startLongPressTimer(mSharedData.longPressKeyTimeout, keyIndex, this);
    }

    public void onMoveEvent(int x, int y, long eventTime) {
        mLastX = x;
        mLastY = y;
        if (mKeyAlreadyProcessed) return;
        int keyIndex = mKeyDetector.getKeyIndexAndNearbyCodes(x, y, null);
        if (keyIndex == mKeyIndex) return;
        // The finger slid onto another key: that key is pressed instead and its timers restart.
        mHandler.cancelAllMessages();
        mIsRepeatableKey = false;
        releaseKey();
        if (getKey(keyIndex) != null) {
            pressKey(keyIndex);
            mHandler.startLongPressTimer(mSharedData.longPressKeyTimeout, keyIndex, this);
        }
    }

    public void onUpEvent(int x, int y, long eventTime) {
        mLastX = x;
        mLastY = y;
        mHandler.cancelAllMessages();
        Key key = getKey(mKeyIndex);
        releaseKey();
        if (mKeyAlreadyProcessed || key == null) return;
        if (!mIsRepeatableKey) detectAndSendKey(key);
        if (mListener != null) mListener.onRelease(key.code);
    }

    public void onCancelEvent() {
        mHandler.cancelAllMessages();
        releaseKey();
        if (mListener != null) mListener.onCancel();
    }

    /**
     * Sends the key again; called by the view's repeat timer.
     */
    public void repeatKey(int keyIndex) {
        Key key = getKey(keyIndex);
        if (key != null) detectAndSendKey(key);
    }

    private void pressKey(int keyIndex) {
        mKeyIndex = keyIndex;
        Key key = getKey(keyIndex);
        key.onPressed();
        mProxy.invalidateKey(key);
        mProxy.showPreview(keyIndex, this);
    }

    private void releaseKey() {
        Key key = getKey(mKeyIndex);
        if (key != null) {
            key.onReleased();
            mProxy.invalidateKey(key);
            mProxy.hidePreview(mKeyIndex, this);
        }
        mKeyIndex = NOT_A_KEY;
    }

    private void detectAndSendKey(Key key) {
        switch (key.code) {
            case KEYCODE_SHIFT:
                mProxy.shiftKey(key);
                break;
            case KEYCODE_MODE_SYMBOLS:
                mProxy.switchKeyboard(KeyboardSwitcher.KEYBOARD_SYMBOLS);
                return;
            case KEYCODE_MODE_QWERTY:
                mProxy.switchKeyboard(KeyboardSwitcher.KEYBOARD_QWERTY);
                return;
        }
        if (mListener != null) {
            // The listener reads Key.shifted to type the shifted label the key shows.
            key.shifted = mKeyDetector.isKeyShifted(key);
            if (key.text != null) {
                mListener.onText(key, key.text);
            } else {
                mListener.onKey(key.code, key, 0, new int[]{key.code}, true);
            }
        }
        // A plain shift lasts for one key.
        if (key.code != KEYCODE_SHIFT) mProxy.shiftOff();
    }
}

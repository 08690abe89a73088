package com.lanvaria.keyboard;

/**
 * Key位置检测
 */

public class KeyDetector {
    protected Keyboard mKeyboard;
    private Key[] mKeys = new Key[0];
    protected int mProximityThresholdSquare;

    private int mCorrectionX;
    private int mCorrectionY;
    /**
     * Sized during field initialisation, before any subclass constructor runs. An override of
     * getMaxNearbyKeys must not depend on subclass fields.
     */
    private final int[] mNearByCodes = new int[getMaxNearbyKeys()];

    protected boolean mProximityCorrectOn;
    private Key mShiftKey;


    protected KeyDetector() {
    }

    public Key[] setKeyboard(Keyboard keyboard, Key shiftKey) {
        this.mShiftKey = shiftKey;
        mKeyboard = keyboard;
        if (mKeyboard == null) {
            mKeys = new Key[0];
        } else {
            // A snapshot of the keys at this moment. Rows added later are not seen until
            // setKeyboard is called again. A null keyboard leaves an empty array, so every lookup
            // returns -1.
            mKeys = mKeyboard.getAllKeys().toArray(new Key[mKeyboard.getAllKeys().size()]);
        }
        return mKeys;
    }

    public void setCorrection(float correctX, float correctY) {
        mCorrectionX = (int) correctX;
        mCorrectionY = (int) correctY;
    }

    protected int getTouchX(int x) {
        return x + mCorrectionX;
    }

    protected int getTouchY(int y) {
        return y + mCorrectionY;
    }

    protected Key[] getKeys() {
        return mKeys;
    }

    public void setProximityCorrectionEnabled(boolean on) {
        mProximityCorrectOn = on;
    }

    /**
     * Kept squared so distance checks can compare squared distances without a square root.
     */
    public void setProximityThreshold(int threshold) {
        mProximityThresholdSquare = threshold * threshold;
    }

    /**
     * Finds the key that contains the given touch position.
     *
     * @param x          touch x-coordinate
     * @param y          touch y-coordinate
     * @param allKeyIndices not used here
     * @return the index of the key at the given position, or -1 if
     * there is no such key.
     */
    public int getKeyIndexAndNearbyCodes(int x, int y, int[] allKeyIndices) {
        final Key[] keys = getKeys();
        // Coordinates are compared raw, without the correction offsets. Left and top edges are
        // inclusive, right and bottom exclusive. The first match in row order wins.
        for (int i = 0, size = keys.length; i < size; i++) {
            final Key key = keys[i];
            if (x >= key.x && x < (key.x + key.width)
                    && y >= key.y && y < (key.y + key.height)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignores the key and reports the keyboard-wide shift state. setKeyboard must have supplied a
     * non-null keyboard.
     */
    public boolean isKeyShifted(Key key) {
        return mKeyboard.getShifted();
    }


    /**
     * Returns the maximum size of the nearby codes array. Subclasses may
     * override this if they need more than one nearby key code.
     *
     */
    protected int getMaxNearbyKeys() { return 1; }
}

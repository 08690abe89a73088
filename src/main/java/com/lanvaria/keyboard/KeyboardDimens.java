package com.lanvaria.keyboard;

/**
 * Layout sizes, in pixels, that a keyboard exposes. Keyboard returns its bottom padding and 0 for
 * all the others.
 */
public interface KeyboardDimens {
    /**
     * Returns the horizontal gap between keys, in pixels.
     * @return the horizontal gap between keys, in pixels
     */
    public float getKeyHorizontalGap();

    /**
     * Returns the vertical gap between rows
     * @return the vertical gap between rows
     */
    public float getRowVerticalGap();

    /**
     * Returns the maximum width of the keyboard, in pixels.
     * @return the maximum width of the keyboard, in pixels.
     */
    public int getKeyboardMaxWidth();

    /** Returns the bottom padding of the keyboard, in pixels */
    public float getPaddingBottom();

    /**
     * Returns the normal height of a key, in pixels
     */
    public int getNormalKeyHeight();

    /**
     * Returns the height of a large key, in pixels
     */
    public int getLargeKeyHeight();

    /**
     * Returns the height of a small key, in pixels
     */
    public int getSmallKeyHeight();

}

package com.lanvaria.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a keyboard layout. Keys are laid out left to right in the order they are added,
 * starting at the keyboard's left padding.
 */
public class Row {
    private final int rowIndex;
    private final ArrayList<Key> keys = new ArrayList<>();
    private int nextX;

    public Row(Keyboard keyboard, int rowIndex) {
        this.rowIndex = rowIndex;
        this.nextX = Math.round(keyboard.getPaddingLeft());
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Places the key right after the previous one: with 10% keys on a 1080 wide keyboard, the
     * third key starts at x = 216.
     */
    public void AddKey(Key key) {
        key.x = nextX;
        nextX += key.width;
        keys.add(key);
    }

    public List<Key> getAllKeys() {
        return keys;
    }
}

/*
 * Adds no behaviour of its own: each of the three constructors passes its arguments unchanged to
 * KeyboardViewBase, covering the usual View constructor forms used by code and by layout
 * inflation.
 */
package com.lanvaria.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard view the editor layout inflates.
 */
public class KeyboardViewWithMiniKeyboard extends KeyboardViewBase {

    public KeyboardViewWithMiniKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardViewWithMiniKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardViewWithMiniKeyboard(Context context) {
        super(context);
    }
}

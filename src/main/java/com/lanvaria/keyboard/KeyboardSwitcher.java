/*
 * Builds Keyboard objects from XML layouts picked by an integer type, through one shared instance
 * that keeps the Context given when it was first created.
 */
package com.lanvaria.keyboard;

import android.content.Context;

import com.lanvaria.R;

public class KeyboardSwitcher {
    private final String TAG = "KeyboardSwitcher";

    private Context context;

    public static final int KEYBOARD_QWERTY = 0;
    public static final int KEYBOARD_SYMBOLS = 1;

    /**
     * Each call makes a new KeyboardBuilder from the stored context and returns a freshly built
     * Keyboard.
     */
    public Keyboard setKeyboardModel(int keyboardType) {
        KeyboardBuilder keyboardBuilder = new KeyboardBuilder(context);
        switch (keyboardType) {
            case KEYBOARD_QWERTY:
                keyboardBuilder.load(R.xml.qwerty);
                break;
            case KEYBOARD_SYMBOLS:
                keyboardBuilder.load(R.xml.symbols);
                break;
            // Any unknown type, such as 5, falls back to the qwerty layout.
            default:
                keyboardBuilder.load(R.xml.qwerty);
        }
        return keyboardBuilder.build();
    }

    // Singleton pattern
    private static KeyboardSwitcher instance;

    /**
     * Once the instance exists, the context passed in later calls is ignored.
     */
    public static KeyboardSwitcher getInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardSwitcher(context);
        }
        return instance;
    }

    // Construct and init method
    private KeyboardSwitcher(Context ctx) {
        this.context = ctx;
    }
}

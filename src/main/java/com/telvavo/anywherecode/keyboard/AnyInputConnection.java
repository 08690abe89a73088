/*
 * Wraps an InputConnection and adds no overrides, so every call goes straight to the target.
 */
package com.telvavo.anywherecode.keyboard;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class AnyInputConnection extends InputConnectionWrapper {
    public AnyInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }
}

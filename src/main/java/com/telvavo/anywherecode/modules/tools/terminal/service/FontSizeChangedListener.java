/*
 * Callback through which a new terminal font size is passed on.
 */
package com.telvavo.anywherecode.modules.tools.terminal.service;

public interface FontSizeChangedListener {
    void onFontSizeChanged(float size);
}

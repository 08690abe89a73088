package com.lanvaria.keyboard.preview;

import android.graphics.drawable.Drawable;

import com.lanvaria.keyboard.Key;

/**
 * Shows and hides the enlarged preview of a pressed key.
 */
public interface KeyPreviewsController {
    void destroy();

    void resetTheme();

    void showPreviewForKey(Key key, Drawable icon);

    void showPreviewForKey(Key key, CharSequence label);

    void hidePreviewForKey(Key key);

    void cancelAllPreviews();
}

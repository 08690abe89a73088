/*
 * Builds one non-touchable PopupWindow holding a centred TextView on the first show call, then
 * reuses it for every key. resetTheme applies the theme's text size, colour, background and
 * animation whenever the popup exists. Each show call fills the TextView with either an icon,
 * clearing the text, or a label, clearing the drawables. It then places the popup over the key in
 * window coordinates. shownKey records the key last shown, so hiding a different key leaves the
 * preview up.
 */
package com.lanvaria.keyboard.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvaria.keyboard.Key;
import com.lanvaria.keyboard.utils.CompatUtils;

/**
 * Shows one popup above the pressed key with its label or icon, styled by the theme.
 */
public class KeyPreviewsManager implements KeyPreviewsController {
    private final Context context;
    private final View parent;
    private final PreviewPopupTheme theme;
    private PopupWindow popup;
    private TextView preview;
    private Key shownKey;

    public KeyPreviewsManager(Context context, View parent, PreviewPopupTheme theme) {
        this.context = context;
        this.parent = parent;
        this.theme = theme;
    }

    /**
     * Called at the start of both show methods; after destroy sets popup to null, the next call
     * builds and themes a new popup.
     */
    private void ensurePopup() {
        if (popup != null) return;
        preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        popup = new PopupWindow(preview);
        popup.setTouchable(false);
        popup.setClippingEnabled(false);
        CompatUtils.setPopupUnattachedToDecor(popup);
        resetTheme();
    }

    @Override
    public void resetTheme() {
        // Before the first show there is nothing to style; ensurePopup calls this again once the
        // popup exists.
        if (popup == null) return;
        preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getPreviewKeyTextSize());
        preview.setTextColor(theme.getPreviewKeyTextColor());
        popup.setBackgroundDrawable(theme.getPreviewKeyBackground());
        popup.setAnimationStyle(theme.getPreviewAnimationType());
    }

    @Override
    public void showPreviewForKey(Key key, Drawable icon) {
        ensurePopup();
        preview.setText(null);
        preview.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        show(key);
    }

    @Override
    public void showPreviewForKey(Key key, CharSequence label) {
        ensurePopup();
        preview.setCompoundDrawables(null, null, null, null);
        preview.setText(label);
        show(key);
    }

    /**
     * The popup has the key's size and sits right above it.
     */
    private void show(Key key) {
        // The parent is not attached to a window yet, so nothing is shown and shownKey keeps its
        // old value.
        if (parent.getWindowToken() == null) return;
        shownKey = key;
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        int x = location[0] + key.x;
        // Example: parent at window y 500 and a key at y 120 with height 80 give y = 540, so the
        // popup's bottom edge meets the key's top at 620.
        int y = location[1] + key.y - key.height;
        // A popup already on screen is moved and resized in place; otherwise the size must be set
        // before showAtLocation.
        if (popup.isShowing()) {
            popup.update(x, y, key.width, key.height);
        } else {
            popup.setWidth(key.width);
            popup.setHeight(key.height);
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }
    }

    @Override
    public void hidePreviewForKey(Key key) {
        // Compares by identity: releasing a key other than the one last shown leaves the preview
        // on screen.
        if (key == shownKey) cancelAllPreviews();
    }

    @Override
    public void cancelAllPreviews() {
        shownKey = null;
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    @Override
    public void destroy() {
        cancelAllPreviews();
        CompatUtils.unbindDrawable(theme.getPreviewKeyBackground());
        // Dropping the reference after dismissing makes the next show build a fresh popup.
        popup = null;
    }
}

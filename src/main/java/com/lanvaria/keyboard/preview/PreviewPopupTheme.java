package com.lanvaria.keyboard.preview;

import android.graphics.drawable.Drawable;

/**
 * Look of the key preview popup: text size and colour, background and the popup window's
 * animation style.
 */
public class PreviewPopupTheme {
    private int previewKeyTextSize;
    private int previewKeyTextColor;
    private Drawable previewKeyBackground;
    private int previewAnimationType;

    public int getPreviewKeyTextSize() {
        return previewKeyTextSize;
    }

    public void setPreviewKeyTextSize(int previewKeyTextSize) {
        this.previewKeyTextSize = previewKeyTextSize;
    }

    public int getPreviewKeyTextColor() {
        return previewKeyTextColor;
    }

    public void setPreviewKeyTextColor(int previewKeyTextColor) {
        this.previewKeyTextColor = previewKeyTextColor;
    }

    public Drawable getPreviewKeyBackground() {
        return previewKeyBackground;
    }

    public void setPreviewKeyBackground(Drawable previewKeyBackground) {
        this.previewKeyBackground = previewKeyBackground;
    }

    /**
     * A style resource with the popup window's enter and exit animations.
     */
    public int getPreviewAnimationType() {
        return previewAnimationType;
    }

    public void setPreviewAnimationType(int previewAnimationType) {
        this.previewAnimationType = previewAnimationType;
    }
}

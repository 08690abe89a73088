/*
 * Watches the decor view's visible display frame after every layout pass and turns a drop or rise
 * of at least 200 pixels into a keyboard show or hide callback, with the size of the change. The
 * first layout sets the baseline height, and each reported change moves the baseline, so a show is
 * normally followed by a hide of about the same size.
 */
package com.telvavo.anywherecode.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the system keyboard shows and hides, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {
    /** A smaller change of the visible height is not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    /**
     * Baseline visible height. 0 means no layout has been measured yet.
     */
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayout);
    }

    private void onLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        if (visibleHeight == 0) {
            visibleHeight = height;
            return;
        }
        int change = visibleHeight - height;
        // Smaller changes leave the baseline alone, so they are measured against the last reported
        // height. For example, with a baseline of 1800 and a new height of 1000, keyBoardShow(800)
        // is called and the baseline becomes 1000.
        if (Math.abs(change) < MIN_KEYBOARD_HEIGHT) return;
        visibleHeight = height;
        if (listener == null) return;
        if (change > 0) {
            listener.keyBoardShow(change);
        } else {
            listener.keyBoardHide(-change);
        }
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // Each call registers a new instance with the view tree observer, and that registration is
        // the only reference kept to it.
        new SoftKeyBoardListener(activity).listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}

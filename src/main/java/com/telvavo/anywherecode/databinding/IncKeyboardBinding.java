/*
 * Binds the inc_keyboard layout so callers reach its key views as typed final fields: eighteen
 * Buttons, six ImageViews, a HorizontalScrollView and the LinearLayout root, which also appears as
 * keyboardGroup. Both inflate overloads end in bind, which resolves the ids in a fixed order. It
 * throws a NullPointerException naming the first absent id, so no field of a built instance is
 * null. Code attaching key handlers must respect the field types: the Up, Down, Left, Right, Tab
 * and Keyboard entries are ImageViews, so Button or TextView methods such as setText do not apply
 * to them.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvavo.anywherecode.R;

public final class IncKeyboardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonCtrl;

    /**
     * An ImageView, unlike the Button fields around it; only View and ImageView methods are
     * available on it.
     */
    @NonNull
    public final ImageView buttonDown;

    @NonNull
    public final Button buttonEnd;

    @NonNull
    public final Button buttonEsc;

    @NonNull
    public final Button buttonF1;

    @NonNull
    public final Button buttonF10;

    @NonNull
    public final Button buttonF11;

    @NonNull
    public final Button buttonF12;

    @NonNull
    public final Button buttonF2;

    @NonNull
    public final Button buttonF3;

    @NonNull
    public final Button buttonF4;

    @NonNull
    public final Button buttonF5;

    @NonNull
    public final Button buttonF6;

    @NonNull
    public final Button buttonF7;

    @NonNull
    public final Button buttonF8;

    @NonNull
    public final Button buttonF9;

    @NonNull
    public final Button buttonHome;

    @NonNull
    public final ImageView buttonKeyboard;

    @NonNull
    public final ImageView buttonLeft;

    @NonNull
    public final Button buttonPgdn;

    @NonNull
    public final Button buttonPgup;

    @NonNull
    public final ImageView buttonRight;

    @NonNull
    public final ImageView buttonTab;

    @NonNull
    public final ImageView buttonUp;

    /**
     * The same object as rootView: bind takes it by casting the root rather than searching for it.
     */
    @NonNull
    public final LinearLayout keyboardGroup;

    /**
     * Required like every key view; if keyboard_hscroll alone is absent, bind still throws.
     */
    @NonNull
    public final HorizontalScrollView keyboardHscroll;

    private IncKeyboardBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCtrl,
            @NonNull ImageView buttonDown, @NonNull Button buttonEnd, @NonNull Button buttonEsc,
            @NonNull Button buttonF1, @NonNull Button buttonF10, @NonNull Button buttonF11, @NonNull Button buttonF12,
            @NonNull Button buttonF2, @NonNull Button buttonF3, @NonNull Button buttonF4, @NonNull Button buttonF5,
            @NonNull Button buttonF6, @NonNull Button buttonF7, @NonNull Button buttonF8, @NonNull Button buttonF9,
            @NonNull Button buttonHome, @NonNull ImageView buttonKeyboard, @NonNull ImageView buttonLeft,
            @NonNull Button buttonPgdn, @NonNull Button buttonPgup, @NonNull ImageView buttonRight,
            @NonNull ImageView buttonTab, @NonNull ImageView buttonUp, @NonNull LinearLayout keyboardGroup,
            @NonNull HorizontalScrollView keyboardHscroll) {
        // Assignment only; nullness is ensured by bind, the sole caller. Most parameters share the
        // Button type, so the argument order at the call in bind must match this parameter order
        // exactly, or two keys would be swapped with no compile error.
        this.rootView = rootView;
        this.buttonCtrl = buttonCtrl;
        this.buttonDown = buttonDown;
        this.buttonEnd = buttonEnd;
        this.buttonEsc = buttonEsc;
        this.buttonF1 = buttonF1;
        this.buttonF10 = buttonF10;
        this.buttonF11 = buttonF11;
        this.buttonF12 = buttonF12;
        this.buttonF2 = buttonF2;
        this.buttonF3 = buttonF3;
        this.buttonF4 = buttonF4;
        this.buttonF5 = buttonF5;
        this.buttonF6 = buttonF6;
        this.buttonF7 = buttonF7;
        this.buttonF8 = buttonF8;
        this.buttonF9 = buttonF9;
        this.buttonHome = buttonHome;
        this.buttonKeyboard = buttonKeyboard;
        this.buttonLeft = buttonLeft;
        this.buttonPgdn = buttonPgdn;
        this.buttonPgup = buttonPgup;
        this.buttonRight = buttonRight;
        this.buttonTab = buttonTab;
        this.buttonUp = buttonUp;
        this.keyboardGroup = keyboardGroup;
        this.keyboardHscroll = keyboardHscroll;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout params on the XML root have no container to be built against
        // until the row is added elsewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncKeyboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never allowed to attach, so root is the layout's own LinearLayout;
        // parent is used only for layout params unless attachToParent is true. In that case a null
        // parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.inc_keyboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncKeyboardBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The lookups follow the field names in sorted order, so F10, F11 and F12 are checked
        // before F2. Any null result breaks out with id still holding that id. For example, if
        // only button_f10 is missing, ctrl, down, end, esc and f1 are found, id becomes
        // R.id.button_f10, the break fires and that name is reported. Later ids such as button_f11
        // are never tried, so each failure reports one view only.
        missingId: {
            id = R.id.button_ctrl;
            Button buttonCtrl = ViewBindings.findChildViewById(rootView, id);
            if (buttonCtrl == null) {
                break missingId;
            }

            id = R.id.button_down;
            ImageView buttonDown = ViewBindings.findChildViewById(rootView, id);
            if (buttonDown == null) {
                break missingId;
            }

            id = R.id.button_end;
            Button buttonEnd = ViewBindings.findChildViewById(rootView, id);
            if (buttonEnd == null) {
                break missingId;
            }

            id = R.id.button_esc;
            Button buttonEsc = ViewBindings.findChildViewById(rootView, id);
            if (buttonEsc == null) {
                break missingId;
            }

            id = R.id.button_f1;
            Button buttonF1 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF1 == null) {
                break missingId;
            }

            id = R.id.button_f10;
            Button buttonF10 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF10 == null) {
                break missingId;
            }

            id = R.id.button_f11;
            Button buttonF11 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF11 == null) {
                break missingId;
            }

            id = R.id.button_f12;
            Button buttonF12 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF12 == null) {
                break missingId;
            }

            id = R.id.button_f2;
            Button buttonF2 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF2 == null) {
                break missingId;
            }

            id = R.id.button_f3;
            Button buttonF3 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF3 == null) {
                break missingId;
            }

            id = R.id.button_f4;
            Button buttonF4 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF4 == null) {
                break missingId;
            }

            id = R.id.button_f5;
            Button buttonF5 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF5 == null) {
                break missingId;
            }

            id = R.id.button_f6;
            Button buttonF6 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF6 == null) {
                break missingId;
            }

            id = R.id.button_f7;
            Button buttonF7 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF7 == null) {
                break missingId;
            }

            id = R.id.button_f8;
            Button buttonF8 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF8 == null) {
                break missingId;
            }

            id = R.id.button_f9;
            Button buttonF9 = ViewBindings.findChildViewById(rootView, id);
            if (buttonF9 == null) {
                break missingId;
            }

            id = R.id.button_home;
            Button buttonHome = ViewBindings.findChildViewById(rootView, id);
            if (buttonHome == null) {
                break missingId;
            }

            id = R.id.button_keyboard;
            ImageView buttonKeyboard = ViewBindings.findChildViewById(rootView, id);
            if (buttonKeyboard == null) {
                break missingId;
            }

            id = R.id.button_left;
            ImageView buttonLeft = ViewBindings.findChildViewById(rootView, id);
            if (buttonLeft == null) {
                break missingId;
            }

            id = R.id.button_pgdn;
            Button buttonPgdn = ViewBindings.findChildViewById(rootView, id);
            if (buttonPgdn == null) {
                break missingId;
            }

            id = R.id.button_pgup;
            Button buttonPgup = ViewBindings.findChildViewById(rootView, id);
            if (buttonPgup == null) {
                break missingId;
            }

            id = R.id.button_right;
            ImageView buttonRight = ViewBindings.findChildViewById(rootView, id);
            if (buttonRight == null) {
                break missingId;
            }

            id = R.id.button_tab;
            ImageView buttonTab = ViewBindings.findChildViewById(rootView, id);
            if (buttonTab == null) {
                break missingId;
            }

            id = R.id.button_up;
            ImageView buttonUp = ViewBindings.findChildViewById(rootView, id);
            if (buttonUp == null) {
                break missingId;
            }

            // The root itself is keyboardGroup, so it is cast instead of looked up. A root that is
            // not a LinearLayout throws ClassCastException here, before keyboard_hscroll is
            // checked.
            LinearLayout keyboardGroup = (LinearLayout) rootView;

            id = R.id.keyboard_hscroll;
            HorizontalScrollView keyboardHscroll = ViewBindings.findChildViewById(rootView, id);
            if (keyboardHscroll == null) {
                break missingId;
            }

            // The root is cast again for rootView, so rootView and keyboardGroup refer to the same
            // object.
            return new IncKeyboardBinding((LinearLayout) rootView, buttonCtrl, buttonDown, buttonEnd, buttonEsc,
                    buttonF1, buttonF10, buttonF11, buttonF12, buttonF2, buttonF3, buttonF4, buttonF5, buttonF6,
                    buttonF7, buttonF8, buttonF9, buttonHome, buttonKeyboard, buttonLeft, buttonPgdn, buttonPgup,
                    buttonRight, buttonTab, buttonUp, keyboardGroup, keyboardHscroll);
        }
        // Reached only through a break. getResourceName turns the numeric id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

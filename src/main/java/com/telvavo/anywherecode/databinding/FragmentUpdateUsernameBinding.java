/*
 * Turns the fragment_update_username layout into an object whose final fields hold the
 * RelativeLayout root and ten child views: the submit button, the text field and its
 * TextInputLayout, six Guidelines and a LinearLayout. Both inflate overloads end in bind, the only
 * place the fields are resolved. The private constructor is reached only from bind, so every
 * instance has all ten views present. A layout lacking any listed id fails inside bind with a
 * NullPointerException naming that id, so no field is ever left null.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvavo.anywherecode.R;

public final class FragmentUpdateUsernameBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnSubmit;

    @NonNull
    public final TextInputEditText etUsername;

    @NonNull
    public final Guideline guideline10;

    @NonNull
    public final Guideline guideline11;

    @NonNull
    public final Guideline guideline12;

    @NonNull
    public final Guideline guideline6;

    @NonNull
    public final Guideline guideline8;

    @NonNull
    public final Guideline guideline9;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final TextInputLayout textInputLayout4;

    private FragmentUpdateUsernameBinding(@NonNull RelativeLayout rootView, @NonNull Button btnSubmit,
                                          @NonNull TextInputEditText etUsername, @NonNull Guideline guideline10,
                                          @NonNull Guideline guideline11, @NonNull Guideline guideline12,
                                          @NonNull Guideline guideline6, @NonNull Guideline guideline8,
                                          @NonNull Guideline guideline9, @NonNull LinearLayout linearLayout2,
                                          @NonNull TextInputLayout textInputLayout4) {
        // Plain assignment with no checks, because bind is the only caller and has already
        // rejected null for each view. Six parameters share the Guideline type, so the argument
        // order in bind must match this order or the fields are swapped without a compile error.
        this.rootView = rootView;
        this.btnSubmit = btnSubmit;
        this.etUsername = etUsername;
        this.guideline10 = guideline10;
        this.guideline11 = guideline11;
        this.guideline12 = guideline12;
        this.guideline6 = guideline6;
        this.guideline8 = guideline8;
        this.guideline9 = guideline9;
        this.linearLayout2 = linearLayout2;
        this.textInputLayout4 = textInputLayout4;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUpdateUsernameBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no container to build layout params for the XML root,
        // so size attributes on that root are not applied until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUpdateUsernameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the layout's own root rather
        // than the parent; the parent still supplies layout params. Attaching is then done by
        // hand, so attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_update_username, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUpdateUsernameBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Any null lookup breaks to the error path below this block, and id still holds the id
        // just tried, so the message names the first absent view in this order. For example, if
        // only et_username is missing, btn_submit is found, id becomes R.id.et_username, the break
        // fires and that name is reported. The guideline ids are never looked up.
        missingId: {
            id = R.id.btn_submit;
            Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            id = R.id.et_username;
            TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
            if (etUsername == null) {
                break missingId;
            }

            id = R.id.guideline10;
            Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);
            if (guideline10 == null) {
                break missingId;
            }

            id = R.id.guideline11;
            Guideline guideline11 = ViewBindings.findChildViewById(rootView, id);
            if (guideline11 == null) {
                break missingId;
            }

            id = R.id.guideline12;
            Guideline guideline12 = ViewBindings.findChildViewById(rootView, id);
            if (guideline12 == null) {
                break missingId;
            }

            id = R.id.guideline6;
            Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
            if (guideline6 == null) {
                break missingId;
            }

            id = R.id.guideline8;
            Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
            if (guideline8 == null) {
                break missingId;
            }

            id = R.id.guideline9;
            Guideline guideline9 = ViewBindings.findChildViewById(rootView, id);
            if (guideline9 == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.textInputLayout4;
            TextInputLayout textInputLayout4 = ViewBindings.findChildViewById(rootView, id);
            if (textInputLayout4 == null) {
                break missingId;
            }

            // This cast throws ClassCastException if the layout's root is not a RelativeLayout,
            // even when every child id was found.
            return new FragmentUpdateUsernameBinding((RelativeLayout) rootView, btnSubmit, etUsername, guideline10,
                    guideline11, guideline12, guideline6, guideline8, guideline9, linearLayout2, textInputLayout4);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

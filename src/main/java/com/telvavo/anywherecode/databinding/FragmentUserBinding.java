/*
 * Wraps the fragment_user layout: bind finds an AppBarLayout, a CoordinatorLayout and a Toolbar
 * under a RelativeLayout root and stores them in final fields, and both inflate overloads end in
 * bind. If any of the three ids is absent, bind throws a NullPointerException naming it, so a
 * built binding never holds a null view.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.telvavo.anywherecode.R;

public final class FragmentUserBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppBarLayout header;

    /**
     * A child CoordinatorLayout found under the root, not the root itself; getRoot returns the
     * RelativeLayout.
     */
    @NonNull
    public final CoordinatorLayout rootLayout;

    @NonNull
    public final Toolbar toolbar;

    private FragmentUserBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout header,
                                @NonNull CoordinatorLayout rootLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.header = header;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflates unattached so the returned root is the layout's own view, then adds it to
        // parent only on request; attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUserBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run header, rootLayout, toolbar. The first that returns null ends the block with
        // id still set to it, and that id is the one reported below.
        missingId: {
            id = R.id.header;
            AppBarLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.rootLayout;
            CoordinatorLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
            if (rootLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a RelativeLayout, even after all
            // three lookups succeed.
            return new FragmentUserBinding((RelativeLayout) rootView, header, rootLayout, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the listitem_algorithm_type layout, a LinearLayout holding an icon ImageView and title and
 * total TextViews, so a row's image and two texts are set through fields. Both inflate overloads
 * end in bind. bind throws a NullPointerException naming the first missing id, so no field of a
 * built binding is null.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvavo.anywherecode.R;

public final class ListitemAlgorithmTypeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView total;

    private ListitemAlgorithmTypeBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
                                         @NonNull TextView title, @NonNull TextView total) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.total = total;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemAlgorithmTypeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemAlgorithmTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // Inflates unattached and adds the row to parent only when asked. A null parent is
        // accepted only while attachToParent is false; otherwise addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.listitem_algorithm_type, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListitemAlgorithmTypeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run icon, title, total, each searched only under this rootView. The first null
        // leaves id set to that lookup. For example, a layout missing total passes icon and title
        // and then reports R.id.total below.
        missingId: {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.total;
            TextView total = ViewBindings.findChildViewById(rootView, id);
            if (total == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a LinearLayout.
            return new ListitemAlgorithmTypeBinding((LinearLayout) rootView, icon, title, total);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the listitem_algorithm layout, a LinearLayout holding datetime, description and title
 * TextViews, so code filling a row sets each text through a field instead of an id lookup. Both
 * inflate overloads end in bind. bind throws a NullPointerException naming the first missing id,
 * so a built binding always has all three views.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvavo.anywherecode.R;

public final class ListitemAlgorithmBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView datetime;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView title;

    private ListitemAlgorithmBinding(@NonNull LinearLayout rootView, @NonNull TextView datetime,
                                     @NonNull TextView description, @NonNull TextView title) {
        this.rootView = rootView;
        this.datetime = datetime;
        this.description = description;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemAlgorithmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemAlgorithmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Inflates unattached and adds the row to parent only when asked. parent may be null only
        // while attachToParent is false; otherwise addView throws NullPointerException.
        View root = inflater.inflate(R.layout.listitem_algorithm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListitemAlgorithmBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run datetime, description, title. If description is missing, for example, id is
        // R.id.description when the block breaks, that name is reported, and title is never
        // checked.
        missingId: {
            id = R.id.datetime;
            TextView datetime = ViewBindings.findChildViewById(rootView, id);
            if (datetime == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a LinearLayout, even when all
            // three TextViews were found.
            return new ListitemAlgorithmBinding((LinearLayout) rootView, datetime, description, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

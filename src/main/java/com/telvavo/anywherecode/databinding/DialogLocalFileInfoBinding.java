/*
 * Holds typed references to the four text views of the local-file-info dialog layout, whose root
 * is a ScrollView. Both inflate overloads build the views from the layout resource and hand the
 * root to bind, which finds each child by id and returns a holder whose fields never change.
 * Callers then fill the text views and show getRoot(). A missing child or a root of another type
 * makes bind throw rather than return a partly filled holder.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvavo.anywherecode.R;

public final class DialogLocalFileInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView modifydatetime;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView path;

  @NonNull
  public final TextView size;

  /**
   * Private, so bind is the only way to get an instance, and it passes a non-null view for every
   * field.
   */
  private DialogLocalFileInfoBinding(@NonNull ScrollView rootView,
      @NonNull TextView modifydatetime, @NonNull TextView name, @NonNull TextView path,
      @NonNull TextView size) {
    this.rootView = rootView;
    this.modifydatetime = modifydatetime;
    this.name = name;
    this.path = path;
    this.size = size;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocalFileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocalFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false lets the parent supply layout params
    // while the call still returns the new root instead of the parent. Attaching is done by hand
    // below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_local_file_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocalFileInfoBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // Each step stores its id before searching, so a break leaves id naming the first view not
    // found. If name and size are both absent, the search stops at name and the message reports
    // only that one.
    missingId: {
      id = R.id.modifydatetime;
      TextView modifydatetime = ViewBindings.findChildViewById(rootView, id);
      if (modifydatetime == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.path;
      TextView path = ViewBindings.findChildViewById(rootView, id);
      if (path == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      // The cast throws ClassCastException rather than the NullPointerException below when the
      // root is not a ScrollView.
      return new DialogLocalFileInfoBinding((ScrollView) rootView, modifydatetime, name, path,
          size);
    }
    // getResourceName gives the full package:type/entry name, so the message names the view
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

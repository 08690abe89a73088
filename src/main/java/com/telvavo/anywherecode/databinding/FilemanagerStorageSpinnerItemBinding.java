/*
 * Gives typed access to the TextView of the storage spinner's collapsed item layout, which has a
 * LinearLayout root. inflate builds the item and calls bind, which requires a storage_title child.
 * Each call creates a new view tree, so a spinner adapter that wants to reuse rows has to keep the
 * binding itself.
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

public final class FilemanagerStorageSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView storageTitle;

  private FilemanagerStorageSpinnerItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView storageTitle) {
    this.rootView = rootView;
    this.storageTitle = storageTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilemanagerStorageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilemanagerStorageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and the item root is returned rather than the parent.
    // Adapters that pass a parent with attachToParent false get a detached row; true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.filemanager_storage_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilemanagerStorageSpinnerItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // storage_title is the only lookup, so it is the only id this method can report as missing.
    missingId: {
      id = R.id.storage_title;
      TextView storageTitle = ViewBindings.findChildViewById(rootView, id);
      if (storageTitle == null) {
        break missingId;
      }

      // ClassCastException comes from this cast if the item root is not a LinearLayout.
      return new FilemanagerStorageSpinnerItemBinding((LinearLayout) rootView, storageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the storage spinner's dropdown row: one TextView for name and size, and
 * one for the path, under a LinearLayout root. inflate creates the row and passes its root to
 * bind, which looks up both text views before building the holder. A new view tree is built on
 * every inflate call, so any reuse of rows is up to the caller.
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

public final class FilemanagerStorageSpinnerItemDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView storageNameAndSize;

  @NonNull
  public final TextView storagePath;

  private FilemanagerStorageSpinnerItemDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull TextView storageNameAndSize, @NonNull TextView storagePath) {
    this.rootView = rootView;
    this.storageNameAndSize = storageNameAndSize;
    this.storagePath = storagePath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilemanagerStorageSpinnerItemDropdownBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilemanagerStorageSpinnerItemDropdownBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but no attach gives the row correct layout params and returns the
    // row itself. When attachToParent is true, parent must be non-null because addView is called
    // on it.
    View root = inflater.inflate(R.layout.filemanager_storage_spinner_item_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilemanagerStorageSpinnerItemDropdownBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // storage_name_and_size is looked up first, so if both text views are missing the message
    // names it. If only the path view is missing, id already holds storage_path at the break.
    missingId: {
      id = R.id.storage_name_and_size;
      TextView storageNameAndSize = ViewBindings.findChildViewById(rootView, id);
      if (storageNameAndSize == null) {
        break missingId;
      }

      id = R.id.storage_path;
      TextView storagePath = ViewBindings.findChildViewById(rootView, id);
      if (storagePath == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed, so a wrong root type shows up as
      // ClassCastException here.
      return new FilemanagerStorageSpinnerItemDropdownBinding((LinearLayout) rootView,
          storageNameAndSize, storagePath);
    }
    // The id is turned into its package:type/entry name so that the exception tells which view the
    // dropdown layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

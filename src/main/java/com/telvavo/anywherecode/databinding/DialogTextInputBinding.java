/*
 * Gives typed access to a generic text-input dialog: a TextInputLayout and the TextInputEditText
 * used for input, under a LinearLayout root. inflate builds the layout and passes the root to
 * bind, which checks both children before creating the holder. Callers can set hint or error state
 * on the layout and read the text from the edit field.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvavo.anywherecode.R;

public final class DialogTextInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout layoutTextInputDialog;

  @NonNull
  public final TextInputEditText textInputDialog;

  private DialogTextInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout layoutTextInputDialog,
      @NonNull TextInputEditText textInputDialog) {
    this.rootView = rootView;
    this.layoutTextInputDialog = layoutTextInputDialog;
    this.textInputDialog = textInputDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, and the root is returned instead of the
    // parent. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextInputBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // The container is looked up before the edit field, so if both are missing the message names
    // layout_text_input_dialog. If only the edit field is missing, id has moved on to
    // text_input_dialog before the break.
    missingId: {
      id = R.id.layout_text_input_dialog;
      TextInputLayout layoutTextInputDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextInputDialog == null) {
        break missingId;
      }

      id = R.id.text_input_dialog;
      TextInputEditText textInputDialog = ViewBindings.findChildViewById(rootView, id);
      if (textInputDialog == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both lookups have
      // passed.
      return new DialogTextInputBinding((LinearLayout) rootView, layoutTextInputDialog,
          textInputDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

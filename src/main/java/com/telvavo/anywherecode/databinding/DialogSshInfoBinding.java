/*
 * Gives typed access to the SSH connection dialog: three TextInputEditText fields for host, port
 * and username, and three TextInputLayout containers, all under a ConstraintLayout root. inflate
 * creates the layout and calls bind, which looks up all six children in a fixed order and builds
 * the holder only when every one is found. Callers read the connection values from the edit
 * fields. The first missing child in lookup order is the one reported in the thrown exception.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvavo.anywherecode.R;

public final class DialogSshInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText host;

  @NonNull
  public final TextInputEditText port;

  @NonNull
  public final TextInputLayout textInputLayout3;

  @NonNull
  public final TextInputLayout textInputLayout5;

  @NonNull
  public final TextInputLayout textInputLayout6;

  @NonNull
  public final TextInputEditText username;

  /**
   * Private so that only bind, after all six lookups succeed, can create an instance. The holder
   * keeps the views themselves, not their text.
   */
  private DialogSshInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText host, @NonNull TextInputEditText port,
      @NonNull TextInputLayout textInputLayout3, @NonNull TextInputLayout textInputLayout5,
      @NonNull TextInputLayout textInputLayout6, @NonNull TextInputEditText username) {
    this.rootView = rootView;
    this.host = host;
    this.port = port;
    this.textInputLayout3 = textInputLayout3;
    this.textInputLayout5 = textInputLayout5;
    this.textInputLayout6 = textInputLayout6;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSshInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSshInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the call returns the new root with layout params taken from the
    // parent. Attaching happens only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ssh_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSshInfoBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // Lookups run host, port, textInputLayout3, textInputLayout5, textInputLayout6, then username.
    // If only username is missing, the five earlier lookups succeed, and the break leaves id set
    // to username's id. If port and username are both missing, only port is reported.
    missingId: {
      id = R.id.host;
      TextInputEditText host = ViewBindings.findChildViewById(rootView, id);
      if (host == null) {
        break missingId;
      }

      id = R.id.port;
      TextInputEditText port = ViewBindings.findChildViewById(rootView, id);
      if (port == null) {
        break missingId;
      }

      id = R.id.textInputLayout3;
      TextInputLayout textInputLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout3 == null) {
        break missingId;
      }

      id = R.id.textInputLayout5;
      TextInputLayout textInputLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout5 == null) {
        break missingId;
      }

      id = R.id.textInputLayout6;
      TextInputLayout textInputLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout6 == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputEditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass, so a wrong root type shows up as
      // ClassCastException and only when every child is present.
      return new DialogSshInfoBinding((ConstraintLayout) rootView, host, port, textInputLayout3,
          textInputLayout5, textInputLayout6, username);
    }
    // The resource name, not the raw integer, goes into the message so that the missing view can
    // be read from the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the TextView that shows the privacy dialog text, inside a LinearLayout
 * root. The inflate overloads create the layout and end in bind, which checks that privacy_content
 * exists before building the holder. Callers put the text into privacyContent and show getRoot().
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

public final class DialogPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView privacyContent;

  private DialogPrivacyBinding(@NonNull LinearLayout rootView, @NonNull TextView privacyContent) {
    this.rootView = rootView;
    this.privacyContent = privacyContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it shape the root's layout params, and the root is
    // returned instead of the parent. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // If privacy_content cannot be found under the root, the break skips the constructor, and id
    // still holds that id for the message below.
    missingId: {
      id = R.id.privacy_content;
      TextView privacyContent = ViewBindings.findChildViewById(rootView, id);
      if (privacyContent == null) {
        break missingId;
      }

      // ClassCastException is raised here instead if the root is some other view type.
      return new DialogPrivacyBinding((LinearLayout) rootView, privacyContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

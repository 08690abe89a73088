/*
 * Gives typed access to the error-state view, a RelativeLayout root with a TextView for the error
 * text. bind takes the root itself as errorView and looks up only the text view, so errorView and
 * getRoot() are the same object. Callers set the message on errorViewTv and toggle the root's
 * visibility.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvavo.anywherecode.R;

public final class ErrorViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout errorView;

  @NonNull
  public final TextView errorViewTv;

  private ErrorViewBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout errorView,
      @NonNull TextView errorViewTv) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.errorViewTv = errorViewTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate against the parent for layout params, but return the root rather than the parent.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorViewBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // The only lookup is error_view_tv, so a missing-view exception from this method always names
    // that id.
    missingId: {
      // The root stands in for errorView with no child search. Because this cast comes first, a
      // root of another type throws ClassCastException before any lookup.
      RelativeLayout errorView = (RelativeLayout) rootView;

      id = R.id.error_view_tv;
      TextView errorViewTv = ViewBindings.findChildViewById(rootView, id);
      if (errorViewTv == null) {
        break missingId;
      }

      // The same RelativeLayout is stored both as the root and as errorView.
      return new ErrorViewBinding((RelativeLayout) rootView, errorView, errorViewTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

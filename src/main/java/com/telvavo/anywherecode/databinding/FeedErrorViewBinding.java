/*
 * Gives typed access to the feed's error-state layout: a LinearLayout root used as errorView, a
 * click_try_again LinearLayout that callers can give a retry click handler, and an ImageView. bind
 * looks up the two children and takes the root itself as errorView. The holder is built only when
 * both children exist.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvavo.anywherecode.R;

public final class FeedErrorViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout clickTryAgain;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final ImageView imageView;

  private FeedErrorViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clickTryAgain, @NonNull LinearLayout errorView,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.clickTryAgain = clickTryAgain;
    this.errorView = errorView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the root, not the parent, is returned. addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.feed_error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedErrorViewBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // click_try_again is searched before the root cast and the image lookup. If it is missing, the
    // NullPointerException is thrown even when the root type is also wrong.
    missingId: {
      id = R.id.click_try_again;
      LinearLayout clickTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (clickTryAgain == null) {
        break missingId;
      }

      // The root itself is used as errorView. Because this cast follows the first lookup, a wrong
      // root type throws ClassCastException only once click_try_again has been found.
      LinearLayout errorView = (LinearLayout) rootView;

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // errorView and the root argument are the same object here.
      return new FeedErrorViewBinding((LinearLayout) rootView, clickTryAgain, errorView,
          imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

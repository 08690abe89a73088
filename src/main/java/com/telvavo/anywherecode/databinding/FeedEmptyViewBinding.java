/*
 * Gives typed access to the feed's empty-state layout, a LinearLayout root with an ImageView. bind
 * treats the root itself as emptyView and looks up only the image. So emptyView and getRoot() are
 * one object, and callers can show or hide either to show or hide the whole state.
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

public final class FeedEmptyViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ImageView imageView;

  private FeedEmptyViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout emptyView,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets fitting layout params; the root is attached below
    // only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.feed_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedEmptyViewBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    // imageView is the only looked-up child, so the message can only name imageView.
    missingId: {
      // The cast is done before the lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than a missing-view error.
      LinearLayout emptyView = (LinearLayout) rootView;

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The same LinearLayout fills both the root field and emptyView.
      return new FeedEmptyViewBinding((LinearLayout) rootView, emptyView, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

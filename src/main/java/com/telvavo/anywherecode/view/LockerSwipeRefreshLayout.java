package com.telvavo.anywherecode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A {@link SwipeRefreshLayout} that ignores touch events while it is refreshing.
 */
public class LockerSwipeRefreshLayout extends SwipeRefreshLayout {
  public LockerSwipeRefreshLayout(Context context) {
    super(context);
  }

  public LockerSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    // Returning true consumes the event, so neither this layout nor its children get touches until
    // refreshing ends.
    if (this.isRefreshing()) return true;// current refreshing ,disable swipe
    return super.dispatchTouchEvent(event);
  }
}

/*
 * Switches a RelativeLayout between its declared children and one status view at a time, purely by
 * toggling visibility. Status layouts come from styled attributes with built-in defaults, are
 * inflated on first use by show(), cached by layout id and added as children; showContent then
 * hides exactly those cached views and shows everything else.
 */
package com.telvavo.anywherecode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvavo.anywherecode.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows either its content (the children declared in the layout) or one of the status views:
 * empty, error or loading. The status layouts come from the attributes emptyView, errorView and
 * loadingView, and are inflated the first time they are shown.
 */
public class MultipleStatusView extends RelativeLayout {
    private final int emptyLayout, errorLayout, loadingLayout;
    /**
     * Keyed by layout resource id, so each layout is inflated once and the same view is reused on
     * later calls.
     */
    private final Map<Integer, View> statusViews = new HashMap<>();

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusView);
        // The second argument is the default used when the attribute is absent from the layout
        // XML.
        emptyLayout = a.getResourceId(R.styleable.MultipleStatusView_emptyView, R.layout.empty_view);
        errorLayout = a.getResourceId(R.styleable.MultipleStatusView_errorView, R.layout.error_view);
        loadingLayout = a.getResourceId(R.styleable.MultipleStatusView_loadingView, R.layout.loading_view);
        // A TypedArray must be recycled once read; all three ids are copied out first.
        a.recycle();
    }

    public void showContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Membership in the cache is what separates status views from content children.
            child.setVisibility(statusViews.containsValue(child) ? GONE : VISIBLE);
        }
    }

    public void showEmpty() {
        show(emptyLayout, null);
    }

    public void showError() {
        show(errorLayout, null);
    }

    /**
     * A custom layout is cached under its own id like the built-in ones, so repeated calls reuse
     * one view.
     */
    public void showError(int layoutId, ViewGroup.LayoutParams params) {
        show(layoutId, params);
    }

    public void showLoading() {
        show(loadingLayout, null);
    }

    private void show(int layoutId, ViewGroup.LayoutParams params) {
        View target = statusViews.get(layoutId);
        if (target == null) {
            // attachToRoot is false so the view gets layout params generated by this parent but is
            // not added twice; addView below adds it.
            target = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            statusViews.put(layoutId, target);
            // Params apply only on first inflation; later calls for the same layout ignore new
            // params.
            addView(target, params != null ? params : target.getLayoutParams());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every other child is hidden, content and other status views alike.
            child.setVisibility(child == target ? VISIBLE : GONE);
        }
    }
}

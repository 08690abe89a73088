/*
 * Binds the listitem_command_ad layout, whose root is a UnifiedNativeAdView from the Google Mobile
 * Ads SDK. It exposes that root both through getRoot and as the adView field, beside title and
 * description TextViews and a MediaView. Both inflate overloads end in bind. bind casts the root
 * before any child lookup, then throws a NullPointerException naming the first absent child id, so
 * a built binding never holds a null view.
 */
package com.telvavo.anywherecode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvavo.anywherecode.R;

public final class ListitemCommandAdBinding implements ViewBinding {
    @NonNull
    private final UnifiedNativeAdView rootView;

    /**
     * The same object as rootView and as the value of getRoot: bind fills both from one cast of
     * the root.
     */
    @NonNull
    public final UnifiedNativeAdView adView;

    @NonNull
    public final TextView description;

    @NonNull
    public final MediaView media;

    @NonNull
    public final TextView title;

    private ListitemCommandAdBinding(@NonNull UnifiedNativeAdView rootView, @NonNull UnifiedNativeAdView adView,
                                     @NonNull TextView description, @NonNull MediaView media,
                                     @NonNull TextView title) {
        this.rootView = rootView;
        this.adView = adView;
        this.description = description;
        this.media = media;
        this.title = title;
    }

    @Override
    @NonNull
    public UnifiedNativeAdView getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemCommandAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemCommandAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // The returned root is always the ad view itself, because the inflater is never allowed to
        // attach. With attachToParent true, parent must be non-null or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.listitem_command_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListitemCommandAdBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) rootView;
        int id;
        // The cast just above this block runs first, so a root of another type throws
        // ClassCastException even when every child exists. After that, lookups run description,
        // media, title. The first null breaks out with id still set; for example, a missing media
        // reports R.id.media, and title is not checked.
        missingId: {
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.media;
            MediaView media = ViewBindings.findChildViewById(rootView, id);
            if (media == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The same root is cast a second time for rootView, so rootView and adView end up as
            // one object.
            return new ListitemCommandAdBinding((UnifiedNativeAdView) rootView, adView, description, media, title);
        }
        // Reached only through a break. The message carries the full resource name of the id that
        // was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

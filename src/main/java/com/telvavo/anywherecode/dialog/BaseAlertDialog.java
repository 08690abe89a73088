/*
 * Builds an androidx AlertDialog from fields that the static factories write directly onto the new
 * fragment. onCreateDialog adds a message, inflated layout, items and buttons only for the values
 * that are set. Buttons are created with null handlers and rebound in the show listener, so
 * bindButton's order (listener call, then dismiss) replaces the builder's click handling. Item
 * taps go straight to onItemSelected.
 */
package com.telvavo.anywherecode.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The app's alert dialog: a title with a message, a layout, or a list of items, and up to three
 * buttons. Clicks go to an {@link OnClickListener}; once shown, an {@link OnDialogShowListener} gets
 * the dialog so it can fill the layout's views. The callbacks run before the dialog is dismissed, so
 * callers still find it by its tag.
 */
public class BaseAlertDialog extends DialogFragment {

    public interface OnClickListener {
        void onPositiveClicked(View v);

        void onNegativeClicked(View v);

        void onNeutralClicked(View v);

        void onItemSelected(int index);
    }

    public interface OnDialogShowListener {
        void onShow(AlertDialog dialog);
    }

    private String title;
    private String message;
    /**
     * 0 means no custom layout.
     */
    private int layoutResId;
    /**
     * A string-array resource id, 0 for none; when set it replaces items at build time.
     */
    private int itemsArrayRes;
    private String[] items;
    private String positive;
    private String negative;
    private String neutral;
    private OnClickListener listener;
    /**
     * The inflated layout, kept so that button clicks can pass it to the listener instead of the
     * button.
     */
    private View contentView;

    public static BaseAlertDialog newInstance(String title, String message, int layoutResId, String positive,
                                              String negative, String neutral, OnClickListener listener) {
        BaseAlertDialog dialog = new BaseAlertDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.layoutResId = layoutResId;
        dialog.positive = positive;
        dialog.negative = negative;
        dialog.neutral = neutral;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * List dialogs get one button, placed in the negative slot, and no message or layout.
     */
    public static BaseAlertDialog newInstance(String title, int itemsArrayRes, String button, OnClickListener listener) {
        BaseAlertDialog dialog = newInstance(title, null, 0, null, button, null, listener);
        dialog.itemsArrayRes = itemsArrayRes;
        return dialog;
    }

    /**
     * Same as above, with the item labels given directly instead of as a resource.
     */
    public static BaseAlertDialog newInstance(String title, String[] items, String button, OnClickListener listener) {
        BaseAlertDialog dialog = newInstance(title, null, 0, null, button, null, listener);
        dialog.items = items;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(title);
        if (message != null) builder.setMessage(message);
        if (layoutResId != 0) {
            contentView = getLayoutInflater().inflate(layoutResId, null);
            builder.setView(contentView);
        }
        // Resolved here rather than in the factory, because getResources needs the fragment to be
        // attached.
        if (itemsArrayRes != 0) items = getResources().getStringArray(itemsArrayRes);
        if (items != null) {
            builder.setItems(items, (d, which) -> {
                if (listener != null) listener.onItemSelected(which);
            });
        }
        // A null handler is passed because the real click handling is set in bindButton once the
        // buttons exist.
        if (positive != null) builder.setPositiveButton(positive, null);
        if (negative != null) builder.setNegativeButton(negative, null);
        if (neutral != null) builder.setNeutralButton(neutral, null);
        AlertDialog dialog = builder.create();
        // The buttons can only be fetched once the dialog is shown, which is why they are bound in
        // the show listener.
        dialog.setOnShowListener(d -> {
            bindButton(dialog, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, DialogInterface.BUTTON_NEUTRAL);
            // The click listener may also implement OnDialogShowListener; there is no separate
            // setter for it.
            if (listener instanceof OnDialogShowListener) {
                ((OnDialogShowListener) listener).onShow(dialog);
            }
        });
        return dialog;
    }

    /** A button click reaches the listener with the content view (or the button), then dismisses. */
    private void bindButton(AlertDialog dialog, int which) {
        View button = dialog.getButton(which);
        // getButton may return null; that slot is then left unbound.
        if (button == null) return;
        button.setOnClickListener(v -> {
            // Example: with a layout, onPositiveClicked receives the inflated layout so the caller
            // can read its inputs; without one, it gets the clicked button.
            View view = contentView != null ? contentView : v;
            if (listener != null) {
                if (which == DialogInterface.BUTTON_POSITIVE) listener.onPositiveClicked(view);
                else if (which == DialogInterface.BUTTON_NEGATIVE) listener.onNegativeClicked(view);
                else listener.onNeutralClicked(view);
            }
            // The state-loss variant avoids an exception if the activity has already saved its
            // state.
            dismissAllowingStateLoss();
        });
    }
}

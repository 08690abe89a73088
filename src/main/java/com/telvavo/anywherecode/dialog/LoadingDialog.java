/*
 * Shows a loading dialog built from the dialog_loading layout, with its behaviour chosen by a bit
 * mask that newInstance stores in the arguments. MODAL stops the dialog from being cancelled by
 * back or by a touch outside, and AUTO_DISMISS closes it after five seconds. Callers can close it
 * early through the static dismiss, which looks the dialog up by TAG_LOADING.
 */
package com.telvavo.anywherecode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.telvavo.anywherecode.R;

public class LoadingDialog extends DialogFragment {
    private final String TAG = this.getClass().getSimpleName();
    public final static String TAG_LOADING = "loading_dialog";
    public final static String TAG_MODE = "mode";

    public final static int MODAL = 1;
    public final static int AUTO_DISMISS = 2;
    private final int AUTO_DISMISS_SECONDS = 5;
    /**
     * Bit mask of MODAL and AUTO_DISMISS; a mode of 0 gives a dialog that can be cancelled and
     * stays open until dismissed.
     */
    private int mode = 0;

    public LoadingDialog() {
    }

    public static LoadingDialog newInstance(Context context, int mode) {
        Bundle args = new Bundle();
        LoadingDialog fragment = new LoadingDialog();
        args.putInt(TAG_MODE, mode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Finds only a dialog that was shown under TAG_LOADING; nothing happens when fm is null or no
     * such fragment exists.
     */
    public static void dismiss(FragmentManager fm) {
        if (fm != null) {
            DialogFragment loadingDialogFragment = (DialogFragment) fm.findFragmentByTag(TAG_LOADING);
            if (loadingDialogFragment != null) {
                loadingDialogFragment.dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        Bundle args = getArguments();
        mode = args.getInt(TAG_MODE);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Widget_Loading_Dialog);
        builder.setView(view);
        final AlertDialog alert = builder.create();
        // Each flag is tested on its own, so mode 3 (1|2) is both modal and auto-dismissed.
        if ((mode & MODAL) == MODAL) {
            setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
        }
        if ((mode & AUTO_DISMISS) == AUTO_DISMISS) {
            // The Handler binds to the looper of the thread running onCreateDialog. The delay is 5
            // * 1000 = 5000 ms, and the runnable closes the AlertDialog directly rather than going
            // through the fragment.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (alert != null) {
                        alert.dismiss();
                    }
                }
            }, AUTO_DISMISS_SECONDS * 1000);
        }

        return alert;
    }
}

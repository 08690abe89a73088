/*
 * Shows a form for one FTP connection entry of a project, used both to create a new entry and to
 * edit an existing one. newInstance stores the project id and entry id in the fragment arguments,
 * and onCreateDialog reads them back, inflates the form and wires the buttons once the dialog is
 * shown. Save and Test both call checkForm first, which reads every field and returns null after a
 * toast on the first failing one. Save writes the entry through FTPStorage and then notifies the
 * hosting activity if it implements BaseAlertDialog.OnClickListener. Test opens and closes an
 * FTPConnect on a background thread.
 */
package com.telvavo.anywherecode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.ftp.FTPConnect;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.storage.FTPStorage;

import java.util.Date;

public class FTPFormDialog extends DialogFragment {
    private final static String TAG = "FTPFormDialog";
    private final static String PARAM_ID = "id";
    private final static String PARAM_PROJECT_ID = "project_id";
    /**
     * Entry id from the arguments: a value above 0 means an existing entry is edited, and anything
     * else means a new one is inserted on save.
     */
    private int id;
    private int project_id;
    private Context context;
    private EditText name, ip, port, username, password, path;


    /**
     * The ids go into the argument Bundle so the fragment manager can restore them when it
     * recreates the dialog through the no-argument constructor; onCreateDialog reads them back
     * from there.
     */
    public static FTPFormDialog newInstance(Context context, int project_id, int id) {
        Bundle args = new Bundle();
        args.putInt(PARAM_ID, id);
        args.putInt(PARAM_PROJECT_ID, project_id);
        FTPFormDialog fragment = new FTPFormDialog(context);
        fragment.setArguments(args);

        return fragment;
    }

    protected FTPFormDialog(Context context) {
        this.context = context;
    }

    /** For the fragment manager, which recreates the dialog with this after the process was killed. */
    public FTPFormDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        Bundle args = getArguments();
        id = args.getInt(PARAM_ID);
        project_id = args.getInt(PARAM_PROJECT_ID);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ftp_form, null);
        ip = view.findViewById(R.id.ip);
        name = view.findViewById(R.id.name);
        port = view.findViewById(R.id.port);
        username = view.findViewById(R.id.username);
        password = view.findViewById(R.id.password);
        path = view.findViewById(R.id.path);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ftp);
        builder.setView(view);
        // The buttons get null listeners here and their real ones in the show listener, because
        // AlertDialog's own button handling closes the dialog on any click, while these handlers
        // keep it open when checkForm fails.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.test, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
                Log.i("test", "positive");
                FTPModel item = checkForm();
                if (item != null) {
                    FTPStorage fts = new FTPStorage(getContext());
                    // Seconds since the epoch, truncated to int.
                    item.datetime = (int) (new Date().getTime() / 1000);
                    item.project_id = project_id;
                    item.id = id;
                    if (id > 0) {
                        fts.updateItem(item);
                    } else {
                        // The value returned by insertItem becomes the item's id, so the activity
                        // notified below receives the entry with its stored id.
                        item.id = (int) fts.insertItem(item);
                    }
                    Toast.makeText(getContext(), R.string.save_ftp_success, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                // Runs whether or not the save happened; the button's tag carries the saved item,
                // or null when the form failed a check.
                if (getActivity() != null && getActivity() instanceof BaseAlertDialog.OnClickListener) {
                    button.setTag(item);
                    ((BaseAlertDialog.OnClickListener) getActivity()).onPositiveClicked(button);
                }
            });

            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(button -> {
                Log.i("test", "neutral");

                FTPModel item = checkForm();
                if (item != null) {
                    // Only host, port and credentials are used for the test. Connecting blocks, so
                    // it runs on its own thread, and the result is told on the UI thread.
                    new Thread(() -> {
                        FTPConnect ftp = new FTPConnect(item.ip, item.port, item.username, item.password);
                        boolean connected = ftp.Connect();
                        if (connected) {
                            ftp.Close();
                        }
                        int msg = connected ? R.string.connect_successful : R.string.connect_failed;
                        button.post(() -> Toast.makeText(button.getContext(), msg, Toast.LENGTH_SHORT).show());
                    }).start();
                }
            });

            // In edit mode the fields are filled only after the buttons are wired; if the stored
            // entry cannot be found, the dialog closes with a toast instead.
            if (id > 0) {
                FTPStorage fts = new FTPStorage(getContext());
                FTPModel item = fts.getItem(id);

                if (item == null) {
                    Toast.makeText(getContext(), R.string.invalid_data, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                name.setText(item.name);
                ip.setText(item.ip);
                port.setText(String.valueOf(item.port));
                username.setText(item.username);
                password.setText(item.password);
                path.setText(item.path);
            }
        });

        return dialog;
    }

    /**
     * Checks run in form order and stop at the first failure, so only one toast appears per click;
     * for example, a blank name together with a blank port reports only the name.
     */
    public FTPModel checkForm() {
        FTPModel item = new FTPModel();
        item.name = name.getText().toString();
        item.ip = ip.getText().toString();
        // An empty port, or one too large for an int, becomes 0, which fails the port check below.
        try {
            item.port = Integer.parseInt(TextUtils.isEmpty(port.getText()) ? "0" : port.getText().toString());
        } catch (NumberFormatException e) {
            item.port = 0;
        }
        item.username = username.getText().toString();
        item.password = password.getText().toString();
        item.path = path.getText().toString();

        // check blank
        if (item.name.isEmpty()) {
            Toast.makeText(getContext(), R.string.required_name, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (item.ip.isEmpty()) {
            Toast.makeText(getContext(), R.string.required_ip, Toast.LENGTH_SHORT).show();
            return null;
        }
        // Example: "21" passes, while "-5" parses to -5 and is rejected here just like an empty
        // field.
        if (item.port <= 0) {
            Toast.makeText(getContext(), R.string.required_port, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (item.username.isEmpty()) {
            Toast.makeText(getContext(), R.string.required_username, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (item.password.isEmpty()) {
            Toast.makeText(getContext(), R.string.required_password, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (item.path.isEmpty()) {
            Toast.makeText(getContext(), R.string.required_path, Toast.LENGTH_SHORT).show();
            return null;
        }
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is done in onResume because the window exists only once the dialog has been
        // created; it stretches the dialog to the full screen width.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

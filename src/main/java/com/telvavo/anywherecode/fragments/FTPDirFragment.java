/*
 * Shows and manages the files of a project's FTP sites inside an Android fragment. On creation it
 * binds NetworkService, and once that connects it registers every site of the project, then lists
 * the default site's directory either from the connection's cache or over a fresh connection.
 * Network work (listing, changing directory, creating, renaming, deleting) runs on plain threads
 * that post Messages to ftpHandle, which updates the adapter, the path label and toasts on the UI
 * thread. Dialog callbacks are routed by checking which tagged BaseAlertDialog sits in the
 * FragmentManager, and curModel carries the entry chosen from an item menu into those callbacks.
 */
package com.telvavo.anywherecode.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.adapter.RemoteFileManagerAdapter;
import com.telvavo.anywherecode.core.TransferTask;
import com.telvavo.anywherecode.core.ftp.FTPConnect;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.model.RemoteFileModel;
import com.telvavo.anywherecode.core.sorting.BaseSorting;
import com.telvavo.anywherecode.core.sorting.RemoteFileSorting;
import com.telvavo.anywherecode.core.sorting.RemoteFileSortingComparator;
import com.telvavo.anywherecode.core.utils.DateUtils;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.service.NetworkService;
import com.telvavo.anywherecode.tools.FileInfo;
import com.telvavo.anywherecode.view.MultipleStatusView;

import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the file list's click listener and as the listener for every BaseAlertDialog it opens,
 * so one set of callbacks serves all dialogs and tells them apart by fragment tag.
 */
public class FTPDirFragment extends Fragment implements RemoteFileManagerAdapter.OnItemClickListener, BaseAlertDialog.OnClickListener, BaseAlertDialog.OnDialogShowListener {
    /**
     * Fragment tags for the dialogs; onPositiveClicked, onShow and onItemSelected find the open
     * dialog by looking these tags up, so each dialog kind needs its own distinct tag.
     */
    public static final String TAG_NEW_DIR = "ftp_new_dir_dialog";
    public static final String TAG_NEW_FILE = "ftp_new_file_dialog";
    public static final String TAG_SRC = "src";
    public static final String TAG_DST = "dst";
    public static final String TAG_DELETE = "ftp_delete_dialog";
    public static final String TAG_RENAME = "ftp_rename_dialog";
    public static final String TAG_DOWNLOAD_ALL = "ftp_download_all_dialog";
    public static final String TAG_SWITCH_FTP = "switch_ftp_dialog";
    private static final String PARAM_PROJECT = "project";
    private static final String TAG_DIR = "dir";
    private static final String TAG_FTP_INFO = "ftp_dialog";
    private static final String TAG_SORTING = "ftp_sorting_dialog";
    private final static String TAG_NAME = "name";
    private static final String TAG_DIR_DETAIL = "ftp_dir_detail_dialog";
    private final static String TAG_TYPE = "type";
    private static final String TAG = "FTPDirFragment";
    // handle message
    private final static int MSG_REFRESH = 10001;
    private final static int MSG_REFRESH_ERROR = 10002;
    private final static int MSG_FILE_EXISTS = 10003;
    private final static int MSG_CREATE_FILE_SUCCESS = 10004;
    private final static int MSG_DIR_EXISTS = 10005;
    private final static int MSG_DIR_LIST_ERROR = 10006;
    private final static int MSG_CONNECT_ERROR = 10007;
    // ui
    private String sorting_name = "name";
    private boolean sorting_direction = true;
    private MultipleStatusView multipleStatusView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RemoteFileManagerAdapter adapter;
    private PopupMenu popupMenu;
    private ProjectModel data;
    private TextView titleTextView, dirTextView;
    private ImageView moreImageView;
    private ProjectActivity activity;
    private NetworkService service;
    private LinearLayout mTryAgainView;
    /**
     * Receives results from worker threads and applies them on the main thread. Set to null in
     * onDestroy; every worker checks for null before sending, so results arriving after the
     * fragment is destroyed are dropped.
     */
    private Handler ftpHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each worker stamps arg1 with the site ID that was default when it sent. After the
            // user switches site the default ID changes, so late results from the old site fail
            // this check and are discarded instead of overwriting the new listing.
            if (service == null || msg.arg1 != service.getDefaultID()) return;
            // Any accepted message ends the refresh spinner, whether it reports success or
            // failure.
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            if (adapter == null) return;
            AlertDialog dialog;
            // This local Bundle hides the ProjectModel field of the same name, so within
            // handleMessage data always refers to a message's extra bundle.
            Bundle data;
            // FTPConnect's MSG_ codes (0 to 9) share this switch with the MSG_ constants here. New
            // codes must not reuse any of them.
            switch (msg.what) {
                case FTPConnect.MSG_CMD_ERROR:
                case MSG_FILE_EXISTS:
                    Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case FTPConnect.MSG_CONNECT_CODE:
                    Toast.makeText(getContext(), R.string.connect_successful, Toast.LENGTH_SHORT).show();
                    break;

                // A successful directory change replaces the whole list and shows the path the
                // server reports, e.g. "/www" is shown as "/www/".
                case FTPConnect.MSG_CHDIR_CODE:
                    multipleStatusView.showContent();
                    ArrayList<RemoteFileModel> list = (ArrayList<RemoteFileModel>) msg.obj;
                    adapter.Update(list);
                    data = msg.getData();
                    String dir = data.getString("dir");
                    Log.i("test", "dir:" + dir);
                    if (dir != null) {
                        if (!dir.endsWith("/")) {
                            dir += "/";
                        }
                        dirTextView.setText(dir);
                    }
                    break;

                case MSG_REFRESH:
                    adapter.Update((ArrayList<RemoteFileModel>) msg.obj);
                    break;

                case FTPConnect.MSG_DELETE_FILE:
                    adapter.deleteItem((RemoteFileModel) msg.obj);
                    break;

                // Rename success: the adapter entry is removed, curModel is given the new name and
                // path, then added again. This depends on curModel still being the entry the
                // rename dialog was opened for.
                case FTPConnect.MSG_RENAME_CODE:
                    dialog = (AlertDialog) msg.obj;
                    String name = msg.getData().getString("name");
                    dialog.dismiss();
                    adapter.deleteItem(curModel);
                    curModel.name = name;
                    curModel.path = msg.getData().getString("path");
                    adapter.AddItem(curModel);
                    break;

                case FTPConnect.MSG_CLOSE_CODE:
                    Toast.makeText(getContext(), R.string.disconnect_successful, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_REFRESH_ERROR:
                    Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                // Builds a placeholder entry with size 0 from the bundle; type 1 marks a new
                // directory and 0 a new file, matching what OnPositiceCreateFile puts in.
                case MSG_CREATE_FILE_SUCCESS:
                    dialog = (AlertDialog) msg.obj;
                    data = msg.getData();
                    String filename = data.getString(TAG_NAME);
                    if (dialog != null)
                        dialog.dismiss();
                    if (adapter != null) {
                        RemoteFileModel model = new RemoteFileModel();
                        model.name = filename;
                        model.size = 0;
                        model.type = data.getInt(TAG_TYPE, 0);
                        model.path = data.getString("path");
                        adapter.AddItem(model);
                    }
                    Toast.makeText(getContext(), R.string.ftp_create_file_successful, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_DIR_LIST_ERROR:
                    adapter.Clear();
                    Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                // A failed connection clears the list and switches to the error view, whose
                // try-again button retries the connection.
                case MSG_CONNECT_ERROR:
                    adapter.Clear();
                    showError();
                    Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Entry picked in the last item popup menu; written on the UI thread and read by the delete,
     * rename and info paths, including their worker threads.
     */
    private RemoteFileModel curModel;
    /**
     * Binding is asynchronous, so service stays null until this runs; methods that need it return
     * early or do nothing until then.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers each of the project's sites with the service, then loads the listing of
            // whichever site the service reports as default.
            FTPDirFragment.this.service = ((NetworkService.NetworkBinder) service).getService();
            int total_site = data.ftps.size();
            if (FTPDirFragment.this.service != null) {
                Log.i("test", "service is not null");
                for (int i = 0; i < total_site; i++) {
                    FTPModel ftp = data.ftps.get(i);
                    FTPDirFragment.this.service.addFtp(ftp);
                }
                int id = FTPDirFragment.this.service.getDefaultID();
                if (total_site > 0) {
                    if (id == 0) {
                        FTPDirFragment.this.service.setDefaultID(id);
                    }
                    FTPConnect connect = FTPDirFragment.this.service.getDefaultFTP();
                    Log.i("test", "conn is " + (connect == null ? "null" : "ok"));
                    if (connect != null) {
                        FTPDirFragment.this.initFTPDirList(connect);
                    }
                }
            } else {
                Log.i("test", "service is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public FTPDirFragment() {
    }

    /**
     * Stores the project as a parcelable argument so onCreate can read it back, including after
     * the fragment is recreated.
     */
    public static FTPDirFragment newInstance(ProjectModel data) {
        FTPDirFragment fragment = new FTPDirFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_PROJECT, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = getArguments().getParcelable(PARAM_PROJECT);
        }
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is undone in
        // onDestroy.
        Intent intent = new Intent(getContext(), NetworkService.class);
        getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ftp_dir, container, false);
        multipleStatusView = view.findViewById(R.id.multiple_status_view);
        // The loading view stays until the first directory result or connection error arrives
        // through the handler.
        showLoading();
        recyclerView = view.findViewById(R.id.file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        titleTextView = view.findViewById(R.id.ftp_title);
        dirTextView = view.findViewById(R.id.title_cur_folder_path);
        moreImageView = view.findViewById(R.id.more_menu);
        adapter = new RemoteFileManagerAdapter(getContext(), new ArrayList<RemoteFileModel>(), this);
        recyclerView.setAdapter(adapter);
        // A pull to refresh reloads the current remote directory on a new thread, because
        // refreshLists does network I/O and must not run on the main thread.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            new Thread(() -> {
                refreshLists();
            }).start();
        });
        // Tapping the path label opens a read-only dialog with the full path, for paths too long
        // to read in the label.
        dirTextView.setOnClickListener(v -> BaseAlertDialog.newInstance(getString(R.string.ftp_dir), dirTextView.getText().toString(), 0,
                        getString(R.string.ok), null, null, null)
                        .show(getFragmentManager(), TAG_DIR_DETAIL));
        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Menu actions are refused while a refresh is in progress, to keep new operations
                // from overlapping the running one.
                if (swipeRefreshLayout.isRefreshing()) {
                    Toast.makeText(getContext(), R.string.wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                popupMenu = new PopupMenu(getContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.ftp_manager_more, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();
                    if (id == R.id.new_file) {
                        BaseAlertDialog.newInstance(getString(R.string.new_file), null, R.layout.dialog_new_file,
                                        getString(R.string.ok), getResources().getString(R.string.cancel), null, FTPDirFragment.this)
                                .show(getFragmentManager(), TAG_NEW_FILE);
                    } else if (id == R.id.new_dir) {
                        BaseAlertDialog.newInstance(getString(R.string.new_dir), null, R.layout.dialog_new_file,
                                        getString(R.string.ok), getResources().getString(R.string.cancel), null, FTPDirFragment.this)
                                .show(getFragmentManager(), TAG_NEW_DIR);
                    } else if (id == R.id.sorting) {
                        BaseAlertDialog.newInstance(getResources().getString(R.string.sorting), null, R.layout.dialog_file_sorting,
                                        getResources().getString(R.string.ok), getResources().getString(R.string.cancel), null, FTPDirFragment.this)
                                .show(getFragmentManager(), TAG_SORTING);
                    } else if (id == R.id.download_all) {
                        BaseAlertDialog.newInstance(getResources().getString(R.string.confirm), getString(R.string.confirm_download_all), 0,
                                        getResources().getString(R.string.ok), getResources().getString(R.string.cancel), null, FTPDirFragment.this)
                                .show(getFragmentManager(), TAG_DOWNLOAD_ALL);
                    }
                    return true;
                });
                popupMenu.show();
            }
        });

        // The site switcher opens only when the project has more than one site; the dialog's
        // choice arrives in onItemSelected as a list index.
        titleTextView.setOnClickListener(v -> {
            int total_ftp = data.ftps.size();
            if (total_ftp > 1) {
                String[] arr = new String[total_ftp];
                for (int i = 0; i < total_ftp; i++) {
                    arr[i] = data.ftps.get(i).name;
                }
                BaseAlertDialog.newInstance(getString(R.string.switch_ftp), arr,
                                getString(R.string.ok), FTPDirFragment.this)
                        .show(getFragmentManager(), TAG_SWITCH_FTP);
            }
        });
        // An ID of 0 is treated as no default chosen; since the service is usually not yet bound
        // here, the title normally falls back to the first site's name.
        int defualt_id = 0;
        if (service != null) {
            defualt_id = service.getDefaultID();
        }

        int total_ftp = data.ftps.size();
        if (total_ftp > 0) {
            if (defualt_id != 0) {
                // Finds the site whose id matches the default ID; if none matches the title keeps
                // its layout text.
                for (int i = 0; i < total_ftp; i++) {
                    if (data.ftps.get(i).id == defualt_id) {
                        titleTextView.setText(data.ftps.get(i).name);
                        break;
                    }
                }
            } else {
                titleTextView.setText(data.ftps.get(0).name);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the service first, then nulls the handler so pending worker threads drop their
        // results instead of touching a dead view.
        getContext().unbindService(conn);
        ftpHandle = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ProjectActivity, otherwise this cast throws when the fragment is
        // attached.
        activity = (ProjectActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any open popup so it does not outlive the paused screen.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    private void showLoading() {
        if (multipleStatusView == null) return;
        multipleStatusView.showLoading();
        ImageView loadingImg = multipleStatusView.findViewById(R.id.loading);
        if (loadingImg != null) {
            // The loading image's background must be an AnimationDrawable; its frames only run
            // after start is called.
            AnimationDrawable background = (AnimationDrawable) loadingImg.getBackground();
            background.start();
        }
    }

    private void showError() {
        if (multipleStatusView == null) return;
        multipleStatusView.showError();
        // The try-again listener is installed once and kept by caching the view, so repeated
        // errors do not add listeners again.
        if (mTryAgainView == null) {
            mTryAgainView = multipleStatusView.findViewById(R.id.click_try_again);
            if (mTryAgainView != null) {
                mTryAgainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // A retry reconnects the current default site and reloads its listing
                        // through initFTPDirList.
                        FTPConnect connect = service.getDefaultFTP();
                        if (connect != null) {
                            initFTPDirList(connect);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void OnClick(RemoteFileModel model) {
        // Only type 1 entries are directories; tapping a file does nothing. The directory change
        // runs on a new thread with the spinner on, and the handler stops it.
        if (model.type == 1) {
            swipeRefreshLayout.setRefreshing(true);
            new Thread(() -> {
                ChDir(model.path);
            }).start();
        }
    }

    @Override
    public void OnMoreClick(View v, RemoteFileModel model) {
        popupMenu = new PopupMenu(getContext(), v);
        // Type 0 entries get the file menu, all others the directory menu.
        popupMenu.getMenuInflater().inflate(model.type == 0 ? R.menu.ftp_file_more : R.menu.ftp_dir_more,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.edit) {
            } else if (id == R.id.delete) {
                // curModel is saved before the dialog opens because the dialog callbacks receive
                // only a view, not the entry.
                curModel = model;
                String message = String.format(getString(model.type == 0 ? R.string.confirm_delete_file : R.string.confirm_delete_dir), model.name);
                BaseAlertDialog
                        .newInstance(getString(R.string.delete), message, 0,
                                getString(R.string.ok), getString(R.string.cancel), null, FTPDirFragment.this)
                        .show(getFragmentManager(), TAG_DELETE);
            } else if (id == R.id.rename) {
                curModel = model;
                BaseAlertDialog
                        .newInstance(getString(R.string.rename), null, R.layout.dialog_new_file,
                                getString(R.string.ok), getString(R.string.cancel), null, FTPDirFragment.this)
                        .show(getFragmentManager(), TAG_RENAME);
            } else if (id == R.id.info) {
                curModel = model;
                BaseAlertDialog.newInstance(getString(R.string.info), null, R.layout.dialog_ftp_file_info,
                        getString(R.string.ok), null, null, this).show(getFragmentManager(), TAG_FTP_INFO);
            } else if (id == R.id.download) {
                // A single-entry download is queued at once on the service, with no confirmation
                // dialog.
                downloadFile(service.getDefaultFTP(), model, null);
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Opens the default site's connection on a background thread; returns quietly while the
     * service is unbound or there is no default site.
     */
    public void Connect() {
        if (service == null) {
            return;
        }
        FTPConnect connect = service.getDefaultFTP();
        if (connect == null) {
            return;
        }
        new Thread(() -> {
            connect.Connect();
            connect.GetCode();
        }).start();
    }

    public void Disconnect() {
        if (service == null) {
            return;
        }
        FTPConnect connect = service.getDefaultFTP();
        if (connect == null) {
            return;
        }
        if (!connect.IsConnect()) {
            return;
        }
        // After Close, a MSG_CLOSE_CODE message tagged with the current default ID lets the
        // handler show the disconnect toast.
        new Thread(() -> {
            int code;
            connect.Close();
            code = connect.GetErrorCode();
            if (ftpHandle == null) return;
            Message message = new Message();
            message.arg1 = service.getDefaultID();
            if (code == 2 || code == 28) {
                message.what = FTPConnect.MSG_CLOSE_CODE;
            } else if (connect.GetCode() == FTPReply.SERVICE_CLOSING_CONTROL_CONNECTION) {
                message.what = FTPConnect.MSG_CLOSE_CODE;
            } else {
                message.what = FTPConnect.MSG_CLOSE_CODE;
            }
            ftpHandle.sendMessage(message);
        }).start();
    }

    /**
     * Runs on a worker thread and blocks on the network. Directories are emptied depth-first: each
     * child except "." and ".." is deleted by a recursive call before the directory itself is
     * removed. For example deleting /www/a holding b.txt and c/ removes b.txt, then c's contents
     * and c, then a.
     */
    public boolean deleteFile(RemoteFileModel model) {
        if (service == null) {
            return false;
        }
        FTPConnect connect = service.getDefaultFTP();
        if (connect == null) return false;
        if (model.type == 1) {
            ArrayList<RemoteFileModel> flist = connect.GetDirList(model.path, false);
            int count = flist.size();
            for (int i = 0; i < count; i++) {
                RemoteFileModel f = flist.get(i);
                if (f.name.equals(".") || f.name.equals("..")) {
                    continue;
                }
                deleteFile(f);
            }
            // Moves to the parent before removing the directory; any non-zero result aborts and
            // reports failure, leaving the emptied directory in place.
            int ret = connect.ChDir("..");
            if (ret != 0)
                return false;
            return connect.DeleteDir(model.path);
        } else {
            // Files are removed by their name alone, not by their full path.
            return connect.DeleteFile(model.name);
        }
    }

    /**
     * Must run off the main thread. It lists the connection's current directory again and sends
     * MSG_REFRESH, or MSG_REFRESH_ERROR with text from GetFTPFailedMsg when the listing comes back
     * empty.
     */
    public void refreshLists() {
        Message message = new Message();
        if (service == null) {
            // messages are ignored by the handler while no service is bound
            return;
        }
        FTPConnect connect = service.getDefaultFTP();
        if (connect == null) {
            if (ftpHandle == null) return;
            message.arg1 = service.getDefaultID();
            message.what = MSG_REFRESH_ERROR;
            message.obj = getString(R.string.refresh_failed);
            ftpHandle.sendMessage(message);
            return;
        }
        ArrayList<RemoteFileModel> list = connect.GetDirList(connect.GetCurDir(), true);
        if (ftpHandle == null) return;
        message.arg1 = service.getDefaultID();
        // An empty listing is handled as a failure, so the adapter keeps its old entries and only
        // an error toast appears.
        if (list.size() > 0) {
            message.what = MSG_REFRESH;
            message.obj = list;
            Bundle data = new Bundle();
            data.putString("dir", connect.GetCurDir());
            message.setData(data);
        } else {
            message.what = MSG_REFRESH_ERROR;
            message.obj = GetFTPFailedMsg(connect);
        }
        ftpHandle.sendMessage(message);
    }

    /**
     * Runs on a worker thread. On success it sends MSG_CHDIR_CODE, which also updates the shown
     * path. On failure it toasts the server's result text.
     */
    public void ChDir(String dir) {
        if (service == null) return;
        FTPConnect connect = service.getDefaultFTP();
        if (connect == null) return;
        ArrayList<RemoteFileModel> list = connect.GetDirList(dir, true);
        if (ftpHandle == null) return;
        Message message = new Message();
        message.arg1 = service.getDefaultID();
        if (list.size() > 0) {
            message.what = FTPConnect.MSG_CHDIR_CODE;
            message.obj = list;
            Bundle data = new Bundle();
            data.putString("dir", connect.GetCurDir());
            message.setData(data);
        } else {
            message.what = FTPConnect.MSG_CMD_ERROR;
            message.obj = connect.result;
        }
        ftpHandle.sendMessage(message);
    }

    /**
     * Maps each remote entry to a local path under the project directory by stripping the site's
     * default_dir prefix. Example: data.path "/sdcard/proj" and default_dir "/www" give src
     * "/sdcard/proj/" and len 5, so remote "/www/a/b.txt" becomes "/sdcard/proj/a/b.txt". Entries
     * outside default_dir have no local place and are skipped.
     */
    public boolean downloadFile(FTPConnect ftp, ArrayList<RemoteFileModel> files, String tag) {
        // Both roots get a trailing slash so that substring(len) yields a path relative to
        // default_dir with no leading slash.
        String src = data.path;
        if (!src.endsWith("/")) {
            src += "/";
        }
        String default_dir = ftp.default_dir;
        if (!default_dir.endsWith("/")) {
            default_dir += "/";
        }
        int len = default_dir.length();
        ArrayList<TransferTask> list = new ArrayList<>();
        int size = files.size();
        int site = service.getDefaultID();
        for (int i = 0; i < size; i++) {
            RemoteFileModel model = files.get(i);
            if (model.name.equals(".") || model.name.equals("..")) continue;
            String path = model.path;
            // Skips entries outside default_dir and any mapped path that leaves the project
            // directory after canonical resolution.
            if (!path.startsWith(default_dir)) continue;
            String local = src + path.substring(len);
            if (!isInsideDir(src, local)) continue;
            TransferTask task = new TransferTask();
            // Each task takes the next value of the shared counter FTPConnect.uuid as its
            // identifier.
            task.uuid = FTPConnect.uuid++;
            task.local = local;
            task.remote = path;
            // Direction 1 marks a transfer from remote to local, consistent with the remote and
            // local fields filled here.
            task.direction = 1;
            task.type = model.type;
            task.siteid = site;
            task.status = 1;
            list.add(task);
        }
        // The whole batch is handed to the service in one call, even when every entry was skipped
        // and the list is empty.
        service.AddTasks(list);
        return true;
    }

    /**
     * Single-entry form of the batch download, using the same path mapping and containment check.
     * Returns false when the entry is outside default_dir or the mapped path leaves the project
     * directory, and the task is then never queued.
     */
    public boolean downloadFile(FTPConnect ftp, RemoteFileModel model, String tag) {
        String src = data.path;
        if (!src.endsWith("/")) {
            src += "/";
        }
        String default_dir = ftp.default_dir;
        if (!default_dir.endsWith("/")) {
            default_dir += "/";
        }
        int len = default_dir.length();
        String path = model.path;
        if (!path.startsWith(default_dir)) {
            return false;
        }
        String local = src + path.substring(len);
        if (!isInsideDir(src, local)) {
            return false;
        }
        TransferTask task = new TransferTask();
        task.uuid = FTPConnect.uuid++;
        task.local = local;
        task.remote = path;
        task.direction = 1;
        task.type = model.type;
        task.siteid = service.getDefaultID();
        service.AddTask(task);
        return true;
    }

    /**
     * Resolves both paths canonically, so "..", "." and symbolic links are resolved before
     * comparing. Example: base "/sdcard/proj/" and local "/sdcard/proj/../other/x" resolve to
     * "/sdcard/proj" and "/sdcard/other/x", and the result is false. The added separator keeps
     * "/sdcard/proj2/x" from matching base "/sdcard/proj". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String base, String local) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String localPath = new File(local).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return localPath.equals(basePath) || localPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called on the main thread. A non-empty cached listing is posted at once without network
     * access; otherwise a new thread connects and lists the site's default_dir, and the result
     * comes back through the handler.
     */
    private void initFTPDirList(FTPConnect connect) {
        ArrayList<RemoteFileModel> list = connect.GetCacheDirList();
        if (list != null) {
            Log.i("test", "dirlist:" + list.toString());
        }
        if (list == null || list.size() == 0) {
            new Thread(() -> {
                // A failed connect sends MSG_CONNECT_ERROR, which shows the error view with its
                // retry button; a successful connect that yields an empty listing only toasts the
                // connection's result text.
                if (connect.Connect()) {
                    ArrayList<RemoteFileModel> dirList = connect.GetDirList(connect.default_dir, true);
                    if (ftpHandle == null) return;
                    Message message = ftpHandle.obtainMessage();
                    message.arg1 = service.getDefaultID();
                    if (dirList.size() > 0) {
                        message.what = FTPConnect.MSG_CHDIR_CODE;
                        message.obj = dirList;
                        Bundle data = new Bundle();
                        data.putString("dir", connect.GetCurDir());
                        message.setData(data);
                    } else {
                        message.what = FTPConnect.MSG_CMD_ERROR;
                        message.obj = connect.result;
                    }
                    ftpHandle.sendMessage(message);
                } else {
                    if (ftpHandle == null) return;
                    Message msg = ftpHandle.obtainMessage();
                    msg.what = MSG_CONNECT_ERROR;
                    msg.obj = getContext().getResources().getString(R.string.connect_failed);
                    msg.arg1 = service.getDefaultID();
                    ftpHandle.sendMessage(msg);
                }
            }).start();
        } else {
            if (ftpHandle == null) return;
            Message message = new Message();
            message.arg1 = service.getDefaultID();
            message.what = FTPConnect.MSG_CHDIR_CODE;
            message.obj = list;
            Bundle data = new Bundle();
            data.putString("dir", connect.GetCurDir());
            message.setData(data);
            ftpHandle.sendMessage(message);
        }
    }

    @Override
    public void onNegativeClicked(View view) {

    }

    @Override
    public void onPositiveClicked(View view) {
        // Only one of these dialogs is expected to be open, so the first tag found in the
        // FragmentManager decides which action the OK button performs.
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        if (fm.findFragmentByTag(TAG_SORTING) != null) {
            Spinner sortSpinner = view.findViewById(R.id.dialog_sort_by);
            String selectedItem = (String) sortSpinner.getSelectedItem();
            RadioButton ascendingRadioButton = view.findViewById(R.id.dialog_sort_by_ascending);
            // The column is chosen by comparing the spinner's text with the localized labels;
            // anything that matches neither size nor datetime sorts by name.
            BaseSorting.Direction direction = ascendingRadioButton.isChecked() ? BaseSorting.Direction.ASC : BaseSorting.Direction.DESC;
            RemoteFileSorting.SortingColumns columnName = RemoteFileSorting.SortingColumns.name;
            if (selectedItem.equals(getString(R.string.by_size))) {
                columnName = RemoteFileSorting.SortingColumns.size;
            } else if (selectedItem.equals(getString(R.string.by_datetime))) {
                columnName = RemoteFileSorting.SortingColumns.datetime;
            }
            adapter.setSorting(new RemoteFileSortingComparator(new RemoteFileSorting(columnName, direction)));
        } else if (fm.findFragmentByTag(TAG_DELETE) != null) {
            // Deletion runs on a new thread because deleteFile blocks on the network. On success
            // the handler removes curModel from the list; on failure it toasts the entry name
            // followed by the failure text.
            new Thread(() -> {
                boolean result = deleteFile(curModel);
                if (ftpHandle == null) return;
                Message message = new Message();
                message.arg1 = service.getDefaultID();
                if (result) {
                    message.what = FTPConnect.MSG_DELETE_FILE;
                    message.obj = curModel;
                } else {
                    message.what = FTPConnect.MSG_CMD_ERROR;
                    message.obj = curModel.name + getString(R.string.delete_failed);
                }
                if (ftpHandle == null) return;
                ftpHandle.sendMessage(message);
            }).start();
        } else if (fm.findFragmentByTag(TAG_DOWNLOAD_ALL) != null) {
            // Download all queues every entry currently held by the adapter, filtered by the same
            // default_dir and project checks.
            downloadFile(service.getDefaultFTP(), adapter.getData(), null);
        } else if (fm.findFragmentByTag(TAG_SWITCH_FTP) != null) {

        }

    }

    @Override
    public void onNeutralClicked(View view) {

    }

    @Override
    public void onItemSelected(int which) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        if (fm.findFragmentByTag(TAG_SWITCH_FTP) != null) {
            // which is an index into data.ftps, matching the order of the names passed to the
            // switch dialog.
            int total_ftp = data.ftps.size();
            for (int i = 0; i < total_ftp; i++) {
                if (which == i) {
                    FTPModel ftp = data.ftps.get(i);
                    // Changing the default ID first makes the handler ignore any result still on
                    // its way from the previous site.
                    service.setDefaultID(ftp.id);
                    titleTextView.setText(ftp.name);
                    dirTextView.setText("");
                    //now we connect ftp
                    FTPConnect connect = service.getDefaultFTP();
                    Log.i("test", "conn ip:" + connect);
                    if (connect != null) {
                        // The loading view appears only when the site has no open connection,
                        // since a connected site can answer from its cache.
                        if (!connect.isConnect()) {
                            showLoading();
                        }
                        initFTPDirList(connect);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onShow(AlertDialog dialog) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        if (fm.findFragmentByTag(TAG_SORTING) != null) {
            // Sort by
            Spinner sortSpinner = dialog.findViewById(R.id.dialog_sort_by);
            // The spinner is filled here because the dialog's views exist only once it is shown.
            // Selection 1 and 2 must match the positions of the size and datetime entries in
            // R.array.sort_by; otherwise the index stays 0, the name option.
            String[] sortOptions = getResources().getStringArray(R.array.sort_by);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, sortOptions);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortSpinner.setAdapter(arrayAdapter);
            // Make sure to load the currently selected option
            RemoteFileSorting sorting = adapter.getSorting();
            if (sorting != null) {
                RemoteFileSorting.SortingColumns value = RemoteFileSorting.SortingColumns.fromValue(sorting.getColumnName());
                if (value == RemoteFileSorting.SortingColumns.size) {
                    sortSpinner.setSelection(1);
                } else if (value == RemoteFileSorting.SortingColumns.datetime) {
                    sortSpinner.setSelection(2);
                }
                if (sorting.getDirection() == BaseSorting.Direction.DESC) {
                    RadioButton descendingRadioButton = dialog.findViewById(R.id.dialog_sort_by_descending);
                    descendingRadioButton.setChecked(true);
                }
            }
        } else if (fm.findFragmentByTag(TAG_NEW_FILE) != null) {
            // New file and new directory share one layout; the flag makes the positive button
            // create a directory or an empty file.
            OnPositiceCreateFile(dialog, false);
        } else if (fm.findFragmentByTag(TAG_NEW_DIR) != null) {
            OnPositiceCreateFile(dialog, true);
        } else if (fm.findFragmentByTag(TAG_FTP_INFO) != null) {
            TextView name = dialog.findViewById(R.id.name);
            TextView permission = dialog.findViewById(R.id.permission);
            TextView size = dialog.findViewById(R.id.size);
            TextView datetime = dialog.findViewById(R.id.modifydatetime);
            name.setText(String.format(getString(R.string.name_format), curModel.name));
            permission.setText(String.format(getString(R.string.permission_format), curModel.permission));
            size.setText(String.format(getString(R.string.size_format), Formatter.formatFileSize(getContext(), curModel.size)));
            // The info dialog reads name, permission, size and time from curModel, which
            // OnMoreClick set before opening it.
            datetime.setText(String.format(getString(R.string.modifydatetime_format), DateUtils.formatV1("yyyy-MM-dd HH:mm", curModel.datetime)));
        } else if (fm.findFragmentByTag(TAG_RENAME) != null) {
            EditText fileName = dialog.findViewById(R.id.file_name);
            fileName.setText(curModel.name);
            // Replacing the positive button's listener keeps the dialog open when validation
            // fails. An unchanged name just closes it, an empty name only toasts, and the dialog
            // closes on success only when the handler receives MSG_RENAME_CODE.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                String newName = fileName.getText().toString();
                if (!curModel.name.equals(newName)) {
                    if (newName.equals("")) {
                        Toast.makeText(getContext(), R.string.required_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (service == null) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.invalid_service, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    FTPConnect defaultFTP = service.getDefaultFTP();
                    if (defaultFTP == null) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.invalid_ftp, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new Thread(() -> {
                        Message message = ftpHandle.obtainMessage();
                        message.arg1 = service.getDefaultID();
                        String remote = curModel.path;
                        // The destination is built by FileInfo from the remote path and the new
                        // name, and is sent on to the handler as the entry's new path.
                        FileInfo info = new FileInfo(remote);
                        info.setFilename(newName);
                        String dst = info.path();
                        Log.i("test", "dst" + dst);
                        boolean result = defaultFTP.Rename(remote, dst);
                        if (ftpHandle == null) return;
                        if (result) {
                            message.what = FTPConnect.MSG_RENAME_CODE;
                            message.obj = dialog;
                            Bundle data = new Bundle();
                            data.putString("name", newName);
                            data.putString("path", dst);
                            message.setData(data);
                        } else {
                            message.what = FTPConnect.MSG_CMD_ERROR;
                            message.obj = getString(R.string.rename_failed);
                        }
                        ftpHandle.sendMessage(message);
                    }).start();
                    return;
                }
                dialog.dismiss();
            });
        } else if (fm.findFragmentByTag(TAG_DOWNLOAD_ALL) != null) {

        }
    }

    /**
     * Installs the positive button listener for the create dialogs. It validates the name, needs a
     * bound service and a default site, then does the remote work on a new thread; the dialog is
     * dismissed by the handler only on success.
     */
    private void OnPositiceCreateFile(final AlertDialog dialog, final boolean isdir) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            EditText nameEditText = dialog.findViewById(R.id.file_name);
            String name = nameEditText.getText().toString();
            if (name.isEmpty()) {
                Toast.makeText(getContext(), R.string.required_name, Toast.LENGTH_SHORT).show();
                return;
            }
            if (service == null) {
                dialog.dismiss();
                Toast.makeText(getContext(), R.string.invalid_service, Toast.LENGTH_SHORT).show();
                return;
            }
            FTPConnect defaultFTP = service.getDefaultFTP();
            if (defaultFTP == null) {
                dialog.dismiss();
                Toast.makeText(getContext(), R.string.invalid_ftp, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isdir) {
                swipeRefreshLayout.setRefreshing(true);
                new Thread(() -> {
                    // New entries go under the connection's cur_dir, e.g. cur_dir "/www" and name
                    // "a" give "/www/a".
                    String path = defaultFTP.cur_dir + "/" + name;
                    boolean result = defaultFTP.MkDir(path);
                    if (ftpHandle == null) return;
                    Message message = new Message();
                    message.arg1 = service.getDefaultID();
                    if (result) {
                        message.obj = dialog;
                        message.what = MSG_CREATE_FILE_SUCCESS;
                        Bundle data = new Bundle();
                        data.putString(TAG_NAME, name);
                        data.putString("path", path);
                        data.putInt(TAG_TYPE, 1);
                        message.setData(data);
                    } else {
                        int code = defaultFTP.GetCode();
                        // A 550 (FILE_UNAVAILABLE) reply is reported as an existing directory; any
                        // other failure gets the generic request-failed text.
                        if (code == FTPReply.FILE_UNAVAILABLE) {
                            message.obj = getString(R.string.dir_exist);
                            message.what = FTPConnect.MSG_CMD_ERROR;
                        } else {
                            message.obj = getString(R.string.ftp_request_failed);
                            message.what = FTPConnect.MSG_CMD_ERROR;
                        }
                    }
                    ftpHandle.sendMessage(message);
                }).start();
                return;
            }
            try {
                // A new file is created by uploading an empty local file from the temp directory;
                // any earlier copy with that name is deleted first so createNewFile starts from
                // nothing.
                final File file = new File(FileIOUtils.getTempDir(getContext()), name);
                if (file.exists()) {
                    file.delete();
                }
                if (file.createNewFile()) {
                    new Thread(() -> {
                        Message message = new Message();
                        // A CheckFile result of -1 leads to the upload, a value of 0 or more is
                        // shown as an existing file, and -2 as a failed request; the local temp
                        // file is deleted in both of those last two cases.
                        long check = defaultFTP.CheckFile(name);
                        if (ftpHandle == null) return;
                        message.arg1 = service.getDefaultID();
                        if (check == -1) {
                            String path = defaultFTP.cur_dir + "/" + name;
                            int ret = defaultFTP.Upload(FTPConnect.uuid++, file.getAbsolutePath(), path);
                            if (ftpHandle == null) return;
                            // An Upload result of 0 counts as success, and the handler then adds a
                            // type 0 entry of size 0 to the list.
                            if (ret == 0) {
                                message.what = MSG_CREATE_FILE_SUCCESS;
                                message.obj = dialog;
                                Bundle data = new Bundle();

                                data.putString(TAG_NAME, name);
                                data.putString("path", path);
                                data.putInt(TAG_TYPE, 0);
                                message.setData(data);
                            } else {
                                message.what = FTPConnect.MSG_CMD_ERROR;
                                message.obj = getString(R.string.ftp_create_file_failed);
                            }
                        } else if (check >= 0) {
                            file.delete();
                            message.what = MSG_FILE_EXISTS;
                            message.obj = getString(R.string.file_exist);
                        } else if (check == -2) {
                            file.delete();
                            message.what = FTPConnect.MSG_CMD_ERROR;
                            message.obj = getString(R.string.ftp_request_failed);
                        }
                        ftpHandle.sendMessage(message);
                    }).start();
                }
            } catch (Exception err) {
                Toast.makeText(getContext(), err.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the toast text for a failed listing from the connection's error code: 0 gives the
     * server's result text, 2 and 28 each get their own string, and any other code the generic
     * error string.
     */
    private String GetFTPFailedMsg(FTPConnect ftp) {
        int code = ftp.GetErrorCode();
        String message;
        if (code == 0) {
            message = ftp.result;
        } else if (code == 2) {
            message = getString(R.string.connect_init_failed);
        } else if (code == 28) {
            message = getString(R.string.connect_timeout);
        } else {
            message = getString(R.string.error);
        }
        return message;
    }
}

/*
 * Browses the local folder tree of one project and lets the user open, create, rename, delete,
 * sort and upload its entries. Navigation starts at the project path, which stays fixed as rootDir
 * while curDir follows the user, and each change of curDir reloads the list into the adapter
 * through getChildItems. Actions on a single entry first store it in curModel and then open a
 * BaseAlertDialog under a tag. onShow and onPositiveClicked find the open dialog by looking up
 * those tags, then act on curModel or curDir. Uploads become TransferTask objects handed to
 * NetworkService, which is bound in onCreate and unbound in onDestroy, so uploads need the
 * connection to have delivered the service.
 */
package com.telvavo.anywherecode.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.adapter.LocalFileManagerAdapter;
import com.telvavo.anywherecode.core.TransferTask;
import com.telvavo.anywherecode.core.ftp.FTPConnect;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.LocalFileModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.sorting.BaseSorting;
import com.telvavo.anywherecode.core.sorting.LocalFileSorting;
import com.telvavo.anywherecode.core.sorting.LocalFileSortingComparator;
import com.telvavo.anywherecode.core.utils.DateUtils;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.service.NetworkService;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 */
public class LocalDirFragment extends Fragment implements LocalFileManagerAdapter.OnItemClickListener, BaseAlertDialog.OnDialogShowListener, BaseAlertDialog.OnClickListener {
    /**
     * Argument key under which newInstance stores the project and onCreate reads it back.
     */
    private static final String PARAM_PROJECT = "project";
    private static final String ROOT_DIR_PARAM = "root";
    /**
     * Project whose path sets rootDir and whose ftps list decides which sites uploads go to; stays
     * null if the fragment was created without arguments.
     */
    private ProjectModel data;
    /**
     * Host activity, set in onAttach and used to open files.
     */
    private ProjectActivity activity;
    /**
     * Null until onServiceConnected runs; the upload menu branches test it before use.
     */
    private NetworkService service;
    private RecyclerView recyclerView;
    private TextView branchTextView;
    private TextView dirTextView;
    private ImageView moreImageView;
    private LocalFileManagerAdapter adapter;
    /**
     * Project path, fixed after onCreate. Upload paths are taken relative to it, and the list
     * leaves out the parent entry while curDir equals it.
     */
    private String rootDir;
    /**
     * Directory now shown. It moves into a child by taking that child's absolute path, and moves
     * back up by cutting the path at its last slash.
     */
    private String curDir;
    /**
     * Latest popup, either the header menu or an entry menu, kept so onPause can dismiss it.
     */
    private PopupMenu popupMenu;
    /**
     * Entry that the delete, rename or info dialog acts on; set just before that dialog is shown
     * and read back in its callbacks.
     */
    private LocalFileModel curModel;
    public final static String TAG = "LocalDirFragment";
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Besides naming each dialog in the fragment manager, these tags are how onShow and
     * onPositiveClicked tell which dialog called them.
     */
    public static final String TAG_FILE_INFO = "local_file_info_dialog";
    public static final String TAG_NEW_FILE = "local_new_file_dialog";
    public static final String TAG_NEW_DIR = "local_new_dir_dialog";
    public static final String TAG_RENAME = "local_rename_dialog";
    public static final String TAG_DELETE = "local_delete_dialog";
    public static final String TAG_SORTING = "local_sorting_dialog";
    public static final String TAG_LOCAL_DIR = "local_dir_dialog";
    public static final String TAG_UPLOAD_ALL = "local_upload_all_dialog";
    /**
     * Group id for the per-site items of the upload submenu; each item's own id is a site id, so
     * the click listener tells these items apart from the fixed ones by group.
     */
    public static final int TAG_GROUP_UPLOAD_TO = 5000;

    /**
     * Message codes for localHandle: one carries an error text to show, the other a deleted
     * directory entry to drop from the list.
     */
    public static final int MSG_ERROR_CODE = 1000;
    public static final int MSG_DELETE_DIR_CODE = 1001;

    public LocalDirFragment() {
        // Required empty public constructor
    }

    /**
     * Casts the host to ProjectActivity, so only that activity can host this fragment; any other
     * host throws a ClassCastException here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (ProjectActivity) context;
    }

    /**
     * Puts the project into the argument bundle, which the fragment manager keeps across
     * recreation, rather than passing it to a constructor.
     */
    public static LocalDirFragment newInstance(ProjectModel project) {
        LocalDirFragment fragment = new LocalDirFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_PROJECT, project);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both directory fields start at the project path. The binding made with BIND_AUTO_CREATE
     * starts the service if needed and is released in onDestroy. conn receives the service
     * asynchronously, so service is still null when onCreateView first runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = getArguments().getParcelable(PARAM_PROJECT);
            if (data != null) {
                rootDir = curDir = data.path;
            }
        }
        Intent intent = new Intent(getContext(), NetworkService.class); //服务启动绑定。
        getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the list with an empty adapter, wires the header controls, then fills the list with
     * the entries of curDir.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_dir, container, false);
        recyclerView = view.findViewById(R.id.file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        branchTextView = view.findViewById(R.id.branch_title);
        moreImageView = view.findViewById(R.id.more_menu);
        dirTextView = view.findViewById(R.id.title_cur_folder_path);
        // Starts empty; this fragment receives the adapter's entry clicks and menu clicks.
        adapter = new LocalFileManagerAdapter(getContext(), new ArrayList<LocalFileModel>(), this);
        recyclerView.setAdapter(adapter);
        initView();
        initData();
        return view;
    }

    /**
     * Dismisses only the last popup stored in the field, so it does not stay on screen over a
     * paused pane.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Releases the binding made in onCreate. The two calls must stay paired, because unbinding a
     * connection that was never bound throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unbindService(conn);
    }

    private void initView() {
        // The listing is read synchronously, so the spinner can be stopped right after the reload
        // returns.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            updateDirLists();
            swipeRefreshLayout.setRefreshing(false);
        });
        branchTextView.setOnClickListener(v -> {

        });
        // Each tap builds a fresh popup from the header menu resource. Its four items open their
        // dialogs with this fragment as listener, and every click is reported as handled.
        moreImageView.setOnClickListener(v -> {
            popupMenu = new PopupMenu(getContext(), v);
            popupMenu.getMenuInflater().inflate(R.menu.local_manager_more, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.new_file) {
                    BaseAlertDialog.newInstance(getString(R.string.new_file), null, R.layout.dialog_new_file, getString(R.string.ok),
                            getResources().getString(R.string.cancel), null, this).show(getFragmentManager(), TAG_NEW_FILE);
                } else if (id == R.id.new_dir) {
                    BaseAlertDialog.newInstance(getString(R.string.new_dir), null, R.layout.dialog_new_file, getString(R.string.ok),
                            getResources().getString(R.string.cancel), null, this).show(getFragmentManager(), TAG_NEW_DIR);
                } else if (id == R.id.sorting) {
                    BaseAlertDialog.newInstance(getResources().getString(R.string.sorting), null, R.layout.dialog_file_sorting,
                            getResources().getString(R.string.ok), getResources().getString(R.string.cancel), null, this)
                            .show(getFragmentManager(), TAG_SORTING);
                } else if (id == R.id.upload_all) {
                    BaseAlertDialog.newInstance(getResources().getString(R.string.confirm), getString(R.string.confirm_upload_all), 0,
                            getResources().getString(R.string.ok), getResources().getString(R.string.cancel), null, this)
                            .show(getFragmentManager(), TAG_UPLOAD_ALL);
                }
                return true;
            });
            popupMenu.show();
        });
        // Shows the full current path in a dialog that has only an OK button and no listener.
        dirTextView.setOnClickListener(v -> {
            BaseAlertDialog.newInstance(getString(R.string.local_dir), curDir, 0, getString(R.string.ok), null, null, null).
                    show(getFragmentManager(), TAG_LOCAL_DIR);
        });
    }

    private void initData() {
        updateDirLists();

    }

    /**
     * Replaces the whole adapter content with a fresh listing of curDir and shows that path in the
     * header. Called on first load, on pull-to-refresh and after each directory change.
     */
    public void updateDirLists() {
        adapter.Update(getChildItems(curDir));
        dirTextView.setText(curDir);
    }

    @Override
    public void onItemSelected(int pos) {

    }

    /**
     * Type 0 marks a file, which goes to the host activity to open; any other type is treated as a
     * directory and changes curDir. The parent entry carries the literal path "..": for curDir
     * /sdcard/proj/src, cutting at the last slash gives /sdcard/proj. That entry is listed only
     * while curDir differs from rootDir.
     */
    @Override
    public void OnClick(LocalFileModel model) {
        if (model.type == 0) {
            activity.openFile(model.path);
        } else {
            if (model.path.equals("..")) {
                curDir = curDir.substring(0, curDir.lastIndexOf("/"));
            } else {
                curDir = model.path;
            }
            updateDirLists();
        }
    }

    /**
     * Builds the entry menu from the file resource or the directory resource. If the project has
     * more than one site and the menu holds an upload item, an upload-to submenu is added in that
     * item's group at order 4, with one item per site. With one site only the plain upload item
     * remains.
     */
    @Override
    public void OnMoreClick(View view, LocalFileModel model) {
        popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate((model.type == 0) ? R.menu.local_file_more : R.menu.local_dir_more, popupMenu.getMenu());
        int groupSize = data.ftps.size();
        if (groupSize > 1) {
            Menu menu = popupMenu.getMenu();
            MenuItem uploadItem = menu.findItem(R.id.upload);
            if (uploadItem != null) {
                SubMenu subMenu = menu.addSubMenu(uploadItem.getGroupId(), Menu.NONE, 4, R.string.upload_to);
                for (int i = 0; i < groupSize; ++i) {
                    FTPModel ftpModel = data.ftps.get(i);
                    subMenu.add(TAG_GROUP_UPLOAD_TO, ftpModel.id, Menu.NONE, ftpModel.name);
                }
            }
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            if (id == R.id.edit) {
                activity.openFile(model.path);
            } else if (id == R.id.delete) {
                // Delete, rename and info store the entry first, because their dialogs report back
                // later through onShow and onPositiveClicked, which read curModel.
                curModel = model;
                String message = String.format(getString(model.type == 0 ? R.string.confirm_delete_file : R.string.confirm_delete_dir), model.name);
                BaseAlertDialog.newInstance(getString(R.string.delete), message, 0, getString(R.string.ok), getString(R.string.cancel), null, this)
                        .show(getFragmentManager(), TAG_DELETE);
            } else if (id == R.id.rename) {
                curModel = model;
                BaseAlertDialog.newInstance(getString(R.string.rename), null, R.layout.dialog_new_file, getString(R.string.ok), null, null, this)
                        .show(getFragmentManager(), TAG_RENAME);
            } else if (id == R.id.info) {
                curModel = model;
                BaseAlertDialog.newInstance(getString(R.string.info), null, R.layout.dialog_local_file_info, getString(R.string.ok), null, null, this)
                        .show(getFragmentManager(), TAG_FILE_INFO);
            } else if (id == R.id.upload) {
                // Plain upload queues the entry once for each project site the service has a
                // connection for; sites without a connection are skipped silently.
                if (service != null) {
                    for (int i = 0; i < data.ftps.size(); i++) {
                        int siteid = data.ftps.get(i).id;
                        FTPConnect ftp = service.getFtp(siteid);
                        if (ftp != null) {
                            uploadFile(siteid, ftp, model);
                        }
                    }
                }
            } else if (menuItem.getGroupId() == TAG_GROUP_UPLOAD_TO) {
                if (service != null) {
                    for (int i = 0; i < data.ftps.size(); i++) {
                        int siteid = data.ftps.get(i).id;
                        if (siteid == id) {
                            FTPConnect ftp = service.getFtp(siteid);
                            if (ftp != null) {
                                uploadFile(siteid, ftp, model);
                            }
                        }
                    }
                }
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Binding callbacks arrive on the main thread, the same thread as the menu clicks that read
     * service.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((NetworkService.NetworkBinder) binder).getService();
            // Registers the project's sites too, so uploads work before the FTP pane binds.
            for (FTPModel ftp : data.ftps) {
                service.addFtp(ftp);
            }
            Log.i("test", "localframeent bind server");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Queues one upload of a single entry. The remote path is the site's default_dir plus the
     * entry path, with the first occurrence of rootDir removed as literal text; Pattern.quote
     * stops regex characters in the path from counting. Example: rootDir /sdcard/proj, entry
     * /sdcard/proj/src/a.js and default_dir /www/ give endPath /src/a.js, and the slash check
     * drops one slash to give /www/src/a.js. With default_dir /www the else branch also gives
     * /www/src/a.js. A directory entry goes as one task with type 1. Always returns true.
     */
    public boolean uploadFile(int siteId, FTPConnect ftp, LocalFileModel model) {
        //目标远程路径=当前路径-根路径
        String endPath = model.path.replaceFirst(Pattern.quote(rootDir), "");
        String remote = ftp.default_dir;
        if (remote.endsWith("/") && endPath.startsWith("/")) {
            remote = ftp.default_dir + endPath.substring(1);
        } else {
            remote = ftp.default_dir + model.path.replaceFirst(Pattern.quote(rootDir), "");
        }
        // uuid comes from a static counter on FTPConnect that grows by one per task, so every
        // upload built here gets the next value.
        TransferTask task = new TransferTask();
        task.uuid = FTPConnect.uuid++;
        task.local = model.path;
        task.remote = remote;
        task.direction = 0;
        task.type = model.type;
        task.siteid = siteId;
        task.status = 1;
        service.AddTask(task);
        return true;
    }

    /**
     * Batch form used by upload all. It builds one task per entry the same way as the single form,
     * skips the "." and ".." entries by name, and hands the whole list to the service in one
     * AddTasks call. A list that is empty, or holds only "..", still reaches AddTasks as an empty
     * list. Always returns true.
     */
    public boolean uploadFile(int siteId, FTPConnect ftp, ArrayList<LocalFileModel> models) {
        ArrayList<TransferTask> taskList = new ArrayList<>();
        for (int j = 0, len = models.size(); j < len; j++) {
            LocalFileModel model = models.get(j);
            if (!model.name.equals(".") && !model.name.equals("..")) {
                //目标远程路径=当前路径-根路径
                String endPath = model.path.replaceFirst(Pattern.quote(rootDir), "");
                String remote = ftp.default_dir;
                if (remote.endsWith("/") && endPath.startsWith("/")) {
                    remote = ftp.default_dir + endPath.substring(1);
                } else {
                    remote = ftp.default_dir + model.path.replaceFirst(Pattern.quote(rootDir), "");
                }
                TransferTask task = new TransferTask();
                task.uuid = FTPConnect.uuid++;
                task.local = model.path;
                task.remote = remote;
                task.remote = task.remote.replaceAll("//", "/");
                task.direction = 0;
                task.type = model.type;
                task.siteid = siteId;
                task.status = 1;
                taskList.add(task);
            }
        }
        service.AddTasks(taskList);
        return true;
    }

    /**
     * Handles the positive button for the sorting, delete and upload-all dialogs. The open dialog
     * is found by testing tags in that order, and the first tag present wins. Returns at once when
     * the fragment no longer has a manager.
     */
    @Override
    public void onPositiveClicked(View view) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.findFragmentByTag(TAG_SORTING) != null) {
            Spinner spinner = view.findViewById(R.id.dialog_sort_by);
            // The spinner holds display strings, so the choice is matched against the by_size and
            // by_datetime texts, and anything else means sorting by name. Example: picking the
            // by_size entry with the ascending button cleared gives size and DESC.
            String value = (String) spinner.getSelectedItem();
            RadioButton ascRadioButton = view.findViewById(R.id.dialog_sort_by_ascending);
            BaseSorting.Direction direction = BaseSorting.Direction.ASC;
            if (!ascRadioButton.isChecked()) {
                direction = BaseSorting.Direction.DESC;
            }
            LocalFileSorting.SortingColumns colName = LocalFileSorting.SortingColumns.name;
            if (value.equals(getString(R.string.by_size))) {
                colName = LocalFileSorting.SortingColumns.size;
            } else if (value.equals(getString(R.string.by_datetime))) {
                colName = LocalFileSorting.SortingColumns.datetime;
            }
            // onShow reads this setting back through adapter.getSorting the next time the sorting
            // dialog opens.
            adapter.setSorting(new LocalFileSortingComparator(new LocalFileSorting(colName, direction)));
        } else if (fragmentManager.findFragmentByTag(TAG_DELETE) != null) {
            if (curModel != null) {
                // Type 0 is a single file, removed right here on the main thread; type 1 is a
                // directory, handled below.
                if (curModel.type == 0) {
                    File file = new File(curModel.path);
                    if (file.exists()) {
                        file.delete();
                    }
                    adapter.deleteItem(curModel);
                } else if (curModel.type == 1) {
                    // Deleting a directory tree can take long, so it runs off the main thread. The
                    // result goes through localHandle so the adapter and the Toast are touched
                    // only on the main thread. The item and the message are taken now, as curModel may
                    // change and the fragment may be detached before the thread ends.
                    final LocalFileModel model = curModel;
                    final String failed = getString(R.string.delete_failed);
                    new Thread(() -> {
                        Message message = new Message();
                        if (FileIOUtils.deleteDir(model.path)) {
                            message.what = MSG_DELETE_DIR_CODE;
                            message.obj = model;
                        } else {
                            message.what = MSG_ERROR_CODE;
                            message.obj = failed;
                        }
                        localHandle.sendMessage(message);
                    }).start();
                }
            }
        } else if (fragmentManager.findFragmentByTag(TAG_UPLOAD_ALL) != null) {
            // Sends every entry now listed, which is the listing of curDir, to each site that has
            // a connection; each such site receives its own batch.
            for (int i = 0; i < data.ftps.size(); i++) {
                int siteid = data.ftps.get(i).id;
                FTPConnect ftp = service.getFtp(siteid);
                if (ftp != null) {
                    uploadFile(siteid, ftp, adapter.getData());
                }
            }
        }
    }

    @Override
    public void onNegativeClicked(View view) {

    }

    @Override
    public void onNeutralClicked(View view) {

    }

    /**
     * Runs when a dialog appears, to fill its views or take over its positive button. The dialog
     * is found by tag in this order: sorting, new directory, new file, info, rename, upload all.
     */
    @Override
    public void onShow(AlertDialog dialog) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.findFragmentByTag(TAG_SORTING) != null) { //排序选择框
            Spinner spinner = dialog.findViewById(R.id.dialog_sort_by);
            // Positions 1 and 2 of the sort_by array are taken as size and datetime. A name sort
            // leaves the spinner at its first position, and only a descending sort changes the
            // radio buttons.
            String[] sortByList = getResources().getStringArray(R.array.sort_by);
            ArrayAdapter<String> sortByAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, sortByList);
            sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(sortByAdapter);
            LocalFileSorting sorting = adapter.getSorting();
            if (sorting != null) {
                LocalFileSorting.SortingColumns colName = LocalFileSorting.SortingColumns.fromValue(sorting.getColumnName());
                if (colName == LocalFileSorting.SortingColumns.size) {
                    spinner.setSelection(1);
                } else if (colName == LocalFileSorting.SortingColumns.datetime) {
                    spinner.setSelection(2);
                }
                if (sorting.getDirection() == BaseSorting.Direction.DESC) {
                    RadioButton descendingRadioButton = dialog.findViewById(R.id.dialog_sort_by_descending);
                    descendingRadioButton.setChecked(true);
                }
            }
        } else if (fragmentManager.findFragmentByTag(TAG_NEW_DIR) != null) { //新建目录
            // Setting a listener on the shown dialog's button replaces the default one, which
            // would dismiss the dialog. Here the dialog stays open on an empty name, an existing
            // entry or a failed mkdir, and closes only on success.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String dirName = ((EditText) dialog.findViewById(R.id.file_name)).getText().toString();
                if (dirName.isEmpty()) {
                    Toast.makeText(getContext(), R.string.required_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The name is resolved against curDir. mkdir makes one level only, so a name
                    // with a slash fails unless its parent already exists.
                    File newDir = new File(curDir, dirName);
                    if (!newDir.exists()) {
                        boolean isSuccess = newDir.mkdir();
                        if (isSuccess) {
                            Toast.makeText(getContext(), R.string.new_dir_successful, Toast.LENGTH_SHORT).show();
                            // The new entry is added to the list directly instead of reloading
                            // curDir. size is 0, and datetime is the modification time in seconds:
                            // 12,345,678 ms becomes 12,345.
                            LocalFileModel model = new LocalFileModel();
                            model.name = dirName;
                            model.size = 0;
                            model.datetime = (int) (newDir.lastModified() / 1000);
                            model.path = newDir.getAbsolutePath();
                            model.type = 1;
                            adapter.AddItem(model);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), R.string.new_dir_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.dir_exist, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception is shown as its message, and the dialog stays open.
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (fragmentManager.findFragmentByTag(TAG_NEW_FILE) != null) { //新建文件
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String fileName = ((EditText) dialog.findViewById(R.id.file_name)).getText().toString();
                if (fileName.isEmpty()) {
                    Toast.makeText(getContext(), R.string.required_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // createNewFile returns false if the file appeared in the meantime and throws
                    // an IOException on an I/O error; the catch below shows that error as a Toast.
                    File newFile = new File(curDir, fileName);
                    if (!newFile.exists()) {
                        boolean isSuccess = newFile.createNewFile();
                        if (isSuccess) {
                            Toast.makeText(getContext(), R.string.new_file_successful, Toast.LENGTH_SHORT).show();
                            LocalFileModel model = new LocalFileModel();
                            model.name = fileName;
                            // A freshly created file has length 0; datetime is stored in seconds,
                            // like every other entry.
                            model.size = newFile.length();
                            model.datetime = (int) (newFile.lastModified() / 1000);
                            model.path = newFile.getAbsolutePath();
                            model.type = 0;
                            adapter.AddItem(model);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), R.string.new_file_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.file_exist, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (fragmentManager.findFragmentByTag(TAG_FILE_INFO) != null) { //文件信息显示
            // Fills the info views from curModel as stored by the info menu item. size is shown as
            // a readable byte count, and datetime, kept in seconds, is formatted with the given
            // pattern.
            Log.i("test", curModel.toString());
            TextView nameTextView = dialog.findViewById(R.id.name);
            TextView pathTextView = dialog.findViewById(R.id.path);
            TextView sizeTextView = dialog.findViewById(R.id.size);
            TextView datetimeTextView = dialog.findViewById(R.id.modifydatetime);
            nameTextView.setText(String.format(getString(R.string.name_format), curModel.name));
            pathTextView.setText(String.format(getString(R.string.path_format), curModel.path));
            sizeTextView.setText(String.format(getString(R.string.size_format), Formatter.formatFileSize(getContext(), curModel.size)));
            datetimeTextView.setText(String.format(getString(R.string.modifydatetime_format),
                    DateUtils.formatV1("yyyy-MM-dd HH:mm", curModel.datetime)));
        } else if (fragmentManager.findFragmentByTag(TAG_RENAME) != null) { //重命名
            EditText editText = dialog.findViewById(R.id.file_name);
            // The field is prefilled with the current name.
            editText.setText(curModel.name);
            // The dialog stays open on an empty or taken name or when renameTo fails. Only the name
            // changes, so the item keeps its parent directory.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String newName = editText.getText().toString();
                if (newName.isEmpty()) {
                    Toast.makeText(getContext(), R.string.required_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    File curFile = new File(curModel.path);
                    File file = new File(curFile.getParent(), newName);
                    // renameTo would replace an existing sibling; only a change of case may meet
                    // the item itself.
                    if (file.exists() && !newName.equalsIgnoreCase(curModel.name)) {
                        Toast.makeText(getContext(), file.isDirectory() ? R.string.dir_exist : R.string.file_exist, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean isSuccess = curFile.renameTo(new File(curFile.getParent(), newName));
                    if (isSuccess) {
                        // On success the entry is updated in place, then removed from the adapter
                        // and added back; datetime is read again from the renamed file.
                        curModel.name = newName;
                        curModel.path = file.getAbsolutePath();
                        curModel.datetime = (int) (file.lastModified() / 1000);
                        adapter.deleteItem(curModel);
                        adapter.AddItem(curModel);
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.rename_successful, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (fragmentManager.findFragmentByTag(TAG_UPLOAD_ALL) != null) { //上传所有文件

        }
    }

    //获得当前目录下所有文件
    private ArrayList<LocalFileModel> getChildItems(String dirPath) {
        // Lists dirPath for the adapter, with the parent entry first whenever curDir differs from
        // rootDir. That test reads curDir, not dirPath, and the only caller passes curDir. A
        // missing path or a plain file gives an empty list. An exception is swallowed, and
        // whatever was collected up to that point is returned.
        ArrayList<LocalFileModel> items = new ArrayList<>();
        try {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                if (!curDir.equals(rootDir)) {
                    LocalFileModel localFileModel = new LocalFileModel();
                    localFileModel.name = "..";
                    localFileModel.path = "..";
                    localFileModel.type = 1;
                    localFileModel.datetime = 0;
                    localFileModel.size = 0;
                    items.add(localFileModel);
                }
                // listFiles returns null on an I/O error, so the list then holds at most the
                // parent entry.
                File[] files = dir.listFiles();
                if (files == null) {
                    return items;
                }
                for (File file : files) {
                    LocalFileModel model = new LocalFileModel();
                    model.name = file.getName();
                    model.path = file.getAbsolutePath();
                    // Directories get type 1 and files type 0, the codes tested by OnClick,
                    // OnMoreClick and the delete branch.
                    model.type = file.isDirectory() ? 1 : 0;
                    model.datetime = (int) (file.lastModified() / 1000);
                    model.size = file.length();
                    items.add(model);
                }
            }
        } catch (Exception e) {

        }
        return items;
    }

    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the fragment;
     * the delete thread posts here to reach that thread.
     */
    private Handler localHandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Once detached there is no context to show a Toast; the list is reloaded on return.
            if (getContext() == null) {
                return;
            }
            // MSG_ERROR_CODE carries a text and MSG_DELETE_DIR_CODE carries the deleted entry;
            // other codes are ignored.
            switch (msg.what) {
                case MSG_ERROR_CODE:
                    Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DELETE_DIR_CODE:
                    adapter.deleteItem((LocalFileModel) msg.obj);
                    Toast.makeText(getContext(), R.string.delete_successful, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}

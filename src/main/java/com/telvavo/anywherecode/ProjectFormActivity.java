/*
 * Creates or edits a stored project: its name, a directory picked through a file manager once
 * storage permissions are granted, SSH or HTTP git details, and a list of FTP sites tied to the
 * project. onCreate binds the views, initView wires the tap handlers, and initData loads the
 * project by id along with its FTP sites. Results from the shared BaseAlertDialog callbacks are
 * told apart by fragment tag. siteid carries the site picked for deletion from the popup menu to
 * the confirm handler. Saving runs checkForm, then inserts when id is 0 and updates otherwise.
 */
package com.telvavo.anywherecode;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.adapter.FTPAdapter;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.dialog.FTPFormDialog;
import com.telvavo.anywherecode.filemanager.FileManageActivity;
import com.telvavo.anywherecode.filemanager.FileManagerConfig;
import com.telvavo.anywherecode.view.MultipleStatusView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ProjectFormActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, BaseAlertDialog.OnClickListener, BaseAlertDialog.OnDialogShowListener, FTPAdapter.OnItemClickListener {
    @Override
    public void OnClick(FTPModel item) {

    }

    public final static String TAG = "ProjectFormActivity";

    /**
     * Intent extra key for the project id. onCreate reads it, with 0 meaning a new project, and
     * saving an edited project writes it back into the result.
     */
    public static final String PARAM_ID = "id";
    private static final int RC_STORAGE_PERM = 123;
    /**
     * The tags below are both fragment tags for show() and the keys the shared dialog callbacks
     * use to find out which dialog answered.
     */
    public static final String TAG_FRAGMENT_GIT_TYPE = "git_type_dialog";
    public static final String TAG_FRAGMENT_FTP_FORM = "ftp_form_dialog";

    public static final String TAG_DELETE_FTP = "delete_ftp_dialog";

    /**
     * Id of the FTP site awaiting delete confirmation. OnMoreClick sets it and onPositiveClicked
     * reads it. While it is 0 the delete branch does nothing.
     */
    private int siteid = 0;


    /**
     * Holds 0 until the project is first saved, then the id returned by insertItem.
     */
    private int id;
    private EditText name;
    private TextView path;
    private EditText type;
    private EditText git_http_url;
    private EditText git_ssh_url;
    private EditText git_keys;
    private EditText git_username;
    private EditText git_password;
    private LinearLayout ssh_layout;
    private LinearLayout http_layout;
    private TextView ftp_add_btn;
    private MultipleStatusView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_form);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // A missing extra yields 0, which puts the form in new-project mode.
        id = getIntent().getIntExtra(PARAM_ID, 0);
        if (id == 0) {
            toolbar.setTitle(R.string.new_project);
        } else {
            toolbar.setTitle(R.string.edit_project);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        name = findViewById(R.id.name);
        path = findViewById(R.id.path);
        type = findViewById(R.id.type);
        git_http_url = findViewById(R.id.git_http_url);
        git_ssh_url = findViewById(R.id.git_ssh_url);
        git_keys = findViewById(R.id.git_keys);
        git_username = findViewById(R.id.git_username);
        git_password = findViewById(R.id.git_password);
        ssh_layout = findViewById(R.id.git_ssh_layout);
        http_layout = findViewById(R.id.git_http_layout);

        ftp_add_btn = findViewById(R.id.ftp_add_btn);

        statusView = findViewById(R.id.multiple_status_view);
        listview = findViewById(R.id.list);

        listview.setLayoutManager(new LinearLayoutManager(this));

        // initData fills the edit fields and attaches the adapter to listview and statusView, so
        // every view must already be bound above.
        initView();
        initData();
    }


    public void initView() {
        // Opens a list dialog of R.array.git_types. The chosen index comes back through
        // onItemSelected.
        type.setOnClickListener(v -> {
            BaseAlertDialog.newInstance(
                    getResources().getString(R.string.git_type),
                    R.array.git_types,
                    getResources().getString(R.string.cancel),
                    this)
                    .show(getSupportFragmentManager(), TAG_FRAGMENT_GIT_TYPE);
        });

        ftp_add_btn.setOnClickListener(v -> {
            // FTP sites are stored under a project id, so adding one waits until the project has
            // been saved. The trailing 0 is the site id; OnMoreClick passes a real site id when
            // editing.
            if (this.id == 0) {
                Toast.makeText(this, R.string.save_project_before, Toast.LENGTH_SHORT).show();
            } else {
                FTPFormDialog.newInstance(this, this.id, 0).show(getSupportFragmentManager(), TAG_FRAGMENT_FTP_FORM);
            }
        });

        // path is a TextView, so it is only set through the permission check and then the
        // directory picker.
        path.setOnClickListener(v -> requestStorePermission());

    }

    public void initData() {
        ProjectStorage storage = new ProjectStorage(this);
        // When getItem returns null, the fields keep their blank layout state.
        ProjectModel projectModel = storage.getItem(this.id);
        if (projectModel != null) {
            this.name.setText(projectModel.name);
            this.path.setText(projectModel.path);
            // A stored SSH URL wins over an HTTP URL. With neither one set, no git section is made
            // visible here.
            if (projectModel.git_url != null && !TextUtils.isEmpty(projectModel.git_url)) {
                this.type.setText(R.string.git_ssh_url);
                this.git_ssh_url.setText(projectModel.git_url);
                this.git_keys.setText(projectModel.git_keys);
                this.ssh_layout.setVisibility(View.VISIBLE);
            } else if (projectModel.git_http_url != null && !TextUtils.isEmpty(projectModel.git_http_url)) {
                this.type.setText(R.string.git_http_url);
                this.git_http_url.setText(projectModel.git_http_url);
                this.git_username.setText(projectModel.git_username);
                this.git_password.setText(projectModel.git_password);
                this.http_layout.setVisibility(View.VISIBLE);
            }


        }
        // Sites are fetched by project id. The status view then shows the empty state or the list,
        // depending on whether the adapter holds any items.
        ArrayList<FTPModel> models = new FTPStorage(this).getAll(this.id);
        adapter = new FTPAdapter(this,
                models,
                this);

        listview.setAdapter(adapter);
        if (adapter.isEmpty()) {
            statusView.showEmpty();
        } else {
            statusView.showContent();
        }
    }


    @Override
    public void onPositiveClicked(View dialog) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        Fragment fragment = fm.findFragmentByTag(TAG_FRAGMENT_FTP_FORM);

        if (fragment != null) {
            // The form dialog hands back the saved site as the tag of the clicked view. updateItem
            // puts it into the list, so the content view is shown.
            FTPModel data = (FTPModel) dialog.getTag();
            if (data != null) {
                adapter.updateItem(data);
                statusView.showContent();
            }

        } else {
            fragment = fm.findFragmentByTag(TAG_DELETE_FTP);
            if (fragment != null && this.siteid > 0) {
                FTPStorage storage = new FTPStorage(this);
                // Only a positive result from deleteItem removes the row from the adapter. Once
                // the last row is gone, the empty state is shown.
                int res = storage.deleteItem(this.siteid);
                if (res > 0) {
                    adapter.deleteItem(this.siteid);
                    if (adapter.getItemCount() <= 0) {
                        statusView.showEmpty();
                    }
                }
            }
        }
    }

    @Override
    public void onNegativeClicked(View dialog) {

    }

    @Override
    public void onNeutralClicked(View dialog) {

    }

    @Override
    public void onItemSelected(int index) {
        Log.i("test", "ok:" + index);
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        Fragment fragment = fm.findFragmentByTag(TAG_FRAGMENT_GIT_TYPE);
        if (fragment != null) {
            String[] gitTypearray = getResources().getStringArray(R.array.git_types);
            if (index >= 0 && index < gitTypearray.length) {
                type.setText(gitTypearray[index]);
                if (gitTypearray[index].equals(getResources().getString(R.string.git_ssh_url))) {
                    ssh_layout.setVisibility(View.VISIBLE);
                    http_layout.setVisibility(View.GONE);
                } else if (gitTypearray[index].equals(getResources().getString(R.string.git_http_url))) {
                    ssh_layout.setVisibility(View.GONE);
                    http_layout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(this, R.string.error_git_type, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onShow(AlertDialog dialog) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        fm.findFragmentByTag(TAG_DELETE_FTP);
    }

    private FTPAdapter adapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.project_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the form. Save validates the form, stamps the time and stores the project.
        // Every item returns true, so the event counts as handled.
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.save) {
            ProjectModel form = this.checkForm();
            if (form != null) {
                form.id = this.id;
                // Milliseconds become whole seconds in an int, so 12,345,678 ms is stored as
                // 12,345.
                form.datetime = (int) (new Date().getTime() / 1000);
                ProjectStorage storage = new ProjectStorage(this);
                boolean isNew = false;

                if (this.id > 0) {
                    storage.updateItem(form);
                } else {
                    isNew = true;
                    // The insert result becomes the project id. A non-positive value fails the
                    // check below and leaves the form in insert mode for the next save.
                    this.id = storage.insertItem(form);

                }

                // For an edit, id is already positive, so this branch is taken whatever updateItem
                // did.
                if (this.id > 0) {
                    Toast.makeText(this,
                            R.string.save_success,
                            Toast.LENGTH_SHORT).show();
                    // Only an edited project closes the form; a new one stays open so FTP sites can be added
                    if (isNew == false) {
                        // Returns the project id to the caller with RESULT_OK.
                        Intent data = new Intent();
                        data.putExtra(PARAM_ID, id);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.save_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        return true;
    }

    public void onBackPressed() {
        finish();
    }

    /**
     * @return the project form object, or null if not ready.
     */
    public final ProjectModel checkForm() {
        // Copies every field into a new ProjectModel. Fields from both the SSH and HTTP sections
        // are copied, whichever type is chosen, and a blank field gives an empty string. Only name
        // and then path are required; the first one missing shows a toast and returns null.
        ProjectModel form = new ProjectModel();
        form.name = name.getText().toString();
        form.path = this.path.getText().toString();
        form.git_http_url = this.git_http_url.getText().toString();
        form.git_url = this.git_ssh_url.getText().toString();
        form.git_username = this.git_username.getText().toString();
        form.git_password = this.git_password.getText().toString();
        form.git_keys = this.git_keys.getText().toString();

        if (form.name.isEmpty()) {
            Toast.makeText(this,
                    R.string.required_name,
                    Toast.LENGTH_SHORT).show();

            return null;
        }

        if (form.path.isEmpty()) {
            Toast.makeText(this,
                    R.string.required_path,
                    Toast.LENGTH_SHORT).show();

            return null;
        }
        return form;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                // A null "returned_path" keeps the current path.
                String pickedDir = data.getStringExtra("returned_path");
                if (pickedDir != null) {
                    path.setText(pickedDir);
                }
            } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                requestStorePermission();
            }
        }
    }

    private RecyclerView listview;

    @Override
    public void OnMoreClick(View view, FTPModel data) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.ftp_more_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.edit) {
                FTPFormDialog.newInstance(this, data.project_id, data.id).show(getSupportFragmentManager(), TAG_FRAGMENT_FTP_FORM);
            } else if (itemId == R.id.delete) {
                this.siteid = data.id;
                // The confirmation message is formatted with the site's name.
                String msg = String.format(getString(R.string.confirm_delete_ftp), data.name);
                BaseAlertDialog.newInstance(
                        getString(R.string.delete),
                        msg, 0, getString(R.string.ok), getString(R.string.cancel),
                        null,
                        this).show(getSupportFragmentManager(), TAG_DELETE_FTP);
            }
            return true;
        });

        popup.show();
    }


    public void choosePath() {
        // Starts the picker at the current path with the chooser title and passes the workspace as
        // lock_dir. The result comes back in onActivityResult under request code 1002.
        Intent intent = new Intent(this, FileManageActivity.class);
        FileManagerConfig config = new FileManagerConfig(path.getText().toString(), getResources().getString(R.string.dir_chooser_title), null, 1);
        intent.putExtra("config", config);
        intent.putExtra("lock_dir", FileIOUtils.getWorkspace(this));

        startActivityForResult(intent, 1002);

    }

    /**
     * Both read and write storage access are requested together, and hasPermissions needs all of
     * them.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void requestStorePermission() {
        if (EasyPermissions.hasPermissions(this, STORAGE)) {
            choosePath();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.storage_permission_required),
                    RC_STORAGE_PERM, STORAGE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
//Do nothing
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_SHORT).show();
    }
}

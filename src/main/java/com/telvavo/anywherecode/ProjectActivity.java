/*
 * Editor screen for one stored project picked by the intent's id extra. onCreate loads the
 * project, expands its "@workspace" path token, attaches its FTP entries and starts NetworkService
 * when there are any, then builds the views. initView either creates the code-editor fragment
 * plus, for a found project, a directory-manager fragment in a locked drawer, or after recreation
 * takes back the restored fragments; both paths end in checkPermission. Storage permission runs
 * through EasyPermissions: a snackbar action requests it, a grant refreshes the directory lists,
 * and a permanent denial offers the app settings dialog.
 */
package com.telvavo.anywherecode;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.core.utils.BackHandlerHelper;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.fragments.DirManagerFragment;
import com.telvavo.anywherecode.fragments.SoraEditorFragment;
import com.telvavo.anywherecode.service.NetworkService;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ProjectActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static String TAG = "ProjectActivity";

    /**
     * Tag used when first adding the directory manager; restoring uses DirManagerFragment.TAG
     * instead, via putFragment and getFragment.
     */
    public static final String TAG_DIR_MANAGER = "dir_manager";

    private static final int RC_STORAGE_PERM = 123;

    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static String PARAM_ID = "id";
    public static String PARAM_FILENAME = "filename";

    public static String PARAM_PROJECT = "project";

    private CoordinatorLayout coordinatorLayout;
    private DrawerLayout drawerLayout;
    private ViewGroup dirManagerLayout;
    private SoraEditorFragment soraEditorFragment;

    private ProjectModel data;
    private int id;

    private DirManagerFragment dirManagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id extra gives 0.
        id = getIntent().getIntExtra(PARAM_ID, 0);
        setContentView(R.layout.activity_project);
        coordinatorLayout = findViewById(R.id.rootLayout);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so swiping cannot open the drawer; openDrawer calls in code still work.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        dirManagerLayout = findViewById(R.id.dir_manager);

        // A fresh start drops the sites and tasks the running service kept from the last project.
        if (savedInstanceState == null && NetworkService.getInstance() != null) {
            NetworkService.getInstance().clearSite();
        }
        ProjectStorage storage = new ProjectStorage(this);
        data = storage.getItem(id);
        if (data != null) {
            // Stored paths keep the "@workspace" token, swapped for the current workspace
            // directory on each load; "@workspace/demo" becomes that directory followed by
            // "/demo".
            data.path = data.path.replace("@workspace", FileIOUtils.getWorkspace(this));
            FTPStorage ftpStorage = new FTPStorage(this);
            data.ftps = ftpStorage.getAll(data.id);
            // NetworkService is started only when the project has at least one FTP entry.
            if (data.ftps.size() > 0) {
                startService(new Intent(this, NetworkService.class));
            }
        }

        // View setup reads data, so the project must be loaded first.
        initView(savedInstanceState);
        initData();
    }

    private void initView(Bundle savedInstanceState) {
        // the drawer opens unless a file was passed in
        boolean showDrawer = true;
        if (savedInstanceState == null) {
            String filename = getIntent().getStringExtra(PARAM_FILENAME);
            // With no filename there is nothing to edit yet, so the drawer opens for choosing a
            // file.
            showDrawer = filename == null;
            soraEditorFragment = SoraEditorFragment.newInstance(filename);
            if (data != null) {
                // No directory manager exists without a project; later uses check data or null
                // first.
                dirManagerFragment = DirManagerFragment.newInstance(data, null);
            }
        } else {
            // The fragment manager restores both fragments itself; only the references are taken.
            FragmentManager fm = getSupportFragmentManager();
            soraEditorFragment = (SoraEditorFragment) fm.findFragmentById(R.id.code_editor);
            if (data != null) {
                // Fetched with the same key onSaveInstanceState used in putFragment.
                dirManagerFragment = (DirManagerFragment) fm.getFragment(savedInstanceState, DirManagerFragment.TAG);
            }
            checkPermission();
            // Returning here skips the transaction below, which would replace the restored
            // fragments with new ones.
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace keeps exactly one fragment in each container.
        transaction.replace(R.id.code_editor, soraEditorFragment);

        if (data != null) {
            transaction.replace(R.id.dir_manager, dirManagerFragment, TAG_DIR_MANAGER);
        }
        transaction.commit();
        // The drawer opens only when there is a directory manager to show.
        if (data != null && showDrawer) {
            drawerLayout.openDrawer(dirManagerLayout);
        }
        checkPermission();
    }

    public void openDrawer() {
        if (data != null)
            drawerLayout.openDrawer(dirManagerLayout);
    }

    public void openFile(String filename) {
        // The drawer closes only when the editor reports the file was opened.
        if (soraEditorFragment.openFile(filename)) drawerLayout.closeDrawer(dirManagerLayout);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (data != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (dirManagerFragment != null) {
                // Storing the reference lets the recreated activity get back this same instance
                // under DirManagerFragment.TAG.
                fm.putFragment(outState, DirManagerFragment.TAG, dirManagerFragment);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the helper reports the press handled, the default back action is skipped.
        if (BackHandlerHelper.handleBackPress(this)) return;
        super.onBackPressed();
    }

    private void initData() {

    }

    public int getProjectId() {
        // Returns the intent id even when no project was found for it.
        return id;
    }

    public void checkPermission() {
        // The snackbar shows only while permission is missing; its OK action leads to the real
        // request.
        if (!EasyPermissions.hasPermissions(this, STORAGE)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.storage_permission_get, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestStorePermission();
                }
            });
            snackbar.show();
        }
    }

    /**
     * EasyPermissions calls this again once RC_STORAGE_PERM is granted; the hasPermissions check
     * then skips a second request.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void requestStorePermission() {
        if (!EasyPermissions.hasPermissions(this, STORAGE)) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.storage_permission_required),
                    RC_STORAGE_PERM,
                    STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding is needed for onPermissionsGranted, onPermissionsDenied and the annotated
        // method to run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (dirManagerFragment != null) {
            // A grant refreshes the local directory lists now that storage can be read.
            dirManagerFragment.updateLocalDirLists();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog; a plain denial waits for the next
        // checkPermission snackbar.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}

/*
 * Shows the locally stored projects in a list, a row of three tool shortcuts, and a button that
 * opens the project form. The list is reloaded from ProjectStorage on every resume, on
 * pull-to-refresh, when a form activity returns RESULT_OK, and when storage permission is granted.
 * A row tap opens the project. The row's popup menu either opens the form to edit or asks for
 * confirmation before deleting, and the id to delete waits in deleteProjectId until the dialog's
 * positive callback runs. Storage permission goes through EasyPermissions, and checkPermission
 * records a flag in SettingSet so that it asks only once.
 */
package com.telvavo.anywherecode.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvavo.anywherecode.MainActivity;
import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.ProjectFormActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.adapter.IconAdapter;
import com.telvavo.anywherecode.adapter.ProjectAdapter;
import com.telvavo.anywherecode.beans.IconBean;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.modules.tools.algorithm.AlgorithmTypesActivity;
import com.telvavo.anywherecode.modules.tools.cmd.CommandTypesActivity;
import com.telvavo.anywherecode.modules.tools.terminal.ConsoleActivity;
import com.telvavo.anywherecode.settings.SettingSet;
import com.telvavo.anywherecode.view.LockerSwipeRefreshLayout;
import com.telvavo.anywherecode.view.MultipleStatusView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProjectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProjectFragment extends Fragment implements ProjectAdapter.OnItemClickListener,
        BaseAlertDialog.OnClickListener, BaseAlertDialog.OnDialogShowListener,
        IconAdapter.OnItemClickListener, EasyPermissions.PermissionCallbacks {

    private static String TAG = "ProjectFragment";
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int RC_STORAGE_PERM = 123;
    /**
     * Both permissions must be held, since EasyPermissions.hasPermissions checks every entry in
     * the array.
     */
    private static final String[] STORAGE =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Lets onPositiveClicked confirm that the dialog answering is the delete confirmation.
     */
    private static String TAG_DELETE_PROJECT = "delete_project_dialog";

    /**
     * Filled from the arguments in onCreate, and null when the fragment was built without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    private Toolbar toolbar;
    private FloatingActionButton plusButton;
    private MultipleStatusView statusView;
    private RecyclerView listview;
    private LockerSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created on the first initData call and reused afterwards; onActivityResult and
     * onPositiveClicked call it directly, so a list must have been loaded first.
     */
    private ProjectAdapter adapter;
    private IconAdapter iconAdapter;
    private RecyclerView iconlists;
    /**
     * Set in onAttach by a cast, so hosting this fragment in any activity other than MainActivity
     * throws ClassCastException.
     */
    private MainActivity activity;

    /**
     * Request codes for the form activity; onActivityResult treats both the same way, since any
     * RESULT_OK reloads the list.
     */
    private static int TAG_REQUEST_PROJECT_ADD_CODE = 100;
    private static int TAG_REQUEST_PROJECT_EDIT_CODE = 101;
    /**
     * Created in onCreate and holds the "permission" flag read and written by checkPermission.
     */
    private SettingSet setting;
    public ProjectFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProjectFragment.
     */
    public static ProjectFragment newInstance(String param1, String param2) {
        ProjectFragment fragment = new ProjectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the public constructor was used without newInstance, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // onCreate runs after onAttach, so getContext is non-null here.
        setting = new SettingSet(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_project, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        plusButton = v.findViewById(R.id.plus_button);
        statusView = v.findViewById(R.id.multiple_status_view);
        listview = v.findViewById(R.id.list);
        swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        iconlists = v.findViewById(R.id.icons);
        // The toolbar exists only from here on, so it becomes the action bar here.
        activity.setSupportActionBar(toolbar);
        // initView reads the view fields found above, so it must come after these lookups.
        initView();
        return v;
    }

    public void initView(){
        // Opens the form with the add request code; the result comes back through
        // onActivityResult.
        plusButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ProjectFormActivity.class);
            startActivityForResult(intent, TAG_REQUEST_PROJECT_ADD_CODE);
        });
        listview.setLayoutManager(new LinearLayoutManager(getContext()));
        listview.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getContext(), R.color.divider)));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is synchronous, so the spinner can be stopped right after it returns.
                initData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Three columns, so the three shortcut icons below fill a single row.
        iconlists.setLayoutManager(new GridLayoutManager(getContext(), 3));
        ArrayList<IconBean> lists = new ArrayList<IconBean>();
        // Each icon carries its drawable id, which OnClick(IconBean) compares to choose the
        // activity, so the ids here and there must match.
        lists.add(new IconBean(R.drawable.ic_terminal, getString(R.string.terminal)));
        lists.add(new IconBean(R.drawable.ic_command, getString(R.string.command)));
        lists.add(new IconBean(R.drawable.ic_algorithm, getString(R.string.algorithm)));
        iconAdapter = new IconAdapter(getContext(), lists, this);
        iconlists.setAdapter(iconAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made while another screen was in front.
        initData();
    }

    /**
     * Reads all projects, builds the adapter on the first call and only swaps its list after that,
     * then shows the empty view or the content based on the adapter.
     */
    public void initData(){
        //query local project list
        ProjectStorage projectstorage = new ProjectStorage(getContext());
        ArrayList<ProjectModel> lists = projectstorage.getAll();
        if(adapter == null){
            adapter = new ProjectAdapter(getContext(), lists, this);
            listview.setAdapter(adapter);
        }else {
            adapter.setList(lists);
        }
        if(adapter.isEmpty()){
           statusView.showEmpty();
        }else {
            statusView.showContent();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either form request code that ends in RESULT_OK reloads the full list from storage,
        // whether a project was added or edited.
        if(resultCode == Activity.RESULT_OK){
            ArrayList<ProjectModel> lists = new ProjectStorage(getContext()).getAll();
            statusView.showContent();
            adapter.setList(lists);
        }

        if(requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){ //after returning from the app settings screen, request permission again
            requestStorePermission();
        }
    }

    @Override
    public void OnClick(ProjectModel item) {
        Intent intent = new Intent(getContext(), ProjectActivity.class);
        intent.putExtra(ProjectActivity.PARAM_ID, item.id);
        startActivity(intent);
    }

    @Override
    public void OnMoreClick(View view, ProjectModel item) {
        // The menu is anchored to the row's "more" view that was passed in.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.project_more_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemid  =  menuItem.getItemId();
                if(itemid == R.id.edit){
                    Intent intent = new Intent(getContext(), ProjectFormActivity.class);
                    // Passes the project id in the "id" extra and uses the edit request code, so
                    // saving reloads the list in onActivityResult.
                    intent.putExtra("id", item.id);
                    startActivityForResult(intent, TAG_REQUEST_PROJECT_EDIT_CODE);
                }else if(itemid == R.id.delete){
                    // The dialog callbacks receive only a View, so the id is kept in a field until
                    // onPositiveClicked reads it.
                    ProjectFragment.this.deleteProjectId = item.id;
                    BaseAlertDialog dialog = BaseAlertDialog.newInstance(getResources().getString(R.string.delete), getResources().getString(R.string.warn_delete_project), 0, getResources().getString(R.string.ok), getResources().getString(R.string.cancel), null, ProjectFragment.this);
                    dialog.show(getParentFragmentManager(), TAG_DELETE_PROJECT);
                }
                // Both branches have already acted, and false only reports the menu item as not
                // consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Set when Delete is chosen, used by onPositiveClicked, then reset to 0 after the delete.
     */
    private int deleteProjectId;
    @Override
    public void onPositiveClicked(View v) {
        FragmentManager manager = getParentFragmentManager();
        if(manager == null){
            return;
        }

        // Acts only when a fragment is found under the delete dialog's tag; otherwise the click is
        // ignored.
        Fragment fragment = manager.findFragmentByTag(TAG_DELETE_PROJECT);
        if(fragment!=null){
            //delete local project
            ProjectStorage projectStorage = new ProjectStorage(getContext());
            // The stored project is removed first, then its FTP entries for the same id, then its
            // row in the adapter.
            projectStorage.deleteItem(deleteProjectId);

            //delete ftp project
            FTPStorage ftpStorage = new FTPStorage(getContext());
            ftpStorage.deleteItems(deleteProjectId);

            //update list view
            adapter.deleteItem(deleteProjectId);
            deleteProjectId = 0;

            // Only the empty case needs a switch here, because the content view is already showing
            // when the row existed.
            if(adapter.isEmpty()){
                statusView.showEmpty();
            }
        }
    }

    @Override
    public void onNegativeClicked(View v) {
        // Cancel changes nothing; deleteProjectId keeps its value until the next Delete overwrites
        // it.
        getParentFragmentManager();
    }

    @Override
    public void onNeutralClicked(View v) {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onShow(AlertDialog dialog) {
        getParentFragmentManager();
    }

    @Override
    public void OnClick(IconBean item) {
        // The drawable id of the tapped icon.
        int id = item.getId();
        // Compares against the drawable ids given in initView; an icon with any other id does
        // nothing.
        if(id == R.drawable.ic_terminal){
            startActivity(new Intent(getContext(), ConsoleActivity.class));
        }else if(id == R.drawable.ic_command){
            startActivity(new Intent(getContext(), CommandTypesActivity.class));
        }else if(id == R.drawable.ic_algorithm){
            startActivity(new Intent(getContext(), AlgorithmTypesActivity.class));
        }
    }

    /**
     * Asks at most once across runs. For example, on the first call the stored value is not 1, so
     * 1 is saved and the request is made; every later call returns early, even if the user denied
     * the request.
     */
    public void checkPermission(){
        int permission = setting.getInteger("permission");
        if(permission==1){
            return;
        }
        setting.save("permission", 1);

        requestStorePermission();
    }

    /**
     * Requests only the permissions that are missing; if both are already held, the call does
     * nothing.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void requestStorePermission(){
        if(!EasyPermissions.hasPermissions(getContext(), STORAGE)){
            EasyPermissions.requestPermissions(
                    this, getString(R.string.storage_permission_required),
                    RC_STORAGE_PERM, STORAGE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result lets EasyPermissions dispatch onPermissionsGranted or
        // onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The list is reloaded once storage access is granted.
        initData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After "don't ask again", the system dialog can't be shown any more, so the user is sent
        // to app settings. The return from that screen arrives in onActivityResult, which asks
        // again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}

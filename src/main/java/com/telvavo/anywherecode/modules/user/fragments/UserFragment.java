/*
 * Shows a user center screen with the login state, account details and avatar loaded from the
 * server, a list of remote projects, and the locally stored file history. The login state is read
 * from Authentication when the view is created and kept in isLogin. Broadcasts from
 * CommonServiceReceiver and failed user-info lookups change it later, and each change redraws the
 * header through initUserInfo. Project sync uses one endpoint in two ways: GET fetches the remote
 * list, and POST uploads local projects with their FTP sites. In both cases a non-empty reply is
 * shown and written into local ProjectStorage. Both confirmation dialogs report to
 * onPositiveClicked, which tells them apart by their fragment tags. Changing the avatar runs a
 * storage permission check, then an image pick, a crop and an upload.
 */
package com.telvavo.anywherecode.modules.user.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.beans.project.JBProject;
import com.telvavo.anywherecode.beans.project.JBSite;
import com.telvavo.anywherecode.beans.user.JBUserInfo;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.http.HttpClient;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.FileHistoryModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.core.storage.HistoryStorage;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.core.utils.BitmapUtils;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.core.utils.ImageClipUtils;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.modules.system.activity.SettingActivity;
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.modules.user.activity.AccountSettingActivity;
import com.telvavo.anywherecode.modules.user.activity.LoginActivity;
import com.telvavo.anywherecode.modules.user.adapter.FileHistoryAdapter;
import com.telvavo.anywherecode.modules.user.adapter.RemoteProjectAdapter;
import com.telvavo.anywherecode.view.ACImageView;
import com.telvavo.anywherecode.view.MultipleStatusView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static android.app.Activity.RESULT_OK;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserFragment extends Fragment implements BaseAlertDialog.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Keys shared by USER_UPDATE_INFO broadcasts and the avatar upload. TAG_FIELD names the
     * changed field and TAG_VALUE carries the new value. For example, field "username" with value
     * "new_name" renames the header in onReceive.
     */
    public final static String FIELD_USERNAME = "username";
    public final static String FIELD_EMAIL = "email";
    public final static String FIELD_AVATAR = "avatar";
    public final static String TAG_FIELD = "field";
    public final static String TAG_VALUE = "value";
    /**
     * Request code that onActivityResult treats as the picked-image step, whose Uri is handed to
     * ImageClipUtils.clip. Request code 2 is then handled as the finished crop.
     */
    public final static int REQUEST_CROP_IMAGE_SMALL = 1;

    /**
     * Fragment tags for the two BaseAlertDialog instances. onPositiveClicked looks them up in the
     * parent fragment manager to decide what the OK button means.
     */
    private final static String TAG_NOTIFY_SYNC = "notify_sync_dialog";
    private final static String TAG_CLEAR_HISTORY = "clear_history_dialog";

    private static final int RC_STORAGE_PERM = 123;
    private static final String[] STORAGE =
            {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};


    private String mParam1;
    private String mParam2;

    //Toolbar
    private Toolbar toolbar;
    //Root layout
    private CoordinatorLayout coordinatorLayout;
    //View components
    private TextView tv_username, tv_id, remoteProjectTextView, editTextView, syncTextView, historyTextView, clearTextView;
    private ACImageView avatarImageView;
    private MultipleStatusView projectStatusView, historyStatusView;
    private RecyclerView projectListView, historyListView;

    /**
     * Cached login state. onCreateView sets it from Authentication. After that, only the login and
     * logout broadcasts and getUserInfo change it, the last when the server returns an error or no
     * user.
     */
    private boolean isLogin = false;

    /**
     * Created lazily by the first successful reply that holds at least one project, and refilled
     * with setData after that. sync and initRemoteProject share it, so only one adapter is ever
     * attached to projectListView.
     */
    private RemoteProjectAdapter adapter;
    /**
     * Last user info loaded by getUserInfo. It stays null until that succeeds, and
     * USER_UPDATE_INFO broadcasts patch it only when it is present.
     */
    private JBUserInfo userInfo = null;

    /**
     * Crop output Uri returned by ImageClipUtils.clip. It carries state between the two
     * onActivityResult calls and is reset after the crop result is handled. A crop result that
     * arrives with no pending Uri is ignored.
     */
    private Uri tmpAvatarUri = null;

    /**
     * Set by a login or register broadcast. onResume then reloads remote projects with the sync
     * prompt enabled and clears the flag, so the prompt is offered once per login.
     */
    private boolean sync_flag = false;

    public UserFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserFragment.
     */
    public static UserFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so the system can restore them when it recreates the
        // fragment with the empty constructor.
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_user, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        coordinatorLayout = root.findViewById(R.id.rootLayout);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called. The cast on the next
        // line requires the host to be an AppCompatActivity, because the toolbar becomes that
        // activity's action bar.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        //初始化控件
        tv_username = root.findViewById(R.id.tv_username);
        tv_id = root.findViewById(R.id.tv_id);
        avatarImageView = root.findViewById(R.id.iv_avatar);
        remoteProjectTextView = root.findViewById(R.id.tv_remote_project);
        editTextView = root.findViewById(R.id.tv_edit);
        syncTextView = root.findViewById(R.id.tv_sync);
        historyTextView = root.findViewById(R.id.tv_history);
        clearTextView = root.findViewById(R.id.tv_clear);
        projectStatusView = root.findViewById(R.id.projectStatusView);
        historyStatusView = root.findViewById(R.id.historyStatusView);
        projectListView = root.findViewById(R.id.projectListView);
        historyListView = root.findViewById(R.id.historyListView);
        // Must be read before initView runs, because initView and initUserInfo choose between the
        // logged-in and guest layouts from this flag.
        isLogin = Authentication.getInstance().isLogin();
        //broadcast
        if (!CommonServiceReceiver.getInstance().isRegistered(serviceReceiver)) {
            // The check keeps the same callback from being added twice when the view is recreated.
            // onDestroyView removes it again.
            CommonServiceReceiver.getInstance().register(serviceReceiver);
        }
        // Besides wiring the views, initView starts the user-info request and the first remote
        // project load.
        initView();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Removing the callback here stops broadcasts from touching views that belong to a
        // destroyed layout. onCreateView registers it again for the next view.
        super.onDestroyView();
        //broacast
        CommonServiceReceiver.getInstance().unregister(serviceReceiver);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the shared toolbar menu so that only the ucenter_menu
        // entries are shown.
        menu.clear();
        inflater.inflate(R.menu.ucenter_menu,menu);
    }

    /**
     * 组件逻辑初始化;
     */
    @Override
    public void onResume() {
        super.onResume();
        // History is reloaded on every resume, so changes made to HistoryStorage while this screen
        // was hidden appear when the user comes back.
        initHistory();
        if (sync_flag) {
            // Runs only after a login or register broadcast. Passing true lets a non-empty remote
            // list lead to the sync prompt in notifySync.
            initRemoteProject(true);
            sync_flag = false;
        }
    }

    /**
     * 初始化视图组件;
     */
    private void initView() {
        projectListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // setCompoundDrawables draws each drawable within its own bounds, so the bounds are set to
        // the icon size first. Without them the icons would not show at a usable size.
        int text_size = (int) getResources().getDimension(R.dimen.ucenter_text_icon_size);
        //设置项目图标;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_project);
        drawable.setBounds(0, 0, text_size, text_size);
        remoteProjectTextView.setCompoundDrawables(drawable, null, null, null);
        //编辑箭头;
        Drawable arrow_drawable = getResources().getDrawable(R.drawable.ic_arrow_right);
        arrow_drawable.setBounds(0, 0, text_size, text_size);
        editTextView.setCompoundDrawables(null, null, arrow_drawable, null);
        //历史纪录图标;
        Drawable history_drawable = getResources().getDrawable(R.drawable.ic_history);
        history_drawable.setBounds(0, 0, text_size, text_size);
        historyTextView.setCompoundDrawables(history_drawable, null, null, null);
        //初始化按钮动作
        avatarImageView.setOnClickListener(view -> {
            if (isLogin)
                checkPermission();
            else
                startActivity(new Intent(getActivity(), LoginActivity.class));
        });
        editTextView.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), AccountSettingActivity.class));
        });
        // Uploads local projects to the server. Taps are ignored while logged out.
        syncTextView.setOnClickListener(view -> {
            if (isLogin) sync(true);
        });
        // The fragment itself is the dialog listener. The OK press is recognised in
        // onPositiveClicked by TAG_CLEAR_HISTORY.
        clearTextView.setOnClickListener(view -> {
            BaseAlertDialog
                    .newInstance(getString(R.string.confirm), getString(R.string.confirm_clear_history), 0, getString(R.string.ok), getString(R.string.cancel), null, this)
                    .show(getParentFragmentManager(), TAG_CLEAR_HISTORY);
        });
        //其余组件初始化
        initUserInfo();
        // The first load passes false, so opening the screen never shows the sync prompt. Only a
        // fresh login does, through sync_flag.
        initRemoteProject(false);
    }

    /**
     * 执行项目同步;
     *
     * @param notify 是否将本地项目上传到远程服务器
     */
    private void sync(boolean notify) {
        // One callback serves both the POST and the GET request. A reply that cannot be parsed, or
        // that has a nonzero error code, returns without any change. An empty project list also
        // changes nothing and shows no toast.
        HttpRequestCallback callback_remote = new HttpRequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                JBResponse<ArrayList<JBProject>> response_bean = response.json(new TypeToken<JBResponse<ArrayList<JBProject>>>() {
                }.getType());
                if (response_bean == null || response_bean.getError() != 0)
                    return;
                ArrayList<JBProject> projects = response_bean.getData();
                // isAdded guards the view and context use, because the reply can arrive after the
                // fragment has been detached.
                if (projects.size() > 0 && isAdded()) {
                    projectStatusView.showContent();
                    if (adapter == null) {
                        adapter = new RemoteProjectAdapter(getContext(), projects, new RemoteProjectClickListener());
                        projectListView.setAdapter(adapter);
                    } else {
                        adapter.setData(projects);
                    }
                    //写进数据库;
                    ProjectStorage projectStorage = new ProjectStorage(getContext());
                    projectStorage.sync(projects);
                    Toast.makeText(getContext(), R.string.sync_success, Toast.LENGTH_SHORT).show();
                }

            }
        };
        //添加回调
        if (notify) {
            //将项目数据发送到远程服务器
            LinkedHashMap<String, String> data_post = new LinkedHashMap<>();
            // The POST body is one form field, "data", holding a JSON array of projects with their
            // FTP sites. For example, two local projects where only the first has one FTP entry
            // become [{..., sites:[{...}]}, {..., sites:[]}].
            String api = Config.makeApi("/v1/project/sync");
            //创建项目对象
            ArrayList<ProjectModel> projectModels = new ProjectStorage(getContext()).getAll();
            FTPStorage ftpStorage = new FTPStorage(getContext());
            ArrayList<JBProject> projects = new ArrayList<>();
            for (ProjectModel model : projectModels) {
                //创建FTP对象
                ArrayList<FTPModel> ftpModels = ftpStorage.getAll(model.id);
                ArrayList<JBSite> sites = new ArrayList<>();
                JBProject project = new JBProject(model);
                for (FTPModel ftp : ftpModels) {
                    JBSite site = new JBSite(ftp);
                    sites.add(site);
                }
                project.setSites(sites);
                projects.add(project);
            }
            String data_raw = new Gson().toJson(projects);
            data_post.put("data", data_raw);
            HttpUtils.post(api, data_post, callback_remote);
        } else {
            // Fetches the server's list without uploading anything. The shared callback then
            // stores it locally.
            HttpUtils.get(Config.makeApi("/v1/project/sync"), callback_remote);
        }
    }

    /**
     * 初始化用户数据;
     */
    private void initUserInfo() {
        if (isLogin) {
            // The header is filled at once from Authentication's cached name and id. getUserInfo
            // then replaces the name with the server's copy when it answers.
            tv_username.setText(Authentication.getInstance().getUsername());
            tv_id.setText(String.format(getString(R.string.ucenter_id_template), String.valueOf(Authentication.getInstance().getId())));
            editTextView.setVisibility(View.VISIBLE);
            //从远程服务器获得用户信息
            getUserInfo();
        } else {
            // Guest layout: placeholder name, "--" as the id, the edit entry hidden, the default
            // avatar, and a login prompt in place of the project list.
            tv_username.setText(R.string.not_login);
            tv_id.setText(String.format(getString(R.string.ucenter_id_template), "--"));
            editTextView.setVisibility(View.GONE);
            avatarImageView.setImageResource(R.drawable.ic_user_avatar);
            errorProjectView();
        }
    }

    /**
     * 初始化远程项目列表;
     *
     * @param notify 是否需要监测同步
     */
    private void initRemoteProject(final boolean notify) {
        // Guests send no request, so the project area keeps the login prompt that initUserInfo
        // set.
        if (!isLogin)
            return;
        //显示loading;
        projectStatusView.showLoading();
        String api = Config.makeApi("/v1/project/sync");
        HttpUtils.get(api, new HttpRequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                JBResponse<ArrayList<JBProject>> response_bean = response.json(new TypeToken<JBResponse<ArrayList<JBProject>>>() {
                }.getType());
                if (response_bean == null || response_bean.getError() != 0)
                    return;
                ArrayList<JBProject> projects = response_bean.getData();
                // Unlike sync, this path shows the no-project view for an empty list and never
                // writes to local storage.
                if (isAdded()) {
                    if (projects.size() > 0) {
                        projectStatusView.showContent();
                        if (adapter == null) {
                            adapter = new RemoteProjectAdapter(getContext(), projects, new RemoteProjectClickListener());
                            projectListView.setAdapter(adapter);
                        } else {
                            adapter.setData(projects);
                        }
                        // notifySync asks only when local storage holds no projects. A user who
                        // already has local projects gets no prompt.
                        if (notify) notifySync();
                    } else {
                        emptyProjectView();
                    }
                }
            }
        });
    }

    /**
     * 历史记录逻辑初始化;
     */
    private void initHistory() {
        HistoryStorage historyStorage = new HistoryStorage(getContext());
        ArrayList<FileHistoryModel> models = historyStorage.getAll();
        // An empty store shows the empty view but leaves any existing adapter in place.
        if (models.size() == 0) {
            emptyHistoryView();
        } else {
            historyStatusView.showContent();
            // The divider, layout manager and adapter are set only once. Later calls just swap the
            // data, so repeated resumes do not stack extra divider decorations.
            if (historyListView.getAdapter() == null) {
                historyListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                historyListView.setLayoutManager(new LinearLayoutManager(getContext()));
                historyListView.setAdapter(new FileHistoryAdapter(getContext(), models, new FileHistoryClickListener()));
            } else {
                ((FileHistoryAdapter) historyListView.getAdapter()).setData(models);
            }
        }
    }

    private void getUserInfo() {
        // There are four outcomes. A network error shows a toast. An unparsable body shows a
        // toast. Error code 0 with data fills the header and loads the avatar. Any other reply
        // drops the screen to the guest layout.
        HttpRequest httpClient = HttpClient.newClient(Config.makeApi("/v1/member/info")).setCallback(new HttpRequestCallback() {
            @Override
            public void onError(HttpRequest request, HttpResponse response) {
                super.onError(request, response);
                // The error reply can arrive after detach, when getContext would return null for
                // the toast.
                if (!isAdded())
                    return;
                Toast.makeText(getContext(), R.string.network_response_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                JBResponse<JBUserInfo> response_bean = response.json(new TypeToken<JBResponse<JBUserInfo>>() {
                }.getType());
                // Once detached there is no context or view to update, so the result is dropped.
                if (!isAdded())
                    return;
                if (response_bean == null) {
                    Toast.makeText(getContext(), R.string.network_response_parse_failed, Toast.LENGTH_SHORT).show();
                } else {
                    if (response_bean.getError() == 0) {
                        JBUserInfo userInfo = response_bean.getData();
                        //缓存用户信息
                        UserFragment.this.userInfo = userInfo;
                        //填充用户信息
                        if (userInfo != null) {
                            tv_username.setText(userInfo.getUsername());
                            if (isAdded())
                                tv_id.setText(String.format(getString(R.string.ucenter_id_template), String.valueOf(Authentication.getInstance().getId())));
                            String avatarUrl = userInfo.getAvatar();
                            // A second request loads the avatar only when the URL is non-empty. If
                            // the bytes do not decode to a bitmap, the current image stays.
                            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                                HttpRequest client = HttpClient.newClient(avatarUrl).setCallback(new HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(HttpRequest request, HttpResponse response) {
                                        super.onSuccess(request, response);
                                        byte[] imageData = response.body(true);
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                        if (bitmap != null)
                                            avatarImageView.setImageBitmap(bitmap);
                                    }
                                });
                                HttpClient.exec(client);
                            }
                        } else {
                            // The server returned no user, so the screen falls back to the guest
                            // layout. Only the local isLogin flag is cleared here.
                            isLogin = false;
                            initUserInfo();
                        }
                    } else {
                        // A nonzero error code is treated as a lost session. The header is reset
                        // and the server's message is shown.
                        isLogin = false;
                        initUserInfo();
                        Toast.makeText(getContext(), response_bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HttpClient.exec(httpClient);
    }

    /**
     * 设置用户未登录相关错误信息视图组件;
     */
    private void errorProjectView() {
        // Height is icon size plus 2.5 times padding_medium plus the text size, truncated to int
        // pixels. For example, 48 + 2.5 × 16 + 14.5 = 102.5 gives 102.
        float text_size = getResources().getDimension(R.dimen.fs_small);
        float icon_size = getResources().getDimension(R.dimen.small_empty_size);
        float padding_size = getResources().getDimension(R.dimen.padding_medium) * 2.5f;
        int view_height = (int) (icon_size + padding_size + text_size);
        // After showError inflates the error layout, its hint text view can be found inside
        // projectStatusView.
        projectStatusView.showError(R.layout.ucenter_project_error_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view_height));
        //单击登录
        TextView statusTextView = projectStatusView.findViewById(R.id.status_hint_content);
        if (statusTextView != null) {
            // setFlags replaces the whole paint flag set with just underline. emptyProjectView
            // sets it back to 0.
            statusTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            statusTextView.setText(R.string.not_login);
            statusTextView.setOnClickListener(view -> {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            });
        }
    }

    /**
     * 设置服务器端无远程项目错误视图组件;
     */
    private void emptyProjectView() {
        float text_size = getResources().getDimension(R.dimen.fs_small);
        float icon_size = getResources().getDimension(R.dimen.small_empty_size);
        float padding_size = getResources().getDimension(R.dimen.padding_medium) * 2.5f;
        int view_height = (int) (icon_size + padding_size + text_size);
        projectStatusView.showError(R.layout.ucenter_project_error_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view_height));
        //移除点击事件
        TextView statusTextView = projectStatusView.findViewById(R.id.status_hint_content);
        if (statusTextView != null) {
            // Both methods reuse ucenter_project_error_view. This clears the underline and the
            // login click that errorProjectView may have left on the same hint view.
            statusTextView.getPaint().setFlags(0);
            statusTextView.setText(R.string.no_remote_project);
            statusTextView.setOnClickListener(null);
        }
    }

    /**
     * 设置无历史纪录错误视图组件;
     */
    private void emptyHistoryView() {
        float text_size = getResources().getDimension(R.dimen.fs_small);
        float icon_size = getResources().getDimension(R.dimen.small_empty_size);
        float padding_size = getResources().getDimension(R.dimen.padding_medium) * 2.5f;
        int view_height = (int) (icon_size + padding_size + text_size);
        // Same height formula as the project error views, but with the history empty layout.
        historyStatusView.showError(R.layout.ucenter_history_empty_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view_height));
    }

    /**
     * 提示项目远程同步;
     */
    public void notifySync() {
        // The prompt appears only when there are no local projects. Pressing OK reaches
        // onPositiveClicked, which runs sync(false) to download the remote list.
        ProjectStorage projectStorage = new ProjectStorage(getContext());
        if (projectStorage.rowCount() == 0) {
            BaseAlertDialog
                    .newInstance(getResources().getString(R.string.notify_sync), getResources().getString(R.string.notify_sync_message), 0, getResources().getString(R.string.ok), getResources().getString(R.string.cancel), null, this)
                    .show(getParentFragmentManager(), TAG_NOTIFY_SYNC);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each selection is reported as handled. Only the settings
        // item opens a screen.
        if (item.getItemId()==R.id.settings){
            //打开设置
            startActivity(new Intent(getContext(), SettingActivity.class));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i("test","resultCode:"+resultCode+";requestCode:"+requestCode);
        // Avatar flow in two steps. Code 1 carries the picked image, which is sent to cropping.
        // Code 2 is the crop result. Results that are not OK are ignored, so a cancelled crop
        // leaves tmpAvatarUri set until the next crop result.
        if (resultCode == RESULT_OK) {
            if(requestCode==REQUEST_CROP_IMAGE_SMALL){
                 tmpAvatarUri = ImageClipUtils.clip(this, data.getData());
            } else if (requestCode==2) {
                //裁剪完成;
                if (tmpAvatarUri == null)
                    return;
                try {
                    // The cropped bitmap is shown at once, before the upload. The upload's result
                    // does not change the view.
                    Bitmap avatar=MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),tmpAvatarUri);
                    avatarImageView.setImageBitmap(avatar);
                    //发送到服务器;
                    String avatar_raw = BitmapUtils.convertBitmapToString(avatar);
                    if (avatar_raw != null) {
                        LinkedHashMap<String, String> params = new LinkedHashMap<>();
                        // Sent in the same field and value shape as USER_UPDATE_INFO, with field
                        // "avatar" and the bitmap encoded as a string.
                        params.put(UserFragment.TAG_FIELD, UserFragment.FIELD_AVATAR);
                        params.put(UserFragment.TAG_VALUE, avatar_raw);

                        HttpUtils.post(Config.makeApi("/v1/member/update_info"), params, new HttpRequestCallback() {
                            @Override
                            public void onSuccess(HttpRequest request, HttpResponse response) {
                                super.onSuccess(request, response);
                            }

                            @Override
                            public void onComplete(HttpRequest request, HttpResponse response) {
                                super.onSuccess(request, response);
                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared whether or not loading the bitmap threw, so the same Uri is not reused.
                tmpAvatarUri=null;
            }
        }
    }

    private CommonServiceReceiver.Callback serviceReceiver = new CommonServiceReceiver.Callback() {
        // EventBus delivers on the main thread, so the handlers can update views directly. The
        // "type" entry must hold a CommonServiceMsg.Type.
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onReceive(Bundle data) {
            if (data != null) {
                CommonServiceMsg.Type type = (CommonServiceMsg.Type) data.getSerializable("type");
                switch (type) {
                    case USER_LOGIN:
                    case USER_REGISTER:
                        // Login or register redraws the header at once. The project reload waits
                        // for onResume through sync_flag.
                        isLogin = true;
                        initUserInfo();
                        sync_flag = true;
                        break;
                    case USER_LOGOUT:
                    case USER_LOGOFF:
                        isLogin = false;
                        initUserInfo();
                        // initUserInfo has just shown the login prompt. This call then replaces it
                        // with the no-remote-project hint and removes the login click.
                        emptyProjectView();
                        break;
                    case USER_UPDATE_INFO:
                        String field = data.getString(TAG_FIELD);
                        String value = data.getString(TAG_VALUE);
                        // A username change updates the header and the cache. An email change
                        // updates only the cache. Any other field, or a missing field or value, is
                        // ignored.
                        if (field !=null && value != null ) {
                            if (field.equals(FIELD_USERNAME)){
                                tv_username.setText(value);
                                if (userInfo!=null)
                                    userInfo.setUsername(value);
                            } else if (field.equals(FIELD_EMAIL)){
                                if (userInfo!=null)
                                    userInfo.setEmail(value);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onPositiveClicked(View view) {
        // Both dialogs share this listener. The sync dialog is checked first and returns, so if
        // both tags are present, only sync runs.
        FragmentManager fm = getParentFragmentManager();
        if (fm != null) {
            Fragment notifySyncDialog = fm.findFragmentByTag(TAG_NOTIFY_SYNC);
            if (notifySyncDialog != null) {
                //同步项目
                sync(false);
                return;
            }
            Fragment clearHistoryDialog = fm.findFragmentByTag(TAG_CLEAR_HISTORY);
            if (clearHistoryDialog != null) {
                //清空历史纪录
                HistoryStorage historyStorage = new HistoryStorage(getContext());
                historyStorage.clearAll();
                FileHistoryAdapter adapter = (FileHistoryAdapter) historyListView.getAdapter();
                if (adapter != null) {
                    adapter.clear();
                    emptyHistoryView();
                }
            }
        }
    }

    /**
     * Cancel needs no action here. Neither dialog changes anything unless OK is pressed.
     */
    @Override
    public void onNegativeClicked(View view) {

    }

    @Override
    public void onNeutralClicked(View view) {

    }

    /**
     * The dialogs are created without an item list, so there is no selection to handle.
     */
    @Override
    public void onItemSelected(int position) {

    }

    //执行检查权限动作
    public void checkPermission() {
        // Without both permissions, an indefinite snackbar explains the need first, and its OK
        // action starts the system request. With both granted, the picker opens directly.
        if (!EasyPermissions.hasPermissions(getContext(), STORAGE)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.storage_permission_get, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, view -> requestStorePermission());
            snackbar.show();
        } else {
            ImageClipUtils.choose(this);
        }
    }

    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void requestStorePermission() {
        // Requests only when something is missing. When @AfterPermissionGranted re-runs this
        // method after a grant, the check passes and nothing happens, because onPermissionsGranted
        // opens the picker.
        if (!EasyPermissions.hasPermissions(getContext(), STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission_required),
                    RC_STORAGE_PERM, STORAGE);
        }
    }

    //请求权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions needs the raw result to call onPermissionsGranted, onPermissionsDenied
        // and the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //当权限获取成功之后;
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        ImageClipUtils.choose(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only when the user chose "don't ask again" does this send them to the app's settings
        // screen. An ordinary denial is dropped until the avatar is tapped again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * 远程项目点击监听器;
     */
    private class RemoteProjectClickListener implements RemoteProjectAdapter.OnItemClickListener {

        @Override
        public void OnClick(JBProject project) {
            //不在这里处理
        }
    }

    /**
     * 文件历史点击监听器;
     */
    private class FileHistoryClickListener implements FileHistoryAdapter.OnItemClickListener {

        @Override
        public void OnClick(FileHistoryModel model) {
            //打开文件所在项目;
            Intent intent = new Intent(getActivity(), ProjectActivity.class);
            // Opens the project that owns the history entry and passes the file path, so
            // ProjectActivity receives both.
            intent.putExtra(ProjectActivity.PARAM_ID, model.project_id);
            intent.putExtra(ProjectActivity.PARAM_FILENAME, model.path);
            startActivity(intent);
        }

        @Override
        public void OnMoreClick(View view, FileHistoryModel model) {

        }
    }
}

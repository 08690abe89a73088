/*
 * Displays and controls the transfer queue held by the shared TransferTaskPoolAdapter singleton,
 * for the project passed in the fragment arguments. onCreate reads the ProjectModel, and
 * onCreateView builds the list and the overflow menu. Once the service connects, the adapter gets
 * the activity, the project path and an id-to-name map of the project's FTP sites, and is then
 * attached to the list. Service messages and menu actions switch between the empty and content
 * views and refresh the title through updateTransferStatus.
 */
package com.telvavo.anywherecode.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.adapter.TransferTaskAdapter;
import com.telvavo.anywherecode.adapter.TransferTaskPoolAdapter;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.TransferTask;
import com.telvavo.anywherecode.core.TransferTaskPool;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.service.NetworkService;
import com.telvavo.anywherecode.view.MultipleStatusView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the shared transfer task list for one project. The list is filled only after
 * NetworkService is bound, which happens in onStart, and the fragment listens for service messages
 * until onStop.
 */
public class TransferFragment extends Fragment implements TransferTaskAdapter.OnItemClickListener, BaseAlertDialog.OnDialogShowListener, BaseAlertDialog.OnClickListener {

    public static final String TAG = "TransferFragment";
    private static final String PARAM_PROJECT = "project";

    private TransferTaskPoolAdapter adapter;
    private ImageView moreImageView;
    private PopupMenu popupMenu;
    private TextView transfer_title;
    private RecyclerView recyclerView;

    private MultipleStatusView multipleStatusView;

    private ProjectModel data;

    /**
     * Set by the cast in onAttach, so attaching this fragment to any host other than
     * ProjectActivity throws ClassCastException.
     */
    private ProjectActivity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ProjectActivity)context;
    }

    /**
     * The project goes into the arguments as a Parcelable so the fragment can be recreated with
     * it; onCreate reads it back under the same key.
     */
    public static TransferFragment newInstance(ProjectModel data) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_PROJECT, data);
        fragment.setArguments(args);
        return fragment;
    }

    private NetworkService service;

    /**
     * onServiceDisconnected does nothing, so the service field keeps the last bound instance.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((NetworkService.NetworkBinder) binder).getService();
            // The bound service is handed to the pool before the adapter singleton is fetched; the
            // returned value is not kept.
            TransferTaskPool.getInstance(service);

            adapter = TransferTaskPoolAdapter.getInstance();
            if(adapter!=null)
                adapter.setContext(activity);

            adapter.SetRootDir(data.path);
            // Maps FTP id to site name for the adapter; with duplicate ids HashMap.put keeps the
            // later one, so sites (3, "a") then (3, "b") leave 3 mapped to "b".
            HashMap<Integer, String> siteList = new HashMap<>();
            int size = data.ftps.size();
            for(int i=0; i<size; i++){
                FTPModel ftp = data.ftps.get(i);
                siteList.put(ftp.id, ftp.name);
            }
            adapter.SetSiteList(siteList);
            // The list only gets its adapter here, so it stays blank until binding completes.
            recyclerView.setAdapter(adapter);

            // Only switches to content; if there are no tasks, the empty view set in initView is
            // left as it is.
            if (adapter != null && adapter.getTaskCount() > 0) {
                multipleStatusView.showContent();
            }

            updateTransferStatus();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, data stays null.
        if (getArguments() != null) {
            data = getArguments().getParcelable(PARAM_PROJECT);
        }

        Log.i("test", "transfer on create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("test", "transfer onCreateView");
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);
        multipleStatusView = view.findViewById(R.id.multiple_status_view);
        transfer_title = view.findViewById(R.id.transfer_title);
        recyclerView = view.findViewById(R.id.listview);
        // 设置布局管理器
        TaskListLayoutManager layoutManager = new TaskListLayoutManager(this.getContext());
        // The custom manager catches IndexOutOfBoundsException thrown during layout.
        recyclerView.setLayoutManager(layoutManager);
        moreImageView = view.findViewById(R.id.more_menu);
        initView();
        initData();
        return view;
    }

    public void initData() {
    }

    public void initView() {

        // On first creation the adapter field is still null, because it is only set in
        // onServiceConnected, so the empty view is shown. A later view recreation with an adapter
        // already set can show content at once.
        if (adapter != null && adapter.getTaskCount() > 0) {
            multipleStatusView.showContent();
        } else {
            multipleStatusView.showEmpty();
        }

        recyclerView.setItemAnimator(null);// 禁用动画
        recyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getContext(), R.color.divider)));

        // A new popup is built on every click and kept in the field so onPause can dismiss it.
        moreImageView.setOnClickListener(view -> {
            popupMenu = new PopupMenu(getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.transfer_manager_more, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {

                int id = item.getItemId();
                // Only Start and Stop refresh the title right away; Clear, RemoveFailed,
                // RetryFailed and debug update neither the title nor the status view here.
                if (id == R.id.start) {
                    TransferTaskPoolAdapter.getInstance().Start();
                    updateTransferStatus();
                } else if (id == R.id.stop) {
                    TransferTaskPoolAdapter.getInstance().Stop();
                    updateTransferStatus();
                } else if (id == R.id.clear) {
                    TransferTaskPoolAdapter.getInstance().Clear();
                } else if (id == R.id.remove_failed) {
                    TransferTaskPoolAdapter.getInstance().RemoveFailed();
                } else if (id == R.id.retry_failed) {
                    TransferTaskPoolAdapter.getInstance().RetryFailed();
                } else if (id == R.id.debug) {
                    Log.i("test", "debug");
                    TransferTaskPoolAdapter.getInstance().debug();
                }
                // Returning true marks every item, handled or not, as consumed.
                return true;
            });
            popupMenu.show();
        });

    }

    // UI状态更新函数
    public void updateTransferStatus() {

        // The title comes from the pool's running flag and task count. For example, running with 3
        // tasks shows transferring, running with 0 tasks shows waiting, and not running shows
        // pause whatever the count. The pool is fetched directly, but the count uses the adapter
        // field, so a null field counts as no tasks.
        TransferTaskPoolAdapter pool = TransferTaskPoolAdapter.getInstance();
        boolean isStarting = pool.isStarting();
        if (isStarting) {
            if (adapter != null && adapter.getTaskCount() > 0) {
                transfer_title.setText(R.string.transferring);
            } else {
                transfer_title.setText(R.string.waiting);
            }
        } else {
            transfer_title.setText(R.string.pause);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent(getContext(), NetworkService.class);
        Log.i("test", "transefer start");
        // Paired with unbindService and unregister in onStop.
        getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        // The check prevents a second registration when onStart runs again while the receiver is
        // still registered.
        if (!CommonServiceReceiver.getInstance().isRegistered(serviceReceiver))
            CommonServiceReceiver.getInstance().register(serviceReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("test", "transefer resume");
    }

    @Override
    public void onStop() {

        super.onStop();
        Log.i("test", "transefer stop");
        // Each stop unbinds, so the next onStart binds again and onServiceConnected repeats the
        // whole adapter setup.
        getContext().unbindService(conn);
        CommonServiceReceiver.getInstance().unregister(serviceReceiver);
    }

    @Override
    public void onPause() {

        super.onPause();
        Log.i("test", "transefer pause");
        // popupMenu stays null until the menu button is first clicked.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is a shared singleton, so clearing its context stops it from referring to
        // the activity after this view is gone.
        if (adapter != null) {
            adapter.setContext(null);
        }

    }

    /**
     * Subscribed with ThreadMode.MAIN, so messages arrive on the main thread and can change views
     * directly; message types not listed in the switch are ignored.
     */
    CommonServiceReceiver.Callback serviceReceiver = new CommonServiceReceiver.Callback() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceive(Bundle bundle) {

            if (bundle == null) return;
            CommonServiceMsg.Type msgType = (CommonServiceMsg.Type) bundle.getSerializable("type");

            switch (msgType) {
                case TASK_ADDED:
                    Log.i("test", "transefer task add");
                    // A new task switches to content only if the adapter reports at least one
                    // task.
                    if (adapter != null && adapter.getTaskCount() > 0) {
                        multipleStatusView.showContent();
                    }

                    break;
                case TASK_COMPLETE:
                    // After a completion, the empty view appears once the count drops to zero or
                    // below.
                    if (adapter != null && adapter.getTaskCount() <= 0) {
                        multipleStatusView.showEmpty();
                    }
                    break;
                case TASK_WAIT:
                    // The waiting state only changes the title, not the status view.
                    updateTransferStatus();
                    break;
                case TASK_EMPTY:
                    if (adapter != null && adapter.getTaskCount() == 0) {
                        multipleStatusView.showEmpty();
                    }
                    break;
            }
        }
    };

    /**
     * Wraps LinearLayoutManager so an IndexOutOfBoundsException in a layout pass is printed and
     * the pass ends, instead of the exception propagating.
     */
    private class TaskListLayoutManager extends LinearLayoutManager {
        public TaskListLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog callbacks here and the item callbacks below are empty, so these events have no
     * effect in this fragment.
     */
    @Override
    public void onShow(AlertDialog dialog) {
    }

    @Override
    public void onNegativeClicked(View button) {
    }
    @Override
    public void onNeutralClicked(View button) {
    }

    @Override
    public void onPositiveClicked(View button) {
    }

    @Override
    public void onItemSelected(int position) {
    }


    // TransferTaskAdapter.OnItemClickListener
    @Override
    public void OnClick(TransferTask item) {

    }

    @Override
    public void OnMoreClick(View anchor, TransferTask item) {

    }
}

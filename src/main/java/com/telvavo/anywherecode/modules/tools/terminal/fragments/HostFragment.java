/*
 * Shows the saved hosts in a list inside ConsoleActivity and lets the user open or delete them.
 * onCreateView inflates the layout, sets up the list, and loads hosts from HostDatabase into a
 * HostAdapter that reports taps back to this fragment. A tap on a row opens a client for that
 * host's URI. The overflow menu stores the chosen host in mCurrent and, for delete, shows a
 * confirmation dialog tagged TAG_DELETE_HOST. The dialog's positive callback reads mCurrent, so
 * the menu must set it before the dialog is shown.
 */
package com.telvavo.anywherecode.modules.tools.terminal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.modules.tools.terminal.ConsoleActivity;
import com.telvavo.anywherecode.modules.tools.terminal.adapter.HostAdapter;
import com.telvavo.anywherecode.modules.tools.terminal.bean.HostBean;
import com.telvavo.anywherecode.modules.tools.terminal.data.HostStorage;
import com.telvavo.anywherecode.modules.tools.terminal.util.HostDatabase;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

public class HostFragment extends Fragment implements HostAdapter.OnItemClickListener,
        BaseAlertDialog.OnClickListener, BaseAlertDialog.OnDialogShowListener {
    public static final String TAG_EDIT_HOST = "edit_host_dialog";
    /**
     * Tag of the delete confirmation dialog; onPositiveClicked looks it up to tell that the click
     * came from that dialog.
     */
    public static final String TAG_DELETE_HOST = "delete_host_dialog";

    private HostAdapter adapter;
    /**
     * Set in onAttach; OnClick does nothing while it is null.
     */
    private ConsoleActivity mActivity;
    /**
     * Host picked from the overflow menu; it stays set after the dialog closes and changes only on
     * the next menu choice.
     */
    private HostBean mCurrent;
    private RecyclerView recyclerView;


    /**
     * Factory method for creating the fragment.
     *
     * @return A new instance of fragment HostFragment.
     */
    public static HostFragment newInstance() {
        HostFragment fragment = new HostFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host, container, false);

        // This must be assigned before initView and initData, because both use it.
        recyclerView = view.findViewById(R.id.lists);

        initView();
        initData();

        return view;
    }

    private void initView()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getContext(),R.color.dividerDark)));
    }

    private void initData()
    {
        adapter = new HostAdapter(getContext(),this);
        recyclerView.setAdapter(this.adapter);

        HostStorage storage = HostDatabase.get(getContext());
        // Fills the adapter once, when the view is created, from whatever the storage returns.
        this.adapter.setData(storage.getHosts(true));
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity is not a ConsoleActivity.
        mActivity = (ConsoleActivity) context;
    }

    @Override
    public void OnClick(@NonNull HostBean bean) {
        if(mActivity !=null) {
            // Opens a session for the tapped host's URI, then hides the drawer that holds this
            // list.
            mActivity.openClient(bean.getUri());
            mActivity.closeDrawerLayout();
        }
    }

    @Override
    public void OnMoreClick(@NonNull View v, @NonNull HostBean bean) {
            PopupMenu pop = new PopupMenu(getContext(), v);

            pop.getMenuInflater().inflate(R.menu.host_more_menu,pop.getMenu());

            pop.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if(itemId == R.id.edit){
                    mCurrent = bean;
                }else if(itemId == R.id.delete){
                    mCurrent = bean;
                    // Passes this fragment as the listener, so the dialog's button clicks come
                    // back to onPositiveClicked.
                    BaseAlertDialog fragment = BaseAlertDialog.newInstance(
                            getResources().getString(R.string.delete),
                            getResources().getString(R.string.warn_delete_host), 0, getResources().getString(R.string.ok),getResources().getString(R.string.cancel), null, this);
                    fragment.show(getParentFragmentManager(), TAG_DELETE_HOST);
                }
                return false;
            });

            pop.show();
    }

    @Override
    public void onPositiveClicked(View v) {
        FragmentManager fm = getParentFragmentManager();
        // Acts only while the delete dialog is registered under its tag; mCurrent was set just
        // before that dialog was shown.
        if (fm != null && fm.findFragmentByTag(TAG_DELETE_HOST)!=null) {
            HostStorage storage = HostDatabase.get(getContext());
            storage.deleteHost(mCurrent);
            // Removes the row by the host's id, so the list matches storage without a reload.
            adapter.remove(mCurrent.getId());
        }
    }

    @Override
    public void onNegativeClicked(View v) {

    }

    @Override
    public void onNeutralClicked(View v) {

    }

    @Override
    public void onShow(AlertDialog dialog) {

    }

    @Override
    public void onItemSelected(int position) {

    }
}

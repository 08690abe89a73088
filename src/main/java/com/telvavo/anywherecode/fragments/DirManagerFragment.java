package com.telvavo.anywherecode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.model.ProjectModel;

/**
 * The drawer pane of ProjectActivity: the project's local files, its FTP files and the transfer
 * queue, one tab each. All three panes are created together, so the FTP pane connects and the
 * transfer queue listens from the start.
 */
public class DirManagerFragment extends Fragment {
    public static String TAG = "DirManagerFragment";
    private static final String PARAM_PROJECT = "project";
    private static final String PARAM_PAGE = "page";
    private static final int[] PANES = {R.id.local_pane, R.id.ftp_pane, R.id.transfer_pane};
    private View view;

    /**
     * @param page the tab shown first: 0 local files (also for null), 1 FTP files, 2 transfers
     */
    public static DirManagerFragment newInstance(ProjectModel project, Integer page) {
        DirManagerFragment fragment = new DirManagerFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_PROJECT, project);
        args.putInt(PARAM_PAGE, page == null ? 0 : page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dir_manager, container, false);
        if (savedInstanceState == null) {
            ProjectModel project = getArguments().getParcelable(PARAM_PROJECT);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.local_pane, LocalDirFragment.newInstance(project), LocalDirFragment.TAG)
                    .replace(R.id.ftp_pane, FTPDirFragment.newInstance(project))
                    .replace(R.id.transfer_pane, TransferFragment.newInstance(project), TransferFragment.TAG)
                    .commit();
        }
        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.local_dir));
        tabs.addTab(tabs.newTab().setText(R.string.ftp_dir));
        tabs.addTab(tabs.newTab().setText(R.string.ws_transfers));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPane(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int page = getArguments().getInt(PARAM_PAGE);
        tabs.selectTab(tabs.getTabAt(page));
        showPane(page);
        return view;
    }

    private void showPane(int index) {
        for (int i = 0; i < PANES.length; i++) {
            view.findViewById(PANES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    /** Reloads the local file list, e.g. once storage may be read. */
    public void updateLocalDirLists() {
        LocalDirFragment local = (LocalDirFragment) getChildFragmentManager().findFragmentByTag(LocalDirFragment.TAG);
        if (local != null && local.getView() != null) {
            local.updateDirLists();
        }
    }
}

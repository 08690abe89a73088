/*
 * Shows one command category as a paged list that grows on scroll, fetched from /v1/cmd/index with
 * a page number and the category id from the launching intent. Each request goes through loadData,
 * whose callbacks move the adapter between the Default, Loading and NoMore states, advance
 * currentPage and switch the status view between empty and content. Pull-to-refresh clears the
 * list and starts again at page 1. A native ad is requested after the first page that yields
 * items, and tapping a row opens CommandDetailActivity.
 */
package com.telvavo.anywherecode.modules.tools.cmd;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.AdyApplication;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.dialog.LoadingDialog;
import com.telvavo.anywherecode.modules.tools.cmd.adapter.CommandAdapter;
import com.telvavo.anywherecode.modules.tools.cmd.beans.CommandBean;
import com.telvavo.anywherecode.view.LockerSwipeRefreshLayout;
import com.telvavo.anywherecode.view.MultipleStatusView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * CMD
 */
public class CommandActivity extends AppCompatActivity implements CommandAdapter.OnItemClickListener{
    /**
     * Intent extra keys read in onCreate; CommandTypesActivity fills them when it starts this
     * screen.
     */
    public static final String TAG_TYPEID = "typeid";
    public static final String TAG_TYPENAME = "typename";

    private Toolbar toolbar;
    private RecyclerView listView;
    private MultipleStatusView multipleStatusView;
    private LockerSwipeRefreshLayout refreshLayout;
    private CommandAdapter adapter;

    /**
     * Category id sent with every page request; it is 1 when the intent carries no id.
     */
    private int typeid ;
    // next page to request
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_command);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.command_types);

        this.typeid = getIntent().getIntExtra(TAG_TYPEID, 1);
        String typename = getIntent().getStringExtra(TAG_TYPENAME);
        // Replaces the resource title set above with the category name passed in the intent.
        toolbar.setTitle(typename);

        multipleStatusView = findViewById(R.id.multiple_status_view);
        listView = findViewById(R.id.list);
        refreshLayout = findViewById(R.id.swipe_container);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initView must run before initData, because the request callbacks write into the adapter
        // created there.
        initView();

        initData();
    }

    private void initView() {
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommandAdapter(this, new ArrayList<CommandBean>(), this);
        listView.setAdapter(adapter);
        // The spinner is hidden at once, since the list itself shows the reload. The state goes
        // back to Default so paging works again even after an earlier NoMore.
        refreshLayout.setOnRefreshListener(()->{
            refreshLayout.setRefreshing(false);
            adapter.clear();
            currentPage = 1;

            adapter.setState(CommandAdapter.Tag_State.Default);
            loadData(currentPage);
        });

        // Scroll listener provided by the adapter. The item counts it passes to onLoading are not
        // used here.
        listView.addOnScrollListener(new CommandAdapter.onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // canLoadingMore gates paging. The state is set to Loading after the request is
                // issued, and onSuccess sets it back to Default or NoMore, onError to Default.
                if (adapter.canLoadingMore()) {
                    loadData(currentPage);
                    adapter.setState(CommandAdapter.Tag_State.Loading);
                }
            }
        });
    }

    private void initData() {
        // The loading dialog is shown only for the first load; onComplete in loadData dismisses it
        // after each request.
        LoadingDialog.newInstance(this, LoadingDialog.AUTO_DISMISS).show(getSupportFragmentManager(), "loading_dialog");

        // Page 1 matches the starting value of currentPage, so onSuccess sets currentPage to 2.
        loadData(1);
    }

    private void loadData(int page) {
        String url = Config.makeApi("/v1/cmd/index");
        // Page and category are appended to the API string, e.g. page 2 of category 3 adds
        // "&page=2&typeid=3".
        url += String.format("&page=%d&typeid=%d", page, this.typeid);
        HttpUtils.get(url, new HttpRequestCallback(){
            @Override
            public void onError(HttpRequest request, HttpResponse response) {
                super.onError(request, response);
                // A failed page can be asked for again.
                adapter.setState(CommandAdapter.Tag_State.Default);
            }

            @Override
            public void onComplete(HttpRequest request, HttpResponse response) {
                // Runs whatever the outcome, so the dialog from initData closes on success and on
                // failure.
                super.onComplete(request, response);

                FragmentManager fm = getSupportFragmentManager();
                LoadingDialog.dismiss(fm);
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                // Default is set before parsing so that the early return below still leaves paging
                // able to retry.
                adapter.setState(CommandAdapter.Tag_State.Default);

                Type type = new TypeToken<JBResponse<ArrayList<CommandBean>>>(){}.getType();
                JBResponse<ArrayList<CommandBean>> res = response.json(type);
                // A null parse or a non-zero error code returns here, so currentPage is not
                // advanced and the status view keeps its current state.
                if (res == null || res.getError() != 0) {
                    return;
                }

                ArrayList<CommandBean> lists = res.getData();
                // Null data shows a toast but does not return, so the page counter still advances
                // below.
                if (lists == null ) {
                    Toast.makeText(CommandActivity.this, R.string.network_response_parse_failed, Toast.LENGTH_SHORT).show();
                }else if (lists.size() == 0) {
                    adapter.setState(CommandAdapter.Tag_State.NoMore);
                }else {
                    adapter.append(lists);
                }


                // currentPage still holds the page just loaded, so this is true only for page 1
                // with items. Because a refresh resets it to 1, the ad is requested again after
                // each refresh.
                if(currentPage == 1 && !adapter.isEmpty()) {
                    loadAd();
                }
                // Derived from the page argument rather than incremented, e.g. after page 2 loads,
                // the next request asks for page 3.
                currentPage = page + 1;

                // An empty adapter after a page swaps the list for the empty-state view.
                if (adapter.getItemCount() == 0) {
                    multipleStatusView.showEmpty();
                }else {
                    multipleStatusView.showContent();
                }
            }
        });
    }

    private void loadAd() {
        // With the application's showAd flag off, no ad is requested and the list holds only
        // commands.
        if(!((AdyApplication) getApplication()).showAd){
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // The loaded native ad is handed to the adapter, which places it in the
                        // list.
                        adapter.showAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnClick(CommandBean item) {
        // The detail screen looks the command up by this id and shows the title in its toolbar.
        CommandDetailActivity.newInstance(this, item.getId() , item.getTitle());
    }
}

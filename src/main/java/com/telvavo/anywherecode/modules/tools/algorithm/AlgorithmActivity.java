/*
 * Shows one type of algorithm, chosen by the intent's typeid, as a paged list. loadData requests
 * one page, appends the results to AlgorithmAdapter and updates the adapter's state, and
 * currentPage moves forward only after a response with error 0. Pull-to-refresh empties the list
 * and restarts from page 1, and scrolling to the end loads currentPage when the adapter allows it.
 * After a first page that leaves the list non-empty, a native ad is requested if the application
 * flag permits, and tapping an item opens AlgorithmDetailActivity.
 */
package com.telvavo.anywherecode.modules.tools.algorithm;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.telvavo.anywherecode.modules.tools.algorithm.adapter.AlgorithmAdapter;
import com.telvavo.anywherecode.modules.tools.algorithm.beans.AlgorithmBean;
import com.telvavo.anywherecode.modules.tools.cmd.adapter.CommandAdapter;
import com.telvavo.anywherecode.view.LockerSwipeRefreshLayout;
import com.telvavo.anywherecode.view.MultipleStatusView;

import java.util.ArrayList;

public class AlgorithmActivity extends AppCompatActivity implements AlgorithmAdapter.OnItemClickListener {

    /**
     * Intent extra keys that callers set and onCreate reads.
     */
    public static final String TAG_TYPEID = "typeid";
    public static final String TAG_TYPENAME = "typename";

    private int typeid;
    private Toolbar toolbar;
    private RecyclerView listView;
    private LockerSwipeRefreshLayout refreshLayout;
    private AlgorithmAdapter adapter;
    /**
     * The next page to request; it starts at 1 and becomes page + 1 after each successful load.
     */
    private int currentPage = 1;

    private MultipleStatusView multipleStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithm);
        toolbar = findViewById(R.id.toolbar);
        // Replaced a few lines below by the type name passed in the intent.
        toolbar.setTitle(R.string.command_types);

        // Falls back to type 1 when the caller gives no typeid.
        typeid = getIntent().getIntExtra(TAG_TYPEID, 1);
        String typeTitle = getIntent().getStringExtra(TAG_TYPENAME);
        toolbar.setTitle(typeTitle);

        multipleStatusView = findViewById(R.id.multiple_status_view);
        listView = findViewById(R.id.list);
        refreshLayout = findViewById(R.id.swipe_container);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initView();
        initData();
    }

    private void initView() {
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlgorithmAdapter(this, new ArrayList<>(), this);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(()->{
            // The swipe spinner is stopped at once, not when the reload returns.
            refreshLayout.setRefreshing(false);

            // Clears the items, resets paging and returns the state to Default, dropping any
            // NoMore mark from an earlier end of list, before page 1 is loaded again.
            adapter.clear();
            currentPage = 1;
            adapter.setState(AlgorithmAdapter.Tag_State.Default);
            loadData(currentPage);
        });
        // Reuses the load-more scroll listener class from CommandAdapter, which calls onLoading as
        // the list nears its end.
        listView.addOnScrollListener(new CommandAdapter.onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // The adapter decides whether another page may load, and its state is set to
                // Loading right after the request starts.
                if(adapter.canLoadingMore()) {
                    AlgorithmActivity.this.loadData(currentPage);
                    adapter.setState(AlgorithmAdapter.Tag_State.Loading);
                }
            }
        });
    }

    private void initData() {
        loadData(1);
    }

    private void loadData(int page) {
        // Page and type are added as extra query parameters, e.g. page 2 and typeid 5 add
        // "&page=2&typeid=5".
        String api = Config.makeApi("/v1/algorithm/index")
                + String.format("&page=%d&typeid=%d", page, typeid);

        HttpUtils.get(api, new HttpRequestCallback() {
            @Override
            public void onError(HttpRequest request, HttpResponse response) {
                super.onError(request, response);
                // A failed page can be asked for again.
                adapter.setState(AlgorithmAdapter.Tag_State.Default);
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                // Resetting the state first ends any Loading state even when the body cannot be
                // parsed.
                adapter.setState(AlgorithmAdapter.Tag_State.Default);

                JBResponse<ArrayList<AlgorithmBean>> resp = response.json(new TypeToken<JBResponse<ArrayList<AlgorithmBean>>>(){}.getType());
                if(resp != null && resp.getError() == 0) {
                    ArrayList<AlgorithmBean> data = resp.getData();
                    // A success code with no list is reported as a parse failure, and nothing is
                    // appended.
                    if(data == null) {
                        Toast.makeText(AlgorithmActivity.this, R.string.network_response_parse_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty page marks the end of the list as NoMore, and the items already
                        // shown stay.
                        if(data.size() == 0) {
                            adapter.setState(AlgorithmAdapter.Tag_State.NoMore);
                        } else {
                            adapter.append(data);
                        }
                    }

                    // currentPage has not been advanced yet here, so an ad is requested only after
                    // the first page, and again after each refresh resets it to 1.
                    if(currentPage == 1 && !adapter.isEmpty()) {
                        loadAd();
                    }

                    // Computed from the page that was requested, e.g. a successful page 3 makes
                    // the next request page 4.
                    currentPage = page + 1;

                    // The empty view is chosen by the adapter's item count, so an empty first page
                    // shows the empty state.
                    if(adapter.getItemCount() == 0) {
                        multipleStatusView.showEmpty();
                    } else {
                        multipleStatusView.showContent();
                    }

                }
            }
        });
    }

    private void loadAd() {
        AdyApplication application = (AdyApplication)getApplication();
        // The application-wide flag can turn all ad loading off.
        if(!application.showAd) {
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The loaded ad is handed to the adapter to be placed in the list.
                        adapter.showAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled, even ones other than Home.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void OnClick(AlgorithmBean item) {
        // Opens the detail screen with the tapped item's id and title.
        AlgorithmDetailActivity.newInstance(this, item.getId(), item.getTitle());
    }
}

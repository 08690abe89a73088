/*
 * Hosts the paged feed list: it loads pages from the feed API, appends them to the FeedAdapter and
 * switches a status view between empty, error, loading and content. A scroll to the footer or a
 * pull-to-refresh starts a page request. The adapter's footer state is the gate between requests:
 * it is set to Loading when a request starts and set back when the response arrives. currentPage
 * holds the next page to ask for and only advances on a successful response. After the first page
 * loads, a native ad is requested and handed to the adapter.
 */
package com.telvavo.anywherecode.modules.feed.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.AdyApplication;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.beans.feed.JBFeed;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.modules.feed.activity.FeedActivity;
import com.telvavo.anywherecode.modules.feed.adapter.FeedAdapter;
import com.telvavo.anywherecode.view.LockerSwipeRefreshLayout;
import com.telvavo.anywherecode.view.MultipleStatusView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FeedFragment extends Fragment implements FeedAdapter.OnItemClickListener {
    private AppCompatActivity mActivity;
    private MultipleStatusView multipleStatusView;
    private RecyclerView listView;

    private LockerSwipeRefreshLayout refreshLayout;

    private FeedAdapter adapter;

    /**
     * Page number the next load-more or retry will request.
     */
    private int currentPage = 1;

    public static FeedFragment newInstance() {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an AppCompatActivity, or this cast throws.
        this.mActivity = (AppCompatActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        this.multipleStatusView = rootView.findViewById(R.id.multiple_status_view);
        this.listView = rootView.findViewById(R.id.list);
        this.refreshLayout = rootView.findViewById(R.id.swipe_container);

        initView();
        return rootView;
    }

    private void initView() {
        // Refresh drops every loaded feed and restarts paging from page 1 in the Default state.
        // The swipe spinner is stopped at once, before the request runs.
        this.refreshLayout.setOnRefreshListener(() -> {
            this.refreshLayout.setRefreshing(false);
            this.adapter.clear();
            this.currentPage = 1;
            this.adapter.setState(FeedAdapter.Tag_State.Default);
            this.loadData(this.currentPage);
        });

        // Shown until the first response switches to content.
        this.multipleStatusView.showEmpty();
        this.listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The activity supplies the inflater context; this fragment serves both as Glide's
        // lifecycle owner and as the row click listener.
        this.adapter = new FeedAdapter(this.mActivity, this, this);
        this.listView.setAdapter(this.adapter);
        this.listView.addOnScrollListener(new FeedAdapter.onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // The state switches to Loading right after the request starts and blocks further
                // triggers until a response sets it back. currentPage already holds the next page.
                if(adapter.canLoadingMore()){
                    loadData(currentPage);
                    adapter.setState(FeedAdapter.Tag_State.Loading);
                }
            }
        });
        this.loadData(this.currentPage);
    }

    private void loadData(int page){
        // The page number is appended to the API URL as a query parameter.
        String url = Config.makeApi("/v1/feed/index") + String.format("&page=%d", page);
        HttpUtils.get(url, new HttpRequestCallback(){
            @Override
            public void onError(HttpRequest request, HttpResponse response) {
                super.onError(request, response);
                // A response can arrive after the fragment is detached; its views and adapter are
                // then left untouched.
                if(!isAdded()){
                    return;
                }
                // The failed page is asked for again from the error view.
                adapter.setState(FeedAdapter.Tag_State.Default);
                showError();
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                // Parsing happens before the isAdded check, so the JSON is read even when the
                // result is then dropped.
                Type listType = new TypeToken<JBResponse<ArrayList<JBFeed>>>(){}.getType();
                JBResponse<ArrayList<JBFeed>> jbResponse = response.json(listType);
                if(!isAdded()){
                    return;
                }
                // Any success reopens loading first; an empty page then replaces this with NoMore.
                adapter.setState(FeedAdapter.Tag_State.Default);
                if (jbResponse != null) {
                    if(jbResponse.getError() == 0){
                        ArrayList<JBFeed> list = jbResponse.getData();
                        // A missing data list leaves currentPage unchanged, so the next scroll
                        // asks for the same page again.
                        if(list == null){
                            Toast.makeText(getContext(), R.string.network_response_parse_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int countItem = list.size();
                        // currentPage advances even for an empty page. Example: page 3 returns
                        // nothing, so the footer shows NoMore, further scroll loads are blocked
                        // and currentPage becomes 4.
                        if(countItem == 0){
                            adapter.setState(FeedAdapter.Tag_State.NoMore);
                        }else{
                            // 加载数据
                            adapter.append(list);
                        }

                        // Runs after page 1 is appended, including after each refresh; a later ad
                        // replaces the adapter's existing one in place.
                        if(currentPage == 1 && !adapter.isEmpty()) {
                            loadAd();
                        }

                        // 当前页
                        currentPage = page + 1;

                        // 如果有数据，显示主界面
                        if (adapter.getItemCount() == 0) {
                            multipleStatusView.showEmpty();
                        } else {
                            multipleStatusView.showContent();
                        }
                    }else{
                        // A non-zero error code only shows the server message; the state is
                        // already Default and the page is not advanced.
                        Toast.makeText(getContext(), jbResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(), R.string.network_response_parse_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The retry view lives inside the status view's error layout, so its listener is set each time
     * that layout is shown.
     */
    private void showError() {
        multipleStatusView.showError();
        View tryAgainView = multipleStatusView.findViewById(R.id.click_try_again);
        tryAgainView.setOnClickListener(v -> {
            multipleStatusView.showLoading();
            // currentPage was not advanced by the failed request, so the same page is asked for
            // again.
            loadData(currentPage);
        });
    }

    /*
     * 加载广告
     */
    private void loadAd(){
        // Only called from onSuccess after the isAdded check, so the activity is attached here.
        AdyApplication application = (AdyApplication)getActivity().getApplication();
        if(!application.showAd){
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(getContext(), FeedAdapter.TAG_AD_ID)
                .forUnifiedNativeAd(ad -> {
                    // The ad arrives asynchronously and goes straight to the adapter, which
                    // inserts or replaces row 3.
                    adapter.showAd(ad);
                }).withAdListener(new AdListener() {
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
    public void OnClick(JBFeed item) {
        // Opens the detail screen only for feeds that have a URL; the screen is given the feed's
        // id and title, not the URL itself.
        String url = item.getUrl();
        if(url != null && !url.isEmpty()){
            // 打开详情页
            FeedActivity.newInstance(this, item.getId(), item.getTitle());
        }
    }
}

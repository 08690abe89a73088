/*
 * Shows a two-column grid of algorithm categories fetched from the server, and opens the matching
 * list screen when one is tapped. onCreate sets up the toolbar with an up arrow. initView then
 * sets the grid and the optional banner ad, and initData sends the request while a loading dialog
 * is shown. The response callback builds a TypeAdapter with this activity as its click listener
 * and switches the status view between content and empty. OnClick passes the chosen category to
 * AlgorithmActivity.
 */
package com.telvavo.anywherecode.modules.tools.algorithm;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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
import com.telvavo.anywherecode.modules.tools.algorithm.adapter.TypeAdapter;
import com.telvavo.anywherecode.modules.tools.algorithm.beans.TypeBean;
import com.telvavo.anywherecode.view.MultipleStatusView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlgorithmTypesActivity
        extends AppCompatActivity
        implements TypeAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TypeAdapter adapter;
    private MultipleStatusView multipleStatusView;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithm_type);

        recyclerView = findViewById(R.id.lists);
        toolbar = findViewById(R.id.toolbar);
        multipleStatusView = findViewById(R.id.multiple_status_view);
        toolbar.setTitle(R.string.algorithm_types);

        mAdView = findViewById(R.id.adView);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() !=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initView must run after the findViewById calls above, since it uses recyclerView and
        // mAdView.
        initView();
        initData();
    }

    private void initView(){
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        initAd();
    }

    private void initData(){
        // loading
        LoadingDialog loadingDialog = LoadingDialog.newInstance(AlgorithmTypesActivity.this, LoadingDialog.AUTO_DISMISS);
        // The dialog is shown under the tag "loading_dialog" and is closed in onComplete below
        // through the same fragment manager.
        loadingDialog.show(getSupportFragmentManager(), "loading_dialog");

        HttpUtils.get(Config.makeApi("/v1/algorithm/categories"), new HttpRequestCallback(){
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);

                // Gson needs a TypeToken here because a plain class literal would lose the nested
                // generic type JBResponse<ArrayList<TypeBean>> to erasure.
                Type type = new TypeToken<JBResponse<ArrayList<TypeBean>>>() {}.getType();
                JBResponse<ArrayList<TypeBean>> jbResponse = response.json(type);
                // Three outcomes reach the empty view: no parsed body, a non-zero error code, or a
                // zero-length list. Only error 0 with at least one item shows the grid.
                if(jbResponse == null){
                    multipleStatusView.showEmpty();
                }else if(jbResponse.getError() == 0){
                    ArrayList<TypeBean> data = jbResponse.getData();
                    // A missing data field becomes an empty list, so the adapter and the size
                    // check below never see null.
                    if(data == null){
                        data = new ArrayList<>();
                    }
                    // A new adapter is created on each success, with this activity as both its
                    // context and its click listener.
                    adapter = new TypeAdapter(AlgorithmTypesActivity.this, data, AlgorithmTypesActivity.this);
                    recyclerView.setAdapter(adapter);

                    // data empty
                    if(data.size() > 0){
                        multipleStatusView.showContent();
                    }else{
                        multipleStatusView.showEmpty();
                    }
                }else{
                    multipleStatusView.showEmpty();
                }
            }

            @Override
            public void onComplete(HttpRequest request, HttpResponse response) {
                super.onComplete(request, response);
                // Dismissal sits in onComplete rather than onSuccess, so closing the dialog does
                // not depend on which branch the parse took.
                LoadingDialog.dismiss(getSupportFragmentManager());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow reports android.R.id.home and is routed to onBackPressed, which
        // finishes this screen.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 选中项
     * @param item
     */
    @Override
    public void OnClick(TypeBean item) {
        // The category id and title travel under the keys typeid and typename, and the opened
        // screen has to read the same keys.
        Intent intent = new Intent(this, AlgorithmActivity.class);
        intent.putExtra("typeid", item.getId());
        intent.putExtra("typename", item.getTitle());
        startActivity(intent);
    }

    /**
     * 广告
     */
    private void initAd(){
        // When the application-level showAd flag is false, nothing is initialised or loaded and
        // the banner stays as laid out.
        if(!((AdyApplication)getApplication()).showAd){
            return;
        }

        // The completion listener is empty, and the banner request below is sent right away
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}

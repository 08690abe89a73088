/*
 * Lists nine fixed command categories in a three-column grid. The list is built locally from
 * drawables and strings, with no network call. Tapping a category starts CommandActivity with that
 * category's id and title as intent extras. When the application's showAd flag is set, the Mobile
 * Ads SDK is initialised and the banner at the bottom of the layout is loaded.
 */
package com.telvavo.anywherecode.modules.tools.cmd;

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
import com.telvavo.anywherecode.AdyApplication;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.tools.cmd.adapter.TypeAdapter;
import com.telvavo.anywherecode.modules.tools.cmd.beans.TypeBean;

import java.util.ArrayList;

/**
 * CMD类型列表
 */
public class CommandTypesActivity extends AppCompatActivity implements TypeAdapter.OnItemClickListener{

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TypeAdapter adapter;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_command_types);

        recyclerView = findViewById(R.id.lists);
        toolbar = findViewById(R.id.toolbar);
        mAdView = findViewById(R.id.adView);
        toolbar.setTitle(R.string.command_types);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initView();

        initData();
    }

    private void initView() {
        // Three columns, so the nine categories fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // The ad setup runs from initView, before the list data is bound.
        initAd();
    }

    private void initData() {
        // Ids 1 to 9 are passed to CommandActivity as typeid and from there to the server as the
        // category filter; the order here is the grid order.
        ArrayList<TypeBean> lists = new ArrayList<>();
        lists.add(new TypeBean(1 ,R.drawable.ic_cmd_type_file,  getString(R.string.cmd_type_file)));
        lists.add(new TypeBean(2 ,R.drawable.ic_cmd_type_doc,   getString(R.string.cmd_type_doc)));
        lists.add(new TypeBean(3 ,R.drawable.ic_cmd_type_system,getString(R.string.cmd_type_system)));
        lists.add(new TypeBean(4 ,R.drawable.ic_cmd_type_disk,  getString(R.string.cmd_type_disk)));
        lists.add(new TypeBean(5 ,R.drawable.ic_cmd_type_transfer,  getString(R.string.cmd_type_transfer)));
        lists.add(new TypeBean(6 ,R.drawable.ic_cmd_type_network,  getString(R.string.cmd_type_network)));
        lists.add(new TypeBean(7 ,R.drawable.ic_cmd_type_device,    getString(R.string.cmd_type_device)));
        lists.add(new TypeBean(8 ,R.drawable.ic_cmd_type_backup,    getString(R.string.cmd_type_backup)));
        lists.add(new TypeBean(9 ,R.drawable.ic_cmd_type_other, getString(R.string.cmd_type_other)));

        // The adapter is created after the layout manager is set in initView. This activity is
        // passed as the click listener.
        adapter = new TypeAdapter(this, lists, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnClick(TypeBean item) {
        Intent intent = new Intent(this, CommandActivity.class);
        // Uses CommandActivity's own key constants, so the list screen reads exactly these extras;
        // without the id it falls back to category 1.
        intent.putExtra(CommandActivity.TAG_TYPEID, item.getId());
        intent.putExtra(CommandActivity.TAG_TYPENAME, item.getTitle());
        startActivity(intent);
    }

    private void initAd() {
        // With the flag off, the SDK is not initialised and the banner view is never loaded.
        if(!((AdyApplication) getApplication()).showAd){
            return;
        }
        // The completion listener is empty, and the banner request below is made without waiting
        // for initialisation to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads the banner into the AdView taken from the layout in onCreate.
        mAdView.loadAd(adRequest);
    }
}

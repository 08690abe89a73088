/*
 * Opens a single feed item. The static helpers start the activity with an id and a title in the
 * intent, and onCreate puts the title in the toolbar, shows a loading dialog and requests the
 * item's detail. A successful response with error code 0 renders the item's Markdown content into
 * a TextView through Markwon.
 */
package com.telvavo.anywherecode.modules.feed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.beans.feed.JBFeed;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.dialog.LoadingDialog;

import java.lang.reflect.Type;

import io.noties.markwon.Markwon;

public class FeedActivity extends AppCompatActivity {

    private static final String TAG_ID = "id";
    private static final String TAG_TITLE = "title";
    /**
     * Stays 0 when the intent has no id extra, and that 0 is still sent in the request.
     */
    private int id = 0;
    private String title;
    private Toolbar toolbar;
    private TextView markdownView;

    public static void newInstance(AppCompatActivity activity, int id, String title) {
        Intent intent = new Intent(activity, FeedActivity.class);
        intent.putExtra(TAG_ID, id);
        intent.putExtra(TAG_TITLE, title);
        activity.startActivity(intent);
    }

    public static void newInstance(Fragment fragment, int id, String title) {
        Intent intent = new Intent(fragment.getContext(), FeedActivity.class);
        intent.putExtra(TAG_ID, id);
        intent.putExtra(TAG_TITLE, title);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        id = getIntent().getIntExtra(TAG_ID, 0);
        title = getIntent().getStringExtra(TAG_TITLE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        markdownView = findViewById(R.id.markdown_view);
        initView();
        initData();
    }

    public void initView() {
        // The dialog is added under the tag "loading_dialog" and dismissed in onSuccess through
        // the same fragment manager.
        LoadingDialog.newInstance(this, LoadingDialog.AUTO_DISMISS).show(getSupportFragmentManager(), "loading_dialog");
    }

    public void initData() {
        // The id is appended to the query string, so id 42 gives "/v1/feed/detail?id=42" before
        // Config.makeApi builds the full address.
        HttpUtils.get(Config.makeApi("/v1/feed/detail?id=" + id), new HttpRequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                LoadingDialog.dismiss(getSupportFragmentManager());
                // The anonymous TypeToken subclass keeps the generic JBResponse<JBFeed> type, so
                // the JSON parse can build the inner feed object.
                Type type = new TypeToken<JBResponse<JBFeed>>() {
                }.getType();
                JBResponse<JBFeed> detail = response.json(type);
                // A null response, a nonzero error or a null feed leaves the view blank, with no
                // message shown.
                if (detail != null && detail.getError() == 0) {
                    JBFeed feed = detail.getData();
                    if (feed != null) {
                        Markwon markwon = Markwon.create(FeedActivity.this);
                        markwon.setMarkdown(markdownView, feed.getContent());
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled here.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

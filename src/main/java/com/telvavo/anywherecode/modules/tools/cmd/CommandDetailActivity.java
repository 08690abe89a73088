/*
 * Fetches one command from /v1/cmd/detail by the id passed in the intent and renders its content
 * as Markdown, with table support, into a TextView. The two newInstance helpers are the entry
 * points that put the id and title extras. onCreate shows a loading dialog through initView and
 * then sends the request in initData. Both the success and the error callbacks close the dialog. A
 * failed or errored response shows a toast instead of content.
 */
package com.telvavo.anywherecode.modules.tools.cmd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.dialog.LoadingDialog;
import com.telvavo.anywherecode.modules.tools.cmd.beans.CommandBean;

import java.lang.reflect.Type;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.utils.Dip;

/**
 * CMD详情
 */
public class CommandDetailActivity extends AppCompatActivity {
    /**
     * Private keys, so callers go through newInstance to supply the id and title.
     */
    private static final String TAG_ID    = "id";
    private static final String TAG_TITLE = "title";

    /**
     * Stays 0 when the intent has no id; the request is still sent with id=0.
     */
    private int id = 0;
    private String title;

    private Toolbar toolbar;
    private TextView markdownView;

    public static void newInstance(AppCompatActivity activity, int id, String title) {
        Intent intent = new Intent(activity, CommandDetailActivity.class);
        intent.putExtra(TAG_ID, id);
        intent.putExtra(TAG_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * Builds the intent from fragment.getContext(), so the fragment must be attached to a context
     * when this is called.
     */
    public static void newInstance(Fragment fragment, int id, String title) {
        Intent intent = new Intent(fragment.getContext(), CommandDetailActivity.class);
        intent.putExtra(TAG_ID, id);
        intent.putExtra(TAG_TITLE, title);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_command_detail);

        this.id = getIntent().getIntExtra(TAG_ID, 0);
        this.title = getIntent().getStringExtra(TAG_TITLE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        markdownView = findViewById(R.id.markdown_view);

        initView();
        // initView runs first, so the dialog is up before the request starts.
        initData();
    }

    /**
     * Only shows the loading dialog; onSuccess and onError in initData close it.
     */
    public void initView() {

        LoadingDialog.newInstance(this, LoadingDialog.AUTO_DISMISS).show(getSupportFragmentManager(), "loading_dialog");

    }

    public void initData() {
        // The id goes into the path as its own query string, e.g. id 42 asks for
        // "/v1/cmd/detail?id=42".
        String url = Config.makeApi("/v1/cmd/detail?id="+this.id);
        HttpUtils.get(url, new HttpRequestCallback(){
            @Override
            public void onError(HttpRequest request, HttpResponse response) {
                super.onError(request, response);
                // Closes the dialog on a failed request; the markdown view stays blank.
                LoadingDialog.dismiss(getSupportFragmentManager());
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);

                FragmentManager fm = getSupportFragmentManager();
                // Dismissed before parsing, so the dialog closes even when nothing is rendered.
                LoadingDialog.dismiss(fm);

                Type type = new TypeToken<JBResponse<CommandBean>>(){}.getType();
                JBResponse<CommandBean> res = response.json(type);
                // An error leaves the markdown view as it is and says why; missing data leaves it
                // as it is.
                if (res == null || res.getError() != 0) {
                    // A null result shows the generic parse-failed text; a server error shows the
                    // message from the server.
                    Toast.makeText(CommandDetailActivity.this, res == null ? getString(R.string.network_response_parse_failed) : res.getMsg(), Toast.LENGTH_SHORT).show();
                }else {
                    CommandBean item = res.getData();
                    if(item != null){
                        // A new Markwon instance is built on each successful load. The table theme
                        // converts 1 dp borders and 4 dp cell padding to pixels for this screen's
                        // density.
                        final Markwon markwon = Markwon.builder(CommandDetailActivity.this)
                                // enable tables
                                .usePlugin(TablePlugin.create(theme -> {
                                    final Dip dip = Dip.create(CommandDetailActivity.this);
                                    theme
                                            .tableBorderWidth(dip.toPx(1))
                                            .tableBorderColor(Color.GRAY)
                                            .tableCellPadding(dip.toPx(4));
                                }))
                                .build();

                        // Parses the Markdown content and sets the styled result as the TextView's
                        // text.
                        markwon.setMarkdown(markdownView, item.getContent());
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        }
        // Returns true for every item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

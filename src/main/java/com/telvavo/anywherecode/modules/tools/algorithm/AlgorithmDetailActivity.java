/*
 * Shows one algorithm whose id and title come from the intent. onCreate shows a loading dialog and
 * requests the detail; both callbacks dismiss the dialog. On success the description is rendered
 * as Markdown with table support, one tab is added per code sample, and the first sample is
 * rendered. Selecting a tab renders the sample at the same index in codes. markwon and codes are
 * set only in the success callback, and renderCode and the tab listener depend on them being set.
 */
package com.telvavo.anywherecode.modules.tools.algorithm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.dialog.LoadingDialog;
import com.telvavo.anywherecode.modules.tools.algorithm.beans.AlgorithmBean;
import com.telvavo.anywherecode.modules.tools.algorithm.beans.CodeBean;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.utils.Dip;

import java.util.ArrayList;

public class AlgorithmDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys shared by the two launchers and onCreate.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_TITLE = "title";

    /**
     * Launches the detail screen from an activity; the next overload does the same from a
     * fragment, using the fragment's context.
     */
    public static void newInstance(AppCompatActivity activity, int id, String title) {
        Intent intent = new Intent(activity, AlgorithmDetailActivity.class);
        intent.putExtra(TAG_ID, id);
        intent.putExtra(TAG_TITLE, title);
        activity.startActivity(intent);
    }

    public static void newInstance(Fragment fragment, int id, String title) {
        Intent intent = new Intent(fragment.getContext(), AlgorithmDetailActivity.class);
        intent.putExtra(TAG_ID, id);
        intent.putExtra(TAG_TITLE, title);
        fragment.startActivity(intent);
    }

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private TextView descriptionView;
    private TextView codeView;

    /**
     * Stays 0 when the intent carries no id.
     */
    private int id = 0;
    private String title;

    private Markwon markwon;
    private ArrayList<CodeBean> codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithm_detail);

        id = getIntent().getIntExtra(TAG_ID, 0);
        title = getIntent().getStringExtra(TAG_TITLE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tabLayout = findViewById(R.id.tabs);
        descriptionView = findViewById(R.id.description);
        codeView = findViewById(R.id.code);

        initView();
        initData();
    }

    public void initView() {
        // The first tab added to an empty TabLayout is selected automatically, so this listener
        // also fires then; markwon is built before any tab is added, which this relies on.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab positions match indexes in codes because tabs are added in list order.
                CodeBean code = codes.get(position);
                renderCode(code);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Shown before the request is sent; both request callbacks dismiss it.
        LoadingDialog.newInstance(this, LoadingDialog.AUTO_DISMISS)
                .show(this.getSupportFragmentManager(), "loading_dialog");

    }

    public void initData() {
        // The id is sent as the query parameter of the detail endpoint.
        String api = Config.makeApi("/v1/algorithm/detail?id=" + id);
        HttpUtils.get(api, new HttpRequestCallback() {
            @Override
            public void onError(HttpRequest request, HttpResponse response) {
                super.onError(request, response);
                LoadingDialog.dismiss(getSupportFragmentManager());
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);

                LoadingDialog.dismiss(getSupportFragmentManager());

                JBResponse<AlgorithmBean> resp = response.json(new TypeToken<JBResponse<AlgorithmBean>>(){}.getType());
                if(resp != null && resp.getError() == 0) {
                    AlgorithmBean data = resp.getData();
                    if(data != null) {
                        // The renderer is built on each successful load, drawing tables with 1dp
                        // gray borders and 4dp cell padding.
                        markwon = Markwon.builder(AlgorithmDetailActivity.this)
                                .usePlugin(TablePlugin.create(theme -> {
                                    final Dip dip = Dip.create(AlgorithmDetailActivity.this);
                                    theme.tableBorderWidth(dip.toPx(1))
                                            .tableBorderColor(Color.GRAY)
                                            .tableCellPadding(dip.toPx(4));
                                })).build();

                        markwon.setMarkdown(descriptionView, data.getContent());

                        codes = data.getCodes();
                        // A missing code list is treated as zero samples, so no tabs are added and
                        // the code view stays empty.
                        int numOfCodes = codes == null ? 0 : codes.size();
                        if(numOfCodes > 0) {
                            for(int i = 0; i < numOfCodes; i++) {
                                CodeBean code = codes.get(i);
                                tabLayout.addTab(tabLayout.newTab().setText(code.getLang()));
                                if(i == 0) {
                                    // Renders the first sample right away without waiting for a
                                    // tab tap.
                                    AlgorithmDetailActivity.this.renderCode(code);
                                }
                            }
                        }

                    }
                }

            }
        });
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

    private void renderCode(CodeBean code) {
        // Builds one Markdown text: the code in a fenced block, then a bold "example" label and
        // the example block, then a bold "output" label and the output block, with CRLF line
        // breaks; null fields appear as the text "null".
        markwon.setMarkdown(codeView,
                "```\r\n" + code.getCode() + "\r\n```\r\n" +
                        "**" + getString(R.string.example) + "**\r\n"+
                        "```\r\n" + code.getExample() + "\r\n```\r\n" +
                        "**" + getString(R.string.output) + "**\r\n" +
                        "```\r\n" + code.getOutput() + "\r\n```");
    }
}

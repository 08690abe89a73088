/*
 * Main screen hosting a three-page ViewPager2 kept in step with a bottom navigation bar. onCreate
 * binds the views, then checkPrivacy either shows a non-cancelable privacy dialog or, if consent
 * was stored earlier, calls initView at once; agreeing in the dialog also leads to initView,
 * rejecting finishes the activity. initView stores consent, runs the full UMConfigure init,
 * restores a saved login from ConfigStorage, installs the pager adapter with two-way listeners and
 * starts the ads SDK. Separately, initApp requests the app-init API and sets the application's
 * showAd flag from the reply.
 */
package com.telvavo.anywherecode;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.adapter.MainFragmentAdapter;
import com.telvavo.anywherecode.beans.InitBean;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.model.ConfigModel;
import com.telvavo.anywherecode.core.storage.ConfigStorage;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.settings.SettingSet;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Type;

public class MainActivity extends AppCompatActivity implements BaseAlertDialog.OnDialogShowListener, BaseAlertDialog.OnClickListener {

    private static final String TAG = "MainActivity";
    private static final int RC_STORAGE_PERM = 123;
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Fragment tag for the privacy dialog; each dialog callback looks it up to confirm the privacy
     * dialog is the one reporting.
     */
    private static final String TAG_PRIVACY = "privacy_dialog";

    private BottomNavigationView bottomNavigationView;
    private ViewPager2 viewpager;

    /**
     * Consent level saved under "privacy"; a stored value below it, such as 0, makes checkPrivacy
     * show the dialog again.
     */
    private static final int PRIVACY = 1;

    private FrameLayout frameLayout;


    private static final String TAG_FEED = "feed";
    private static final String TAG_PROJECT = "project";
    private static final String TAG_MY = "my";

    private SettingSet setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_m);

        this.setting = new SettingSet(this);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        viewpager = findViewById(R.id.viewpager);
        frameLayout = findViewById(R.id.main_fragment);
        // checkPrivacy may postpone initView until the user agrees, while initApp starts its
        // request on every create either way.
        checkPrivacy();
        initApp();
    }

    public void initView() {
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Menu items map to pager positions home 0, feed 1, user 2; the page callback
                // further down maps positions back the same way.
                switch (item.getItemId()) {
                    case R.id.feed:
                        viewpager.setCurrentItem(1);
                        break;
                    case R.id.home:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.user:
                        viewpager.setCurrentItem(2);
                        break;
                }
                // Returning true lets the bar show the tapped item as selected.
                return true;
            }
        });

        // Saving PRIVACY here makes later launches skip the dialog; both the dialog path and the
        // already-accepted path pass through this line.
        setting.save("privacy", PRIVACY);
        // Uses the key and channel AdyApplication stored at startup.
        UMConfigure.init(this, AdyApplication.umengAppKey, AdyApplication.appChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
        //login
        ConfigStorage storage = new ConfigStorage(this);
        ConfigModel uidModel = storage.getItem("uid");
        ConfigModel unameModel = storage.getItem("username");
        ConfigModel authModel = storage.getItem("auth");
        // Login is restored only when all three entries exist; a uid that is not a number throws
        // here, is swallowed, and login is skipped.
        if (uidModel != null && unameModel != null && authModel != null) {
            try {
                int uid = Integer.parseInt(uidModel.value);
                String uname = unameModel.value;
                String auth = authModel.value;
                Authentication.getInstance().login(uid, uname, auth);
            } catch (NumberFormatException e) {

            }
        }

        // The pager takes the screen and the main_fragment container is hidden.
        viewpager.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        MainFragmentAdapter mPagerAdapter = new MainFragmentAdapter(this);
        viewpager.setAdapter(mPagerAdapter);

        // Keeps the bar in step when pages change by swiping; setting the selected item calls the
        // item listener above, which asks for the page already shown.
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    bottomNavigationView.setSelectedItemId(R.id.home);
                } else if (position == 1) {
                    bottomNavigationView.setSelectedItemId(R.id.feed);
                } else if (position == 2) {
                    bottomNavigationView.setSelectedItemId(R.id.user);
                }
            }
        });
        // The ads SDK starts only here, so only after the privacy check has passed.
        initAd();
    }

    private void initAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void initApp() {
        HttpUtils.get(Config.makeApi("/v1/app/init"), new HttpRequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);
                // The anonymous TypeToken subclass keeps the full generic type
                // JBResponse<InitBean> for response.json to parse into.
                Type type = new TypeToken<JBResponse<InitBean>>() {
                }.getType();
                JBResponse<InitBean> jbResponse = response.json(type);
                // Only error 0 with non-null data changes the flag: a showAd of 1 sets true, any
                // other value sets false; other replies leave it as it was.
                if (jbResponse != null && jbResponse.getError() == 0) {
                    InitBean initBean = jbResponse.getData();
                    if (initBean != null) {

                        ((AdyApplication)getApplication()).showAd = initBean.getShowAd() == 1;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void checkPrivacy() {
        // For example, a stored 0 is below PRIVACY (1), so the dialog shows; a stored 1 goes
        // straight to initView.
        if (setting.getInteger("privacy") < PRIVACY) {
            // The activity passes itself as listener, so its onShow and click callbacks below
            // handle this dialog.
            BaseAlertDialog.newInstance(getResources().getString(R.string.privacy), null, R.layout.dialog_privacy, getResources().getString(R.string.agree), getResources().getString(R.string.reject), null, this)
                    .show(getSupportFragmentManager(), TAG_PRIVACY);
        } else {
            initView();
        }
    }

    @Override
    public void onPositiveClicked(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;
        // The tag lookup confirms the privacy dialog is showing before initView runs.
        BaseAlertDialog dialog = (BaseAlertDialog) fm.findFragmentByTag(TAG_PRIVACY);
        if (dialog != null) {
            initView();
        }
    }

    @Override
    public void onNegativeClicked(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;
        BaseAlertDialog dialog = (BaseAlertDialog) fm.findFragmentByTag(TAG_PRIVACY);
        // Rejecting closes the activity without saving consent, so the dialog returns on the next
        // launch.
        if (dialog != null) {
            finish();
        }
    }

    @Override
    public void onNeutralClicked(View view) {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onShow(AlertDialog dialog) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;
        BaseAlertDialog baseAlertDialog = (BaseAlertDialog) fm.findFragmentByTag(TAG_PRIVACY);
        if (baseAlertDialog != null) {
            // Not cancelable, so the user must choose agree or reject.
            dialog.setCancelable(false);
            TextView textView = dialog.findViewById(R.id.privacy_content);
            if (textView != null) {
                textView.setClickable(true);
                textView.setText(Html.fromHtml(getResources().getString(R.string.privacy_content)));
                // The whole text view is one click target that opens the policy page in
                // BrowserActivity through the "url" extra.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
                        intent.putExtra("url", "http://www.privacy-site.example/privacy.html");
                        startActivity(intent);
                    }
                });
            }
        }
    }

}

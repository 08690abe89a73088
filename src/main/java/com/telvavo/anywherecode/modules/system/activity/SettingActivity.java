/*
 * Settings screen whose rows open account settings (only when logged in), web pages in
 * BrowserActivity, an update check and logout. Tapping the version row fetches update info; a
 * non-null result stores the APK URL and version in fields and shows a dialog tagged TAG_UPGRADE.
 * The dialog's positive button downloads the APK, then checkInstallPermission either installs it
 * or first sends the user to the unknown-sources settings screen. onActivityResult resumes the
 * install using the path saved in mFilename. Login state is re-read in onResume and decides both
 * the logout button's visibility and what the account row does.
 */
package com.telvavo.anywherecode.modules.system.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.BrowserActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.beans.JBVersion;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.http.HttpClient;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.storage.ConfigStorage;
import com.telvavo.anywherecode.core.utils.FileIOUtils;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.modules.user.activity.AccountSettingActivity;

import java.io.File;

public class SettingActivity extends AppCompatActivity implements BaseAlertDialog.OnClickListener, BaseAlertDialog.OnDialogShowListener {

    public static final String TAG = "SettingActivity";

    private Toolbar toolbar;
    private LinearLayout ll_accountSetting;
    private LinearLayout ll_privacy;
    private LinearLayout ll_agreement;
    private RelativeLayout rl_version;
    private LinearLayout ll_about;
    private TextView tv_logout;
    private TextView tv_version;

    /**
     * Used both to show the upgrade dialog and to find it again in onPositiveClicked, so the two
     * uses must stay the same value.
     */
    private final String TAG_UPGRADE = "upgrade_dialog";
    /**
     * Set from the last successful update check and read later when the download button is
     * pressed.
     */
    private String mApkUrl;
    private String mVersion;
    /**
     * Holds the downloaded file path across the trip to the system settings screen, since
     * onActivityResult gets no path of its own.
     */
    private String mFilename;
    /**
     * Refreshed on every onResume, so the account row uses the state from the latest return to
     * this screen, e.g. after logging in elsewhere.
     */
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ll_accountSetting = findViewById(R.id.account_setting);
        ll_privacy = findViewById(R.id.privacy);
        ll_agreement = findViewById(R.id.agreement);
        rl_version = findViewById(R.id.version);
        ll_about = findViewById(R.id.about);
        tv_logout = findViewById(R.id.logout);
        tv_version = findViewById(R.id.version_text);

        // Must run after every findViewById above, because it attaches listeners to those fields.
        initView();
    }

    private void initView() {
        ll_accountSetting.setOnClickListener((v)->{
            if (isLogin) {
                startActivity(new Intent(SettingActivity.this, AccountSettingActivity.class));
            } else {
                Toast.makeText(this, R.string.login_first, Toast.LENGTH_SHORT).show();
            }
        });
        ll_privacy.setOnClickListener((v) -> {
            Intent intent = new Intent(SettingActivity.this, BrowserActivity.class);
            intent.putExtra(BrowserActivity.TAG_URL, "http://www.appsite.example/privacy.html");
            startActivity(intent);
        });
        ll_agreement.setOnClickListener((v) -> {
            Intent intent = new Intent(SettingActivity.this, BrowserActivity.class);
            intent.putExtra(BrowserActivity.TAG_URL, "http://www.appsite.example/agreement.html");
            startActivity(intent);
        });
        rl_version.setOnClickListener((v) -> {
            HttpUtils.get(Config.makeApi("/v1/upgrade/check"), new HttpRequestCallback() {
                @Override
                public void onSuccess(HttpRequest request, HttpResponse response) {
                    super.onSuccess(request, response);

                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // a JBVersion inside the response and not a plain map.
                    JBResponse<JBVersion> resp = gson.fromJson(response.body(), new TypeToken<JBResponse<JBVersion>>(){}.getType());
                    // Error 0 means success; any other code, or a body that parses to null, ends
                    // the check with no message.
                    if(resp != null && resp.getError() == 0) {
                        JBVersion jbVersion = resp.getData();
                        // A successful response with no data means the installed build is already
                        // the newest.
                        if(jbVersion == null) {
                            Toast.makeText(SettingActivity.this, R.string.newest_version, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mApkUrl = jbVersion.getUrl();
                        mVersion = jbVersion.getVersion();
                        // The dialog title joins title and version with a space, and this activity
                        // is passed as the listener, so its buttons call back into
                        // onPositiveClicked and the other handlers below.
                        BaseAlertDialog.newInstance(jbVersion.getTitle() + " " + jbVersion.getVersion(),
                                jbVersion.getDescription(),
                                0,
                                SettingActivity.this.getResources().getString(R.string.download),
                                SettingActivity.this.getResources().getString(R.string.cancel),
                                null,
                                SettingActivity.this)
                                .show(SettingActivity.this.getSupportFragmentManager(), TAG_UPGRADE);
                    }

                }
            });
        });
        ll_about.setOnClickListener((v) -> {
            Intent intent = new Intent(SettingActivity.this, BrowserActivity.class);
            intent.putExtra(BrowserActivity.TAG_URL, "file:///android_asset/html/about.html");
            startActivity(intent);
        });
        // Logout clears the Authentication singleton, then stored config, then posts a logout
        // message for other receivers, and only then closes the screen.
        tv_logout.setOnClickListener(view->{
            Authentication.getInstance().logout();
            new ConfigStorage(SettingActivity.this).logout();
            CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeLogout());
            finish();
        });

        tv_version.setText("V1.1.1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked here, not in onCreate, so the screen reflects a login or logout done in
        // another activity.
        isLogin = Authentication.getInstance().isLogin();
        if(isLogin) {
            tv_logout.setVisibility(View.VISIBLE);
        } else {
            tv_logout.setVisibility(View.GONE);
        }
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
    public void onPositiveClicked(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager == null) {
            return;
        }

        // The positive click only acts when the upgrade dialog can be found by its tag.
        Fragment upgrade = fragmentManager.findFragmentByTag(TAG_UPGRADE);
        if(upgrade != null) {
            // Guards against an update response with no download URL.
            if(mApkUrl == null || mApkUrl.isEmpty()) {
                Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show();
                return;
            }
            String pathPrefix = FileIOUtils.getAppDownloadPath(this);
            // getName keeps only the last path part of "<version>.apk", e.g. version "1.2.0" gives
            // "<downloadDir>/1.2.0.apk", and "a/1.2" gives "<downloadDir>/1.2.apk".
            String filename = pathPrefix + "/" + new File(mVersion + ".apk").getName();
            // The client saves the body to filename with progress reporting on; installation
            // starts only from onSuccess, after the whole file is written.
            HttpClient.exec(
                    HttpClient.newClient(mApkUrl)
                            .setCallback(new HttpRequestCallback() {
                                @Override
                                public void onError(HttpRequest request, HttpResponse response) {
                                    super.onError(request, response);
                                    Toast.makeText(SettingActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(HttpRequest request, HttpResponse response) {
                                    super.onSuccess(request, response);

                                    checkInstallPermission(filename);
                                }

                                @Override
                                public void onProgress(HttpRequest request, long currentByte, long totalByte) {
                                    super.onProgress(request, currentByte, totalByte);
                                }
                            })
                            .progress(true)
                            .save(filename)
            );
        }
    }

    /**
     * The other dialog buttons and events need no action here; these methods exist only to satisfy
     * the two listener interfaces.
     */
    @Override
    public void onNegativeClicked(View v) {}

    @Override
    public void onNeutralClicked(View v) {}

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onShow(AlertDialog alertDialog) {

    }

    private void checkInstallPermission(String filename) {
        // Android 8.0 added a per-app permission to install packages; canRequestPackageInstalls
        // exists only from that level, so older versions go straight to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !this.getPackageManager().canRequestPackageInstalls()) {
            mFilename = filename;
            //先获取是否有安装未知来源应用的权限
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            // REQUEST_UNKOWN_SOURCE lets onActivityResult recognise the return from this settings
            // screen.
            startActivityForResult(intent, REQUEST_UNKOWN_SOURCE);
        } else {
            installUpgrade(filename);
        }
    }

    private static final int REQUEST_UNKOWN_SOURCE = 1;
    private void installUpgrade(String filePath) {
        // Any failure, such as a path FileProvider cannot map or no installer activity, is only
        // printed, and no install screen appears.
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK runs the installer as a separate task from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".core.fileprovider", file);
                // The installer needs this read grant to open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
                intent.setAction(Intent.ACTION_VIEW);
            }

            // The APK MIME type makes the system route the intent to the package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unknown-sources screen answers RESULT_CANCELED even after a grant, so only the
        // permission itself is checked.
        if (requestCode == REQUEST_UNKOWN_SOURCE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the user left the permission off, nothing happens, and pressing download again
            // repeats the whole download.
            boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (hasInstallPermission) {
                installUpgrade(mFilename);
            }
        }
    }
}

/*
 * Shows the account settings rows for a signed-in user and opens UserInfoActivity with a "field"
 * extra naming which item to view or edit. On creation it reads the login state from
 * Authentication, wires the row clicks and fetches the user's info over HTTP into userInfo, which
 * supplies the current value passed to the editor. While the activity exists it listens on
 * CommonServiceReceiver: info updates patch the cached userInfo, and a log-off message clears it
 * and closes the screen.
 */
package com.telvavo.anywherecode.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.beans.user.JBUserInfo;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.modules.user.Authentication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSettingActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private LinearLayout ll_username;
    private LinearLayout ll_email;
    private LinearLayout ll_updatePassword;
    private LinearLayout ll_logoff;

    /**
     * Copied from Authentication in initView and set false by a log-off message; every click
     * handler checks it, so a stale screen opens nothing.
     */
    private boolean isLogin = false;
    /**
     * Null until the info request succeeds, and again after log-off; clicks made before the fetch
     * finishes start the editor without a "value" extra.
     */
    private JBUserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Display back action
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ll_username = findViewById(R.id.username);
        ll_email = findViewById(R.id.email);
        ll_updatePassword = findViewById(R.id.update_password);
        ll_logoff = findViewById(R.id.logoff);

        initView();
    }

    private void initView() {
        this.isLogin = Authentication.getInstance().isLogin();
        // When signed out, no click handlers are set and no info is fetched, so the rows do
        // nothing.
        if (this.isLogin == false){
            return;
        }
        ll_username.setOnClickListener((view)->{
            if (this.isLogin == false){
                return;
            }
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("field", "username");
            if (this.userInfo != null){
                intent.putExtra("value", this.userInfo.getUsername());
            }
            this.startActivity(intent);
        });
        ll_email.setOnClickListener((view)->{
            if (this.isLogin == false){
                return;
            }
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("field", "email");
            if (this.userInfo != null){
                intent.putExtra("value", this.userInfo.getEmail());
            }
            this.startActivity(intent);
        });
        ll_updatePassword.setOnClickListener((view)->{
            if (this.isLogin == false){
                return;
            }
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("field", "update_password");
            this.startActivity(intent);
        });
        ll_logoff.setOnClickListener((view)->{
            if (this.isLogin == false){
                return;
            }
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("field", "logoff");
            this.startActivity(intent);
        });

        // Fetched after the handlers are set, so rows are already clickable while the request is
        // in flight.
        getUserInfo();
    }

    private void getUserInfo(){
        HttpUtils.get(Config.makeApi("/v1/member/info"), new HttpRequestCallback(){
            public void onSuccess(HttpRequest request, HttpResponse response) {
                super.onSuccess(request, response);

                Gson gson = new Gson();
                try {
                    // Parses the body into the shared response wrapper; a parse failure is caught
                    // below and leaves userInfo unchanged.
                    JBResponse<JBUserInfo> jb =
                        gson.fromJson(response.body(), new TypeToken<JBResponse<JBUserInfo>>() {}.getType());
                    if (jb == null){
                        return;
                    }
                    // An error code of 0 means success; any other code keeps the previous
                    // userInfo.
                    if (jb.getError() == 0){
                        AccountSettingActivity.this.userInfo = jb.getData();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home){
            this.onBackPressed();
        }
        // Returns true for every item, so the menu event counts as handled even when it is not the
        // home button.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a second onStart from registering the same callback twice;
        // unregistering only in onDestroy keeps it listening while the screen is stopped.
        if (!CommonServiceReceiver.getInstance()
                .isRegistered(this.serviceReceiver)) {
            CommonServiceReceiver.getInstance().register(this.serviceReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonServiceReceiver.getInstance().unregister(this.serviceReceiver);
    }

    private CommonServiceReceiver.Callback serviceReceiver = new CommonServiceReceiver.Callback(){
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceive(Bundle bundle) {
            if (bundle == null){
                return;
            }
            CommonServiceMsg.Type type = (CommonServiceMsg.Type)bundle.getSerializable("type");
            switch (type){
                case USER_UPDATE_INFO:{
                    String field = bundle.getString("field");
                    String value = bundle.getString("value");
                    // Messages missing either field or value are ignored; only "username" and
                    // "email" patch the cached info, and any other field name leaves it as is.
                    if (field == null || value == null){
                        break;
                    }
                    if (field.equals("username")){
                        if (AccountSettingActivity.this.userInfo != null){
                            AccountSettingActivity.this.userInfo.setUsername(value);
                        }
                    }else if (field.equals("email")){
                        if (AccountSettingActivity.this.userInfo != null){
                            AccountSettingActivity.this.userInfo.setEmail(value);
                        }
                    }
                } break;
                // Local state is reset before finishing, so a click handled afterwards opens
                // nothing.
                case USER_LOGOFF:{
                    AccountSettingActivity.this.userInfo = null;
                    AccountSettingActivity.this.isLogin = false;
                    AccountSettingActivity.this.finish();
                } break;
            }

        };
    };

}

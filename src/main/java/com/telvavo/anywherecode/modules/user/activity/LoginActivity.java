/*
 * Signs a user in: validates username and password, posts them to the login endpoint with a
 * loading dialog shown, and on a successful reply stores the id, username and auth token both in
 * the in-memory Authentication and in ConfigStorage. It then posts a login message on
 * CommonServiceReceiver; this screen's own callback receives it and finishes, and
 * FindPasswordActivity closes on the same message. Two links open the register and find-password
 * screens. Failures show the server's message as a toast.
 */
package com.telvavo.anywherecode.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.beans.user.JBLogin;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.http.HttpClient;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.storage.ConfigStorage;
import com.telvavo.anywherecode.dialog.LoadingDialog;
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.tools.FormValidate;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private TextInputEditText usernameEditText;
    private TextInputEditText passwordEditText;
    private TextView registerTextView;
    private TextView forgetPasswordTextView;
    private Button loginButton;
    private ImageView qqImageView;
    private ImageView weiboImageView;
    private ImageView wxImageView;

    /**
     * Keys for the posted form parameters.
     */
    private final String FIELD_USERNAME = "username";
    private final String FIELD_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Display back action
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameEditText = findViewById(R.id.et_username);
        passwordEditText = findViewById(R.id.et_password);
        registerTextView = findViewById(R.id.tv_register);
        forgetPasswordTextView = findViewById(R.id.tv_forget_pw);
        loginButton = findViewById(R.id.btn_login);
        qqImageView = findViewById(R.id.iv_qq);
        weiboImageView = findViewById(R.id.iv_weibo);
        wxImageView = findViewById(R.id.iv_wx);

        initView();
    }

    private void initView(){

        // Register and find-password open on top of this screen, which stays registered while
        // stopped and so can still receive a login or register message posted from them.
        registerTextView.setOnClickListener((view) -> {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        });
        forgetPasswordTextView.setOnClickListener((view) -> {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            startActivity(intent);
        });
        loginButton.setOnClickListener((view) -> {
            // Filled by validate; when validation fails it is left partly filled and never sent.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            if (validate(params)){
                {
                    LoadingDialog loadingDialog = LoadingDialog.newInstance(this, 3);
                    loadingDialog.show(LoginActivity.this
                            .getSupportFragmentManager(), "loading_dialog");
                }
                // The request is built from the login API path, given the callback, and executed
                // with params, only after validation has passed.
                HttpClient.exec(HttpClient.newClient(Config.makeApi("/v1/member/login"))
                        .setCallback(new HttpRequestCallback(){
                            // The dialog is dismissed only here; onError and onSuccess leave it
                            // alone.
                            public void onComplete(HttpRequest request, HttpResponse response) {
                                super.onComplete(request, response);

                                LoadingDialog.dismiss(LoginActivity.this.getSupportFragmentManager());
                            }
                            public void onError(HttpRequest request, HttpResponse response) {
                                super.onError(request, response);

                            }
                            public void onSuccess(HttpRequest request, HttpResponse response) {
                                super.onSuccess(request, response);

                                Gson gson = new Gson();
                                // Parses the body into the response wrapper carrying a JBLogin
                                // payload.
                                JBResponse<JBLogin> jb =
                                    gson.fromJson(response.body(), new TypeToken<JBResponse<JBLogin>>() {}.getType());

                                if (jb == null){
                                    return;
                                }
                                // Error 0 with a null payload returns without a toast and without
                                // changing any login state.
                                if (jb.getError() == 0){
                                    JBLogin jbLogin = jb.getData();

                                    if (jbLogin == null){
                                        return;
                                    }
                                    // Memory is updated first, so Authentication already reports
                                    // signed in when the login message goes out; ConfigStorage is
                                    // given the same three values.
                                    Authentication.getInstance().login(jbLogin.getId(), jbLogin.getUsername(), jbLogin.getAuth());
                                    ConfigStorage configStorage = new ConfigStorage(LoginActivity.this);
                                    configStorage.login(jbLogin.getId(), jbLogin.getUsername(), jbLogin.getAuth());

                                    // Posted last, after both stores are updated; this activity's
                                    // own receiver then finishes it.
                                    CommonServiceReceiver.getInstance().post(
                                        CommonServiceMsg.makeLogin()
                                    );
                                }else{
                                    // Any non-zero error shows the server's message and leaves the
                                    // form open for another try.
                                    Toast.makeText(LoginActivity.this, jb.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }), params);
            }
       });
    }

    /**
     * Stops at the first invalid field and marks only that field, so params is complete only when
     * true is returned.
     */
    private boolean validate(LinkedHashMap<String, String> params) {
        TextInputLayout parent = null;
        String text = this.usernameEditText.getText().toString().trim();
        if (FormValidate.required(text) == false
            || FormValidate.username(text) == false)
        {
            parent = (TextInputLayout)this.usernameEditText.getParent().getParent();
            parent.setError(this.getResources().getString(R.string.invalid_username));
            return false;
        }
        params.put(this.FIELD_USERNAME, text);

        // The password is not trimmed, unlike the username, so leading or trailing spaces are
        // checked and sent as typed.
        text = this.passwordEditText.getText().toString();
        if (FormValidate.required(text) == false
          || FormValidate.password(text) == false)
        {
            parent = (TextInputLayout)this.passwordEditText.getParent().getParent();
            parent.setError(this.getResources().getString(R.string.invalid_password));
            return false;
        }
        params.put(this.FIELD_PASSWORD, text);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Only the home button acts, yet every item is reported as handled.
        if (itemId == android.R.id.home){
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, whether it comes from the toolbar or the system key.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded so repeated onStart calls do not register twice; the callback stays registered
        // until onDestroy, not onStop.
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

    /**
     * Subscribed on the main thread, so finish is called from the UI thread.
     */
    private CommonServiceReceiver.Callback serviceReceiver = new CommonServiceReceiver.Callback() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceive(Bundle bundle) {
            if (bundle == null){
                return;
            }
            CommonServiceMsg.Type type = (CommonServiceMsg.Type)bundle.getSerializable("type");
            switch (type){
                // Both register and login close this screen; every other message type is ignored.
                case USER_REGISTER:
                case USER_LOGIN:{
                    LoginActivity.this.finish();
                }
            }
        }
    };
}

/*
 * Shows the sign-up form, checks username, password and email in that order plus the terms
 * checkbox, and posts the accepted fields to the register API. A successful reply is parsed as a
 * login, stored both in the Authentication singleton and in ConfigStorage, and posted to
 * CommonServiceReceiver as a register message. Between onStart and onStop the activity listens on
 * that same receiver and closes itself when a USER_LOGIN or USER_REGISTER message arrives. Other
 * links open the login screen, or the privacy and agreement pages in BrowserActivity.
 */
package com.telvavo.anywherecode.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.BrowserActivity;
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
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.tools.FormValidate;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextInputEditText usernameEditText;
    private TextInputEditText passwordEditText;
    private TextInputEditText confirmPasswordEditText;
    private TextInputEditText emailEditText;
    private Button registerButton;
    private CheckBox agreeCheckBox;
    private TextView loginTextView;
    private TextView privacyTextView;
    private TextView agreementTextView;
    /**
     * Keys of the register request body; a LinkedHashMap keeps them in insertion order, which is
     * username, password, email.
     */
    private final String FIELD_USERNAME = "username";
    private final String FIELD_PASSWORD = "password";
    private final String FIELD_CONFIRM_PASSWORD = "confirm_password";
    private final String FIELD_EMAIL = "email";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, hence the guard; the up arrow it enables is handled
        // as home in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameEditText = findViewById(R.id.et_username);
        passwordEditText = findViewById(R.id.et_password);
        emailEditText = findViewById(R.id.et_email);

        registerButton = findViewById(R.id.btn_register);
        agreeCheckBox = findViewById(R.id.cb_agree);

        loginTextView = findViewById(R.id.tv_login);
        privacyTextView = findViewById(R.id.tv_privacy);
        agreementTextView = findViewById(R.id.tv_agreement);


        // initView attaches listeners to the views looked up above, so it must run after them.
        initView();
    }

    private void initView() {

        // The exists_account string is parsed as HTML, so tags inside it render as styling on the
        // login link.
        loginTextView.setText(Html.fromHtml(getString(R.string.exists_account)));

        // Each tap builds a fresh body map, and the request goes out only when validate returns
        // true, which also means validate has filled the map.
        registerButton.setOnClickListener(view -> {
            LinkedHashMap<String, String> bodys = new LinkedHashMap<>();
            if (validate(bodys)) {
                // Config.makeApi joins the path onto the API base, and bodys is passed to exec as
                // the request body next to the callback.
                HttpClient.exec(HttpClient.newClient(Config.makeApi("/v1/member/register"))
                        .setCallback(new HttpRequestCallback() {
                            @Override
                            public void onError(HttpRequest request, HttpResponse response) {
                                // Failures are left to the base callback; this screen adds no
                                // message of its own.
                                super.onError(request, response);
                            }

                            @Override
                            public void onSuccess(HttpRequest request, HttpResponse response) {
                                super.onSuccess(request, response);

                                Gson gson = new Gson();
                                // The TypeToken keeps the generic JBLogin argument, which a plain
                                // class literal would lose, so Gson can build the nested data
                                // object.
                                Type type = new TypeToken<JBResponse<JBLogin>>() {
                                }.getType();
                                JBResponse<JBLogin> rsp = gson.fromJson(response.body(), type);
                                // A null parse result gives the network failure toast; a parsed
                                // reply with a non-zero error shows the server's own message
                                // instead.
                                if (rsp != null) {
                                    if (rsp.getError() == 0) {
                                        JBLogin data = rsp.getData();
                                        // A success reply without data stops here with no toast
                                        // and nothing stored.
                                        if (data == null) {
                                            return;
                                        }
                                        // The session is kept in memory and in ConfigStorage
                                        // before the register message is posted on the receiver
                                        // this activity is itself registered with.
                                        Authentication.getInstance().login(data.getId(), data.getUsername(), data.getAuth());
                                        new ConfigStorage(RegisterActivity.this).login(data.getId(), data.getUsername(), data.getAuth());
                                        CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeRegister());
                                    } else {
                                        Toast.makeText(RegisterActivity.this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RegisterActivity.this, R.string.network_response_failed, Toast.LENGTH_SHORT).show();
                                }


                            }
                        }), bodys);
            }
        });

        loginTextView.setOnClickListener(view -> {
            // Opens the login screen on top of this one without finishing it.
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        });

        privacyTextView.setOnClickListener(view -> {
            // The page address travels in the url extra.
            Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
            intent.putExtra("url", "http://www.appsite.example/privacy.html");
            startActivity(intent);
        });

        agreementTextView.setOnClickListener(view -> {
            Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
            intent.putExtra("url", "http://www.appsite.example/agreement.html");
            startActivity(intent);
        });
    }

    private boolean validate(LinkedHashMap<String, String> bodys) {
        // Fields are checked one at a time and the first failure returns false at once, so one
        // error shows per tap and later fields are neither checked nor put into bodys.
        String username = usernameEditText.getText().toString().trim();
        // The error goes on the field's grandparent, which the code takes to be its
        // TextInputLayout; in the Material layout the edit text sits in a frame inside that
        // layout.
        if (!FormValidate.required(username) || !FormValidate.username(username)) {
            ((TextInputLayout) usernameEditText.getParent().getParent()).setError(getResources().getString(R.string.invalid_username));
            return false;
        }
        bodys.put(FIELD_USERNAME, username);

        //密码
        String password = passwordEditText.getText().toString();
        // Unlike username and email, the password is not trimmed, so leading or trailing spaces
        // are sent as typed.
        if (!FormValidate.required(password) || !FormValidate.password(password)) {
            ((TextInputLayout) passwordEditText.getParent().getParent()).setError(getResources().getString(R.string.invalid_password));
            return false;
        }
        bodys.put(FIELD_PASSWORD, password);

        //邮箱
        String email = emailEditText.getText().toString().trim();
        if (!FormValidate.required(email) || !FormValidate.email(email)) {
            ((TextInputLayout) emailEditText.getParent().getParent()).setError(getResources().getString(R.string.invalid_email));
            return false;
        }
        bodys.put(FIELD_EMAIL, email);

        // The terms box is checked last, after all three fields are in bodys; a false result here
        // leaves a filled map that the caller drops.
        if (!agreeCheckBox.isChecked()) {
            agreeCheckBox.setFocusable(true);
            Toast.makeText(RegisterActivity.this, R.string.uncheck_agree_app, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // true is returned for every menu item, marking it handled whether or not it was the up
        // arrow.
        return true;
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a second onStart from adding the callback twice; onStop
        // removes it, so messages arriving while the screen is stopped do not close it.
        if (!CommonServiceReceiver.getInstance().isRegistered(serviceReceiver)) {
            CommonServiceReceiver.getInstance().register(serviceReceiver);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        CommonServiceReceiver.getInstance().unregister(serviceReceiver);
    }

    /**
     * The Subscribe annotation asks EventBus to deliver onReceive on the main thread.
     */
    private CommonServiceReceiver.Callback serviceReceiver = new CommonServiceReceiver.Callback() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceive(Bundle data) {
            if (data == null) {
                return;
            }
            // The message kind is read from the bundle's type key; login and register both close
            // this screen, and any other kind is ignored.
            switch ((CommonServiceMsg.Type) data.getSerializable("type")) {
                case USER_LOGIN:
                case USER_REGISTER: {
                    RegisterActivity.this.finish();
                    break;
                }
                default:
                    break;
            }
        }
    };
}

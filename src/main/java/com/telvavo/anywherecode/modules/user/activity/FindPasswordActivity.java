/*
 * Collects a username and email, validates them locally and posts them to the find-password
 * endpoint while a loading dialog is shown. The server's message is shown as a toast, and the
 * screen closes when the reply reports error 0. It also listens on CommonServiceReceiver while
 * started and closes itself when a register or login message arrives.
 */
package com.telvavo.anywherecode.modules.user.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.dialog.LoadingDialog;
import com.telvavo.anywherecode.tools.FormValidate;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FindPasswordActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private TextInputEditText usernameEditText;
    private TextInputEditText emailEditText;
    private Button submitButton;

    /**
     * Keys of the form parameters sent with the request.
     */
    private final String FIELD_USERNAME = "username";
    private final String FIELD_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Display back action
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameEditText = findViewById(R.id.et_username);
        emailEditText = findViewById(R.id.et_email);
        submitButton = findViewById(R.id.btn_submit);

        initView();
    }

    private void initView(){
        submitButton.setOnClickListener((view)->{
            // LinkedHashMap keeps the username entry ahead of the email entry in iteration order.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            if (this.validate(params)){
                {
                    // Scoped block: the dialog is not kept, and both callbacks dismiss it through
                    // the fragment manager instead.
                    LoadingDialog dialog = LoadingDialog.newInstance(this, LoadingDialog.AUTO_DISMISS);
                    dialog.show(FindPasswordActivity.this
                        .getSupportFragmentManager(), "loading_dialog");
                }
                // Posts only after validation passes; an error response just dismisses the dialog
                // and shows the user no message.
                HttpUtils.post(Config.makeApi("/v1/member/find_password"), params, new HttpRequestCallback(){
                   public void onError(HttpRequest request, HttpResponse response){
                       super.onError(request, response);
                       LoadingDialog.dismiss(FindPasswordActivity.this.getSupportFragmentManager());
                   }

                   public void onSuccess(HttpRequest request, HttpResponse response){
                       super.onSuccess(request, response);

                       // Dismissed before parsing, so the dialog closes even when the body yields
                       // no response object.
                       LoadingDialog.dismiss(FindPasswordActivity.this.getSupportFragmentManager());

                       // When json yields null, the method returns before any toast and the screen
                       // stays open.
                       JBResponse jb = response.json(new TypeToken<JBResponse<JSONObject>>(){}.getType());
                       if (jb == null){
                           return;
                       }
                       // The message is shown for failures and successes alike; only error 0 also
                       // closes the screen.
                       Toast.makeText(FindPasswordActivity.this, jb.getMsg(), Toast.LENGTH_SHORT).show();
                       if (jb.getError() == 0){
                           FindPasswordActivity.this.finish();
                       }
                   }
                });
            }
        });
    }

    /**
     * Checks fields in order and stops at the first invalid one, so at most one error is shown and
     * params holds only the fields that passed. Both values are trimmed before checking and
     * sending.
     */
    private boolean validate(LinkedHashMap<String, String> params) {
        TextInputLayout parent = null;
        String text = this.usernameEditText.getText().toString().trim();
        if (FormValidate.required(text) == false || FormValidate.username(text) == false){
            // The cast assumes the layout nests the edit text inside a TextInputLayout two parents
            // up.
            parent = (TextInputLayout)this.usernameEditText.getParent().getParent();
            parent.setError(this.getResources().getString(R.string.invalid_username));
            return false;
        }
        params.put(this.FIELD_USERNAME, text);

        text = this.emailEditText.getText().toString().trim();
        if (FormValidate.required(text) == false || FormValidate.email(text) == false){
            parent = (TextInputLayout)this.emailEditText.getParent().getParent();
            parent.setError(this.getResources().getString(R.string.invalid_email));
            return false;
        }
        params.put(this.FIELD_EMAIL, text);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home){
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        if (!CommonServiceReceiver.getInstance()
                .isRegistered(this.serviceReceiver)) {
            CommonServiceReceiver.getInstance().register(this.serviceReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unlike the login and account screens, this one unregisters in onStop, so messages posted
        // while it is hidden are not received.
        CommonServiceReceiver.getInstance().unregister(this.serviceReceiver);
    }

    private CommonServiceReceiver.Callback serviceReceiver = new CommonServiceReceiver.Callback() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceive(Bundle bundle) {
            if (bundle == null){
                return;
            }
            CommonServiceMsg.Type type = (CommonServiceMsg.Type)bundle.getSerializable("type");
            switch (type){
                // Register and login both fall through to the same finish; every other message
                // type is ignored.
                case USER_REGISTER:
                case USER_LOGIN:{
                    FindPasswordActivity.this.finish();
                }
            }
        }
    };
}

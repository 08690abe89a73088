/*
 * Shows a form that asks for username, email and password, and posts them to the member logoff
 * endpoint when the button is pressed. onCreateView binds the three fields and the button, then
 * initView attaches the click handler. validate checks each field and fills the request map,
 * stopping at the first bad one. On a reply with error code 0, the fragment posts a logoff message
 * to the shared receiver, clears the in-memory login and the stored one, and closes its activity.
 * Any other code shows the server's message as a toast.
 */
package com.telvavo.anywherecode.modules.user.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.storage.ConfigStorage;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.tools.FormValidate;

import java.util.LinkedHashMap;

public class LogoffFragment extends Fragment {
    /**
     * These are the keys under which validate stores the three form values in the request map.
     */
    private static final String TAG_USERNAME = "username";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_PASSWORD = "password";

    private TextInputEditText et_username;
    private TextInputEditText et_email;
    private TextInputEditText et_password;

    private Button btn_sumbit;


    /**
     * The arguments are set to an empty bundle, and the fragment reads nothing from them.
     */
    public static LogoffFragment newInstance() {
        LogoffFragment fragment = new LogoffFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logoff, container, false);
        et_username = view.findViewById(R.id.et_username);
        et_email = view.findViewById(R.id.et_email);
        et_password = view.findViewById(R.id.et_password);
        btn_sumbit = view.findViewById(R.id.btn_submit);

        // initView attaches a listener to btn_sumbit, so it must run after the findViewById calls
        // above have bound it.
        initView();
        return view;
    }

    private void initView() {
        btn_sumbit.setOnClickListener(view -> {
            // A fresh map is built on each click, so values from an earlier rejected attempt never
            // carry over.
            LinkedHashMap<String, String> post_data = new LinkedHashMap<>();

            // validate both checks and fills post_data, and the request goes out only when all
            // three fields pass.
            if (validate(post_data)) {
                HttpUtils.post(Config.makeApi("/v1/member/logoff"), post_data, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        super.onSuccess(request, response);

                        Gson gson = new Gson();
                        try {
                            // The body is read as a generic JBResponse, and only its error code
                            // and message are used here.
                            JBResponse jbResponse = gson.fromJson(
                                    response.body(),
                                    new TypeToken<JBResponse<Object>>() {
                                    }.getType()
                            );

                            // A null parse result, as Gson gives for an empty body, ends the
                            // handler with no message and no state change.
                            if (jbResponse == null) {
                                return;
                            }

                            // Error code 0 means success. The logoff message is posted before the
                            // local login state is cleared.
                            if (jbResponse.getError() == 0) {
                                CommonServiceReceiver.getInstance()
                                        .post(CommonServiceMsg.makeLogoff());

                                Authentication.getInstance().logout();
                                // The stored login in ConfigStorage is cleared as well as the
                                // in-memory one in Authentication.
                                new ConfigStorage(getContext()).logout();
                                getActivity().finish();
                            } else {
                                Toast.makeText(getContext(), jbResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse and handling errors are only printed. The user sees nothing
                            // and the form stays open.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks the fields in the order username, email, password. The first failure marks that field
     * with an error and returns false, leaving post_data only partly filled. For example, a valid
     * username with a bad email puts only username in the map and shows the email error.
     */
    private boolean validate(LinkedHashMap<String, String> post_data) {
        String username = et_username.getText().toString();
        // The error is set on the field's grandparent, which the cast requires to be a
        // TextInputLayout. A different nesting in the layout would throw ClassCastException.
        if (!FormValidate.required(username) || !FormValidate.username(username)) {
            ((TextInputLayout)et_username.getParent().getParent()).setError(getResources().getString(R.string.invalid_username));
            return false;
        }
        post_data.put(TAG_USERNAME, username);

        String email = et_email.getText().toString();
        if (!FormValidate.required(email) || !FormValidate.email(email)) {
            ((TextInputLayout)et_email.getParent().getParent()).setError(getResources().getString(R.string.invalid_email));
            return false;
        }
        post_data.put(TAG_EMAIL, email);

        String password = et_password.getText().toString();
        if (!FormValidate.required(password) || !FormValidate.password(password)) {
            ((TextInputLayout)et_password.getParent().getParent()).setError(getResources().getString(R.string.invalid_password));
            return false;
        }
        post_data.put(TAG_PASSWORD, password);

        return true;
    }
}

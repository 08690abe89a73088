/*
 * Changes the member's password. Fields for the old and the new password are checked and posted to
 * the member update_password endpoint. The reply is parsed through response.json into a JBResponse
 * with a JsonObject payload. A zero error code shows a saved notice and closes the activity, with
 * no broadcast and no change to the stored login. Any other code shows the server's message.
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
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.tools.FormValidate;

import java.util.LinkedHashMap;

public class UpdatePasswordFragment extends Fragment {
    /**
     * These are the request keys for the two passwords, added in this order by validate.
     */
    private static final String TAG_OLD_PASSWORD = "old_password";
    private static final String TAG_NEW_PASSWORD = "new_password";

    private TextInputEditText et_old_password;
    private TextInputEditText et_new_password;
    private Button btn_submit;

    /**
     * Takes no input. The empty bundle is the only argument set.
     */
    public static UpdatePasswordFragment newInstance() {
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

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
        View view = inflater.inflate(R.layout.fragment_update_password, container, false);
        et_old_password = view.findViewById(R.id.et_old_password);
        et_new_password = view.findViewById(R.id.et_new_password);
        btn_submit = view.findViewById(R.id.btn_submit);

        // This runs after the views are bound, because the click listener is attached to
        // btn_submit.
        initView();
        return view;
    }

    private void initView() {
        btn_submit.setOnClickListener(view -> {
            // A new map is built on each click, so a failed validation leaves nothing behind for
            // the next try.
            LinkedHashMap<String, String> post_data = new LinkedHashMap<>();
            if (validate(post_data)) {
                // The request is sent only when both fields pass FormValidate.password.
                HttpUtils.post(Config.makeApi("/v1/member/update_password"), post_data, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        super.onSuccess(request, response);

                        // Parsing goes through response.json with no try block here, so anything
                        // it throws leaves onSuccess uncaught.
                        JBResponse jbResponse = response.json(
                                new TypeToken<JBResponse<JsonObject>>() {
                                }.getType()
                        );

                        // With no parsed response, nothing is shown and the form stays open. Once
                        // the screen is gone there is nothing left to show or close.
                        if (jbResponse == null || !isAdded()) {
                            return;
                        }

                        // Error code 0 is success. Nothing is stored locally, so only the notice
                        // and closing the screen follow.
                        if (jbResponse.getError() == 0) {
                            Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            Toast.makeText(getContext(), jbResponse.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The old password is checked first. If it fails, the new password is not checked, and only
     * the old field shows an error. For example, a bad old password with a good new one leaves
     * post_data empty and marks only the old field.
     */
    private boolean validate(LinkedHashMap<String, String> post_data) {
        String old_password = et_old_password.getText().toString();
        // The error is set on the field's grandparent cast to TextInputLayout, so the layout must
        // nest each field two levels below one.
        if (!FormValidate.password(old_password)) {
            ((TextInputLayout)et_old_password.getParent().getParent()).setError(getResources().getString(R.string.invalid_password));
            return false;
        }
        post_data.put(TAG_OLD_PASSWORD, old_password);

        String new_password = et_new_password.getText().toString();
        if (!FormValidate.password(new_password)) {
            ((TextInputLayout)et_new_password.getParent().getParent()).setError(getResources().getString(R.string.invalid_password));
            return false;
        }
        post_data.put(TAG_NEW_PASSWORD, new_password);

        return true;
    }

}

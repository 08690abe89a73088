/*
 * Edits the member's username. The current name is prefilled from the arguments, checked on
 * submit, and posted to the member update_info endpoint with the field "username". On error code
 * 0, the new name replaces the one in Authentication and the login is written to ConfigStorage.
 * Then an update-info message is broadcast, a saved notice is shown and the activity closes. A
 * non-zero code shows the server message.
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

public class UpdateUsernameFragment extends Fragment {
    /**
     * This constant is public. It is sent as the field value and reused as the key in the
     * update-info broadcast.
     */
    public static final String TAG_NAME = "username";

    private TextInputEditText et_username;

    private Button btn_submit;

    /**
     * Holds the name from the arguments. It is used only to prefill et_username.
     */
    private String value;

    private static final String TAG_VALUE = "value";
    private static final String TAG_FIELD = "field";


    public static UpdateUsernameFragment newInstance(String value) {
        UpdateUsernameFragment fragment = new UpdateUsernameFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_VALUE, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so it is ready before onCreateView fills the field. Without
            // arguments it stays null and the field starts empty.
            value = getArguments().getString(TAG_VALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_username, container, false);
        et_username = view.findViewById(R.id.et_username);
        btn_submit = view.findViewById(R.id.btn_submit);
        et_username.setText(value);

        initView();
        return view;
    }

    private void initView() {
        btn_submit.setOnClickListener(view -> {
            LinkedHashMap<String, String> post_data = new LinkedHashMap<>();

            // validate puts the name under TAG_VALUE. The request goes out only when the name
            // passes.
            if (validate(post_data)) {
                // This is added after validate, so a name like newname is sent as value=newname
                // and field=username.
                post_data.put(TAG_FIELD, TAG_NAME);

                HttpUtils.post(Config.makeApi("/v1/member/update_info"), post_data, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        super.onSuccess(request, response);

                        Gson gson = new Gson();
                        try {
                            JBResponse jbResponse = gson.fromJson(
                                    response.body(),
                                    new TypeToken<JBResponse<Object>>() {
                                    }.getType()
                            );

                            // A null parse result, as Gson gives for an empty body, returns with
                            // no notice and no state change.
                            if (jbResponse == null) {
                                return;
                            }

                            if (jbResponse.getError() == 0) {
                                // The new name is kept with the login, so the next start shows it.
                                Authentication auth = Authentication.getInstance();
                                // The id and auth stay as they were, and only the name is swapped.
                                // The name comes from post_data under "value", the same key
                                // validate used.
                                auth.login(auth.getId(), post_data.get("value"), auth.getAuth());
                                // This reads the name back through auth.getUsername(), so it
                                // depends on the login call above having run first to store the
                                // new name rather than the old one.
                                new ConfigStorage(getContext()).login(auth.getId(), auth.getUsername(), auth.getAuth());
                                // Other listeners are told of the new name only after both copies
                                // of the login are updated.
                                CommonServiceReceiver.getInstance()
                                        .post(CommonServiceMsg.makeUpdateInfo(TAG_NAME, post_data.get("value")));

                                Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            } else {
                                // A non-zero error code leaves the form open with the server's
                                // message, and the stored login is not touched.
                                Toast.makeText(getContext(), jbResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse failure is printed and reported. The screen stays open.
                            e.printStackTrace();
                            if (isAdded())
                                Toast.makeText(getContext(), R.string.network_response_parse_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the username rule is applied. On failure the error goes on the field's grandparent,
     * cast to TextInputLayout, and post_data stays empty.
     */
    private boolean validate(LinkedHashMap<String, String> post_data) {
        String username = et_username.getText().toString();
        if (!FormValidate.username(username)) {
            ((TextInputLayout)et_username.getParent().getParent()).setError(getResources().getString(R.string.invalid_username));
            return false;
        }
        post_data.put(TAG_VALUE, username);

        return true;
    }
}

/*
 * Edits the member's email. The current value comes in through newInstance and is shown in the
 * field. On submit it is checked and posted to the member update_info endpoint with the field name
 * "email". A reply with error code 0 broadcasts an update-info message carrying the new address,
 * shows a saved notice and closes the activity. A non-zero code shows the server message and keeps
 * the form open.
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
import com.telvavo.anywherecode.core.utils.HttpUtils;
import com.telvavo.anywherecode.tools.FormValidate;

import java.util.LinkedHashMap;

public class UpdateEmailFragment extends Fragment {
    /**
     * This constant is public. It is used both as the field name sent to the server and as the key
     * in the update-info broadcast.
     */
    public static final String TAG_NAME = "email";

    private TextInputEditText et_email;

    private Button btn_submit;

    /**
     * Holds the current email from the arguments. It is used only to prefill the field.
     */
    private String value;

    private static final String TAG_VALUE = "value";
    private static final String TAG_FIELD = "field";


    /**
     * The value travels in the arguments bundle so onCreate can read it back, including when the
     * fragment is recreated.
     */
    public static UpdateEmailFragment newInstance(String value) {
        UpdateEmailFragment fragment = new UpdateEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_VALUE, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            value = getArguments().getString(TAG_VALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_email, container, false);
        et_email = view.findViewById(R.id.et_email);
        btn_submit = view.findViewById(R.id.btn_submit);
        // If no value was passed, value is null and the field starts empty.
        et_email.setText(value);

        initView();
        return view;
    }

    private void initView() {
        btn_submit.setOnClickListener(view -> {
            LinkedHashMap<String, String> post_data = new LinkedHashMap<>();

            // Nothing is sent unless the address passes the format check.
            if (validate(post_data)) {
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

                            if (jbResponse == null) {
                                return;
                            }

                            if (jbResponse.getError() == 0) {
                                // post_data.get("value") reads the address validate stored under
                                // TAG_VALUE, so the broadcast carries the submitted text, not the
                                // prefilled one.
                                CommonServiceReceiver.getInstance()
                                        .post(CommonServiceMsg.makeUpdateInfo(TAG_NAME, post_data.get("value")));

                                Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            } else {
                                // A non-zero error code leaves the form open and shows the
                                // server's message.
                                Toast.makeText(getContext(), jbResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse failures are printed and reported; the screen stays open.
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
     * Only the email format rule runs here. On failure the error goes on the field's grandparent,
     * cast to TextInputLayout, and nothing is added to post_data.
     */
    private boolean validate(LinkedHashMap<String, String> post_data) {
        String email = et_email.getText().toString();
        if (!FormValidate.email(email)) {
            ((TextInputLayout)et_email.getParent().getParent()).setError(getResources().getString(R.string.invalid_email));
            return false;
        }
        post_data.put(TAG_VALUE, email);

        return true;
    }
}

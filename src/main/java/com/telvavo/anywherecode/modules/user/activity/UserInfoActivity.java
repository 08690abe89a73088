/*
 * Hosts one account-editing screen chosen by the field extra: username, email, password change or
 * log-off, each placed as a fragment in main_fragment with a matching toolbar title. The value
 * extra is handed only to the username and email fragments. The up arrow and back both just finish
 * the activity.
 */
package com.telvavo.anywherecode.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.user.fragments.LogoffFragment;
import com.telvavo.anywherecode.modules.user.fragments.UpdateEmailFragment;
import com.telvavo.anywherecode.modules.user.fragments.UpdatePasswordFragment;
import com.telvavo.anywherecode.modules.user.fragments.UpdateUsernameFragment;

public class UserInfoActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * TAG_FIELD and TAG_VALUE are extra keys; the four constants below are the values the field
     * extra is compared with.
     */
    public final static String TAG_FIELD = "field";
    public final static String TAG_VALUE = "value";
    public final static String TAG_USERNAME = "username";
    public final static String TAG_EMAIL = "email";
    public final static String TAG_UPDATE_PASSWORD = "update_password";
    public final static String TAG_LOGOFF = "logoff";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        // Both extras come from the launching intent's bundle; a field must be supplied, since
        // equals is called on it below.
        String field = intent.getExtras().getString(TAG_FIELD);
        String value = intent.getExtras().getString(TAG_VALUE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A field matching none of the four values replaces no fragment and keeps the default
        // title; the empty transaction is still committed.
        if (field.equals(TAG_USERNAME)) {
            toolbar.setTitle(this.getString(R.string.username));
            fragmentTransaction.replace(R.id.main_fragment, UpdateUsernameFragment.newInstance(value));
        } else if (field.equals(TAG_EMAIL)) {
            toolbar.setTitle(this.getString(R.string.email));
            fragmentTransaction.replace(R.id.main_fragment, UpdateEmailFragment.newInstance(value));
        } else if (field.equals(TAG_UPDATE_PASSWORD)) {
            toolbar.setTitle(this.getString(R.string.update_password));
            fragmentTransaction.replace(R.id.main_fragment, UpdatePasswordFragment.newInstance());
        } else if (field.equals(TAG_LOGOFF)) {
            toolbar.setTitle(this.getString(R.string.logoff));
            fragmentTransaction.replace(R.id.main_fragment, LogoffFragment.newInstance());
        }
        // The title is set before the toolbar becomes the action bar, so the activity's label doesn't replace it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The transaction was begun before the branches so each branch only adds its replace, and
        // it is committed once after the toolbar setup.
        fragmentTransaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

}

/*
 * Hosts a TestFragment, putting a new instance into the main_fragment container of its layout each
 * time the activity is created.
 */
package com.telvavo.anywherecode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.telvavo.anywherecode.fragments.TestFragment;

public class TestActiviity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_activiity);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so recreating the activity does
        // not stack a second copy.
        fragmentTransaction.replace(R.id.main_fragment, TestFragment.newInstance());
        fragmentTransaction.commit();


    }
}

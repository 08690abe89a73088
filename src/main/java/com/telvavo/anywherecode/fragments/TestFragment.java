package com.telvavo.anywherecode.fragments;

import androidx.fragment.app.Fragment;

/**
 * The empty fragment TestActiviity shows.
 */
public class TestFragment extends Fragment {
    public static Fragment newInstance() {
        return new TestFragment();
    }
}

package com.telvavo.anywherecode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvavo.anywherecode.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProjectDetailFragment extends Fragment {


    /**
     * Empty public constructor needed so the framework can recreate the fragment.
     */
    public ProjectDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Shows a fixed layout; there is no state or arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_project_detail, container, false);
    }
}

/*
 * Fragment that only inflates R.layout.fragment_top and leaves attaching the view to the host.
 */
package com.app.selmeren.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.app.selmeren.R;

public class TopFragment extends Fragment {

    /**
     * The system needs an empty public constructor to recreate the fragment after a configuration
     * change.
     */
    public TopFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);

        return view;
    }
}

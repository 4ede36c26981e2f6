/*
 * Builds the More tab. onCreateView switches the activity to R.layout.toolbar, calls
 * setDrawarListener, and calls changeTab with the More item's id. Taps on the two rows go to
 * onClick, which opens Contact Us or Videos through MainActivity.changeFragment.
 */
package com.caldedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;

/**
 * The More tab: Contact Us and Videos.
 */
public class MoreDetailsFragment extends Fragment implements View.OnClickListener {

    public MoreDetailsFragment() {
    }

    public static MoreDetailsFragment newInstance() {
        return new MoreDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_details, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar, true, null);
        ((MainActivity) getActivity()).setDrawarListener();
        ((MainActivity) getActivity()).changeTab(R.id.bottom_nav_ll_more);
        view.findViewById(R.id.more_ll_contact).setOnClickListener(this);
        view.findViewById(R.id.more_ll_videos).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_ll_contact:
                // Contact Us gets flag true. ChatFragment sets this same argument again when its
                // back action rebuilds Contact Us.
                Fragment f = new FragmentContactUs();
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag", true);
                f.setArguments(bundle);
                ((MainActivity) getActivity()).changeFragment(400, "", f);
                break;
            case R.id.more_ll_videos:
                ((MainActivity) getActivity()).changeFragment(400, "", new VideosFragment());
                break;
        }
    }
}

/*
 * Displays a prompt with one button that opens the app's store listing through a market: URI.
 * onCreateView sets the activity toolbar title, wires its back control to MainActivity.backTO, and
 * attaches the button listener. If no installed app can handle the URI, the launch throws
 * ActivityNotFoundException, which is caught and shown as a short toast instead of crashing.
 */
package com.caldedex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.ToolbarActionListener;

/**
 * Asks the customer to review the app and opens its store page; back goes home.
 */
public class ReviewsFragment extends Fragment {

    public ReviewsFragment() {
    }

    public static ReviewsFragment newInstance() {
        return new ReviewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_review, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Reviews");
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        view.findViewById(R.id.rev_btn_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The store id is written literally into the URI, so it does not follow a
                    // change of the app's package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.caldedex")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No app store installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}

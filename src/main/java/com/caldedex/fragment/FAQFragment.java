/*
 * Shows the FAQ layout under a toolbar titled FAQs, whose back action returns home through
 * MainActivity.backTO. The questions and answers come entirely from the inflated layout. The
 * fragment holds no state and makes no requests, so the only work done in code is setting up the
 * toolbar each time the view is created.
 */
package com.caldedex.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.ToolbarActionListener;

/**
 * The shop's questions and answers (string resources faq_q* / faq_a*); back goes home.
 */
public class FAQFragment extends Fragment {

    public FAQFragment() {
    }

    public static FAQFragment newInstance() {
        return new FAQFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("FAQs");
                // The title's layout params are replaced with wrap-content size and centre
                // gravity, so the title is centred in the toolbar rather than placed at its start
                // edge.
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        return view;
    }
}

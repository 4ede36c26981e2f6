/*
 * Lets the customer choose the currency for prices, either AED or USD. onCreateView sets the
 * currency toolbar with a back action home, then checks the radio button that matches the value
 * stored in Prefs. After that it listens for changes and writes the chosen code back to Prefs. The
 * stored value is restored before the listener is attached, so restoring it does not write it
 * again.
 */
package com.caldedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;

/**
 * The currencies the shop prices in. Picking one stores it with Prefs; the following requests
 * send it.
 */
public class CurrencyFragment extends Fragment {

    public CurrencyFragment() {
    }

    public static CurrencyFragment newInstance() {
        return new CurrencyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currency, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_currency, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                ((TextView) toolbar.findViewById(R.id.currency_tv_title)).setText("Currency");
                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        // Declared final so the anonymous listener below can use the same Prefs instance.
        final Prefs prefs = new Prefs(getActivity());
        RadioButton cur_rb_aed = view.findViewById(R.id.cur_rb_aed);
        RadioButton cur_rb_usd = view.findViewById(R.id.cur_rb_usd);
        // Any stored value other than "USD" checks the AED button, so AED is what shows when the
        // stored value is anything else.
        if (prefs.getCurrency().equals("USD")) {
            cur_rb_usd.setChecked(true);
        } else {
            cur_rb_aed.setChecked(true);
        }
        ((RadioGroup) view.findViewById(R.id.cur_rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the USD button maps to AED, so this listener only ever
                // stores one of the two codes.
                prefs.setCurrency(checkedId == R.id.cur_rb_usd ? "USD" : "AED");
            }
        });
        return view;
    }
}

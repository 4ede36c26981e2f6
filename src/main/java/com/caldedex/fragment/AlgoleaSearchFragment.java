package com.caldedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The search screen under the name its callers use. Without a "goBack" argument it opens in
 * search-box mode (FLAG_BACK_TO_SEARCH); with goBack 1 it shows the occasion list.
 */
public class AlgoleaSearchFragment extends SearchFragment {

    public static final String COME_FROM = "come_from";
    public static final String COME_PAGE = "come_page";
    public static final String COME_FROM_HOME = "home";
    public static final String COME_FROM_PRODUCT_LIST = "product_list";

    public AlgoleaSearchFragment() {
        // Callers that pass their own Bundle replace this one.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!getArguments().containsKey(FLAG_KEY_BACK)) {
            getArguments().putInt(FLAG_KEY_BACK, FLAG_BACK_TO_SEARCH);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

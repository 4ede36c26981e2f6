/*
 * Lists the cards stored for the current account. onCreateView gives the toolbar a centred title
 * and a back action to MyAccountFragment. It then reads the cards stored under Prefs.getUID() and
 * hands them to CreditCardsAdapter in a one-column grid. The list is read once, when the view is
 * created, so cards changed elsewhere appear only when this view is built again.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.CreditCardsAdapter;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.models.CreditCard;

import java.util.List;

/**
 * The cards this customer saved on the payment screen. A row opens UpdateCreditCardFragment.
 */
public class CreditCardsFragment extends Fragment {

    public CreditCardsFragment() {
    }

    public static CreditCardsFragment newInstance() {
        return new CreditCardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_cards, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Saved Cards");
                // Wrap-content size with centre gravity replaces the title's layout params, so the
                // title sits in the middle of the toolbar instead of at its start edge.
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new MyAccountFragment());
                    }
                });
            }
        });
        Prefs prefs = new Prefs(getActivity());
        // The lookup takes the current UID, so the cards come from what Prefs keeps for that
        // account.
        List<CreditCard> list = prefs.getCreditCard(prefs.getUID());
        RecyclerView recycler_view = view.findViewById(R.id.recycler_view);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recycler_view.setAdapter(new CreditCardsAdapter(getActivity(), list));
        // Only the empty-state text is toggled. The RecyclerView stays visible and simply has no
        // rows when the list is empty.
        view.findViewById(R.id.cc_tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}

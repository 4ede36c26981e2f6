/*
 * Builds the order confirmation screen from values that the checkout flow left in Prefs.
 * onCreateView configures the activity toolbar through a ToolbarActionListener that titles it,
 * centres the title and routes its back control to this fragment. It then fills the order number
 * and points through formatted string resources. The fragment itself is the click listener for
 * both the continue button and the toolbar back, so one onClick handles both.
 */
package com.caldedex.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;

/**
 * The thank-you after a placed order, with the order number and points stored by Prefs.setOrders,
 * and a way back to shopping.
 */
public class OrderProcessedFragment extends Fragment implements View.OnClickListener {

    TextView op_tv_order_no, op_tv_points;
    Button op_btn_continue;

    public OrderProcessedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_processed, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Order Placed");
                // WRAP_CONTENT with Gravity.CENTER centres the title inside the toolbar instead of
                // leaving it at the start edge.
                Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(lp);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(OrderProcessedFragment.this);
            }
        }, true);

        op_tv_order_no = (TextView) view.findViewById(R.id.op_tv_order_no);
        op_tv_points = (TextView) view.findViewById(R.id.op_tv_points);
        op_btn_continue = (Button) view.findViewById(R.id.op_btn_continue);

        Prefs prefs = new Prefs(getActivity());
        // op_order_no and op_points are format strings whose argument is the Prefs value, so the
        // placeholder type in each resource must match what getOrderId and getOrderPoints return.
        op_tv_order_no.setText(getString(R.string.op_order_no, prefs.getOrderId()));
        op_tv_points.setText(getString(R.string.op_points, prefs.getOrderPoints()));
        // Only the button is registered here; the toolbar back was registered inside the listener
        // above.
        op_btn_continue.setOnClickListener(this);
        return view;
    }

    /**
     * Both the continue-shopping button and the toolbar's back go home.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).changeTab(R.id.bottom_nav_ll_home);
        ((MainActivity) getActivity()).backTO(getActivity());
    }
}

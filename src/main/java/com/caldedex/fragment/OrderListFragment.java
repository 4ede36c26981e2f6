/*
 * Lists a customer's orders of one status (open, past or cancelled), chosen by the integer stored
 * under KEY_ORDER_STATUS. onCreateView reads that status, turns it into a title for the toolbar
 * and heading, binds the views and calls getOrderList with the matching list action. The reply's
 * orders become OrderHistoryModal items in the listing field. An OrderHistoryAdapter shows them in
 * a one-column grid and is given this fragment, whose getOrderStatus exposes the status.
 */
package com.caldedex.fragment;

import android.content.Context;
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
import com.caldedex.adapters.OrderHistoryAdapter;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.DialogCallback;
import com.caldedex.models.OrderHistoryModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements DialogCallback {
    public static final String KEY_ORDER_STATUS = "order_status";
    /**
     * Status codes shared with OrderHistory and OrderHistoryDetailFragment; 0 is the default when
     * no argument is set and matches none of them.
     */
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_PAST = 2;
    public static final int STATUS_CANCELLED = 3;
    private int ORDER_STATUS = 0;
    private String TITLE = "";

    RecyclerView recycler_view;
    /**
     * Created once with the fragment and only appended to in getOrderList. Nothing here clears it,
     * so a second load on the same instance adds to the earlier items.
     */
    List<OrderHistoryModal> listing = new ArrayList<>();
    OrderHistoryAdapter adapter;

    TextView tv_heading;

    public int getOrderStatus() {
        return ORDER_STATUS;
    }

    public static OrderListFragment newInstance() {
        OrderListFragment fragment = new OrderListFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_listing, container, false);

        // With no arguments, getArguments returns null and the call throws; the catch leaves
        // ORDER_STATUS at 0.
        try {
            Bundle bundle = getArguments();
            ORDER_STATUS = bundle.getInt(KEY_ORDER_STATUS, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ORDER_STATUS == STATUS_OPEN) {
            TITLE = "Open Orders";
        } else if (ORDER_STATUS == STATUS_PAST) {
            TITLE = "Past Orders";
        } else if (ORDER_STATUS == STATUS_CANCELLED) {
            TITLE = "Cancelled Orders";
        }
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar view) {
                TextView toolbar_title = view.findViewById(R.id.toolbar_title);
                toolbar_title.setText(TITLE);
                Toolbar.LayoutParams params =
                        new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);

                view.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new OrderHistory());
                    }
                });
            }
        });
        findViewById(view);
        tv_heading.setText(TITLE);
        // Any status other than 1 or 2 asks for cancelled orders. A missing status (0) therefore
        // still loads that list, while the title and heading stay empty.
        getOrderList(ORDER_STATUS == STATUS_OPEN ? Network.M_GET_OPEN_ORDER :
                ORDER_STATUS == STATUS_PAST ? Network.M_GET_PAST_ORDER : Network.M_GET_CANCEL_ORDER);
        return view;
    }

    private void findViewById(View view) {
        tv_heading = view.findViewById(R.id.tv_heading);
        recycler_view = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getOrderList(String action) {
        Prefs pref = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("customer_id", pref.getUID());

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        JSONArray array = object.getJSONArray("orders");
                        // If an entry lacks order_id, order_name or date_delivery, getString
                        // throws mid-loop. Earlier entries stay in listing, the adapter is never
                        // set, and the catch shows its message.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);

                            OrderHistoryModal modal = new OrderHistoryModal(data.getString("order_id"),
                                    data.getString("order_name"),
                                    data.getString("date_delivery"));
                            listing.add(modal);
                        }
                        adapter = new OrderHistoryAdapter(getActivity(), listing, OrderListFragment.this);
                        // A GridLayoutManager with span count 1 lays the items out in a single
                        // column.
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                        recycler_view.setAdapter(adapter);
                    } else {
                        String message = object.getString("response");
                        CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(),OrderListFragment.this);
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage(message);
                        // Back presses and taps outside do not dismiss it, so the user has to use
                        // the dialog's own controls.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing "result" or "response" key leaves an empty list
                    // and shows a plain message.
                    e.printStackTrace();
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Your orders could not be loaded");
                    dialog.show();
                }
            }
        });
    }

    /**
     * The DialogCallback method. The CustomDialogFeedback above receives this fragment as its
     * callback, and this method replaces the screen with a new OrderHistory.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity(), new OrderHistory());
    }
}

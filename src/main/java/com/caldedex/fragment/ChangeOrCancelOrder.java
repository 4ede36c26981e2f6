/*
 * Order screen that shows one order and lets the customer change or cancel it. It reads the order
 * id, the status and a JSON snapshot of the order from its arguments, then fills the views from
 * the snapshot. Cancelling is a chain of callbacks: ConfirmDialog answers in onActionComplete,
 * cancelOrder posts the request, and on success CustomDialogFeedback calls success(), which opens
 * the cancelled-orders list. The back control rebuilds OrderHistoryDetailFragment from the id and
 * status alone.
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
import com.caldedex.classes.ConfirmDialog;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.DialogCallback;
import com.caldedex.interfaces.DialogCommunicator;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an open order (args order_id, order_status, order_object) and offers to change it
 * (UpdateOrderDetailFragment) or to cancel it (M_UPDATE_ORDER_DETAILS with select_key "cancel").
 */
public class ChangeOrCancelOrder extends Fragment implements View.OnClickListener, DialogCommunicator, DialogCallback {

    /**
     * These defaults stay when the arguments cannot be read, because the try below only logs the
     * failure.
     */
    private String ORDER_ID = "";
    private int ORDER_STATUS = 0;
    /**
     * Starts as an empty object, so the optString reads below return "" when order_object is
     * missing or does not parse.
     */
    JSONObject object = new JSONObject();

    public ChangeOrCancelOrder() {
    }

    public static ChangeOrCancelOrder newInstance() {
        return new ChangeOrCancelOrder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_or_cancel_order, container, false);
        // A failure at any step keeps the values read before it and the defaults after it: bad
        // order_object JSON leaves the id and status set but the object empty.
        try {
            ORDER_ID = getArguments().getString("order_id");
            ORDER_STATUS = getArguments().getInt("order_status");
            object = new JSONObject(getArguments().getString("order_object"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Change or Cancel Order");
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back builds a fresh OrderHistoryDetailFragment with only the id and
                        // status, not the order snapshot.
                        Fragment fragment = new OrderHistoryDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", ORDER_ID);
                        bundle.putInt("order_status", ORDER_STATUS);
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                    }
                });
            }
        });

        ((TextView) view.findViewById(R.id.coc_tv_order_no)).setText(ORDER_ID);
        ((TextView) view.findViewById(R.id.coc_tv_status)).setText(object.optString("order_status"));
        ((TextView) view.findViewById(R.id.coc_tv_delivered_to)).setText(object.optString("delivered_to"));
        ((TextView) view.findViewById(R.id.coc_tv_date)).setText(object.optString("date_delivery"));
        // Example: street "12 Palm St" and suburb "Marina" show as "12 Palm St, Marina"; an empty
        // street falls back to delivery_address alone.
        String street = object.optString("delivery_street_addr");
        ((TextView) view.findViewById(R.id.coc_tv_address)).setText(street.isEmpty() ? object.optString("delivery_address")
                : street + ", " + object.optString("delivery_suburb_addr"));
        ((TextView) view.findViewById(R.id.coc_tv_mobile)).setText(object.optString("delivery_mobile"));
        ((TextView) view.findViewById(R.id.coc_tv_message)).setText(object.optString("gift_message"));
        // Both buttons route to this fragment's onClick, which switches on the view id.
        view.findViewById(R.id.coc_btn_change).setOnClickListener(this);
        view.findViewById(R.id.coc_btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coc_btn_change:
                Fragment fragment = new UpdateOrderDetailFragment();
                Bundle args = new Bundle();
                args.putString("order_id", ORDER_ID);
                args.putInt("order_status", ORDER_STATUS);
                // The snapshot is passed on as JSON text, so the next screen gets the same fields.
                args.putString("order_object", object.toString());
                fragment.setArguments(args);
                ((MainActivity) getActivity()).changeFragment(200, fragment);
                break;
            case R.id.coc_btn_cancel:
                // The fragment is the dialog's listener, so the user's answer arrives in
                // onActionComplete.
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), this);
                dialog.setTitle(getResources().getString(R.string.dialog_title));
                dialog.setMessage("Are you sure you want to cancel this order?");
                dialog.show();
                break;
        }
    }

    @Override
    public void onActionComplete(boolean isConfirmed) {
        // Declining does nothing; only a confirmation sends the request.
        if (isConfirmed) {
            cancelOrder();
        }
    }

    /**
     * Sends the fields UpdateOrderDetailFragment sends, unchanged, with select_key "cancel".
     */
    private void cancelOrder() {
        // Customer id, email and name come from Prefs at send time; the rest is copied from the
        // order snapshot, with "" for any missing field.
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_UPDATE_ORDER_DETAILS);
        params.put("customer_id", prefs.getUID());
        params.put("order_id", ORDER_ID);
        params.put("select_key", "cancel");
        params.put("delivery_address_id", object.optString("delivery_address_id"));
        // Snapshot keys differ from request keys: delivered_to goes out as delivery_name, and
        // gift_message as orders_card_message.
        params.put("delivery_name", object.optString("delivered_to"));
        params.put("delivery_street_address", object.optString("delivery_street_addr"));
        params.put("delivery_suburb", object.optString("delivery_suburb_addr"));
        params.put("date_delivery", object.optString("date_delivery"));
        params.put("delivery_mobile", object.optString("delivery_mobile"));
        params.put("orders_card_message", object.optString("gift_message"));
        params.put("customers_email_address", prefs.getEmail());
        params.put("customers_name", prefs.getFullName());
        params.put("payment_method", object.optString("payment_method"));

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    // Success needs result to read as "true"; any other value shows the refusal
                    // dialog.
                    if (Boolean.parseBoolean(data.getString("result"))) {
                        // The fragment itself, not this VResponse, is handed to the dialog as its
                        // listener.
                        CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(), ChangeOrCancelOrder.this);
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage("Order successfully cancelled");
                        dialog.show();
                    } else {
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        // Uses the server's response text when present, else a fixed message.
                        dialog.setMessage(data.optString("response", "The order could not be cancelled"));
                        dialog.show();
                    }
                } catch (Exception e) {
                    // A response that is not JSON, or has no result key, is only logged; no dialog
                    // appears.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After the cancel dialog: the cancelled orders, where this order now lists.
     */
    @Override
    public void success() {
        Fragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        // Opens the order list with KEY_ORDER_STATUS set to STATUS_CANCELLED.
        bundle.putInt(OrderListFragment.KEY_ORDER_STATUS, OrderListFragment.STATUS_CANCELLED);
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).changeFragment(200, fragment);
    }
}

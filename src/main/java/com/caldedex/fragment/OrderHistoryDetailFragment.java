/*
 * Shows one order's details for an order chosen from a list of a given status, and lets an open
 * order go on to the change-or-cancel screen. onCreateView reads the status and order id from the
 * arguments, derives the toolbar title, binds the views and calls getOrderDetail with the detail
 * action matching the status. The asynchronous reply fills the text views, loads the first
 * product's image with Glide and keeps the parsed reply in the object field. Tapping the
 * change-or-cancel text opens a ConfirmDialog. Its answer arrives in onActionComplete, which
 * passes the id, the status and that stored reply to ChangeOrCancelOrder.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.ConfirmDialog;
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.DialogCallback;
import com.caldedex.interfaces.DialogCommunicator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryDetailFragment extends Fragment implements View.OnClickListener, DialogCallback, DialogCommunicator {
    /**
     * KEY_ORDER_ID is read from this fragment's arguments and, together with KEY_ORDER_OBJECT,
     * written into the arguments given to ChangeOrCancelOrder.
     */
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_ORDER_OBJECT = "order_object";

    /**
     * Filled from the arguments in onCreateView; status 0, the default, matches none of the
     * OrderListFragment constants.
     */
    private int ORDER_STATUS = 0;
    private String TITLE = "";
    private String ORDER_ID = "";
    TextView tv_order_no;
    TextView od_tv_message, od_tv_rewards, od_tv_order_value, od_tv_delivered_on,
            od_tv_delivered_address, od_tv_delivered_to, od_tv_order_status,
            od_tv_change_or_cancel;
    TextView od_tv_name, od_tv_qty, od_tv_price_aed, od_tv_price_usd;
    ImageView od_img;
    /**
     * Last parsed detail reply. It is set in the network callback as soon as the text parses,
     * before result is checked, and read by onActionComplete.
     */
    JSONObject object;
    ProgressBar progress;

    public OrderHistoryDetailFragment() {
        // Required empty public constructor
    }

    public static OrderHistoryDetailFragment newInstance() {
        OrderHistoryDetailFragment fragment = new OrderHistoryDetailFragment();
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
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);

        // When there are no arguments, getArguments returns null and the call throws here. It is
        // caught, so the status stays 0 and the id stays "".
        try {
            Bundle bundle = getArguments();
            ORDER_STATUS = bundle.getInt(OrderListFragment.KEY_ORDER_STATUS, 0);
            ORDER_ID = bundle.getString(KEY_ORDER_ID, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A status outside 1 to 3 leaves TITLE empty, so the toolbar title is blank.
        if (ORDER_STATUS == OrderListFragment.STATUS_OPEN) {
            TITLE = "Open Orders";
        } else if (ORDER_STATUS == OrderListFragment.STATUS_PAST) {
            TITLE = "Past Orders";
        } else if (ORDER_STATUS == OrderListFragment.STATUS_CANCELLED) {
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
                        // Rebuilds an OrderListFragment with the same status, so back returns to
                        // the list this order came from; any exception is only printed.
                        try {
                            Fragment fragment = new OrderListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt(OrderListFragment.KEY_ORDER_STATUS, ORDER_STATUS);
                            fragment.setArguments(bundle);
                            ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        findViewById(view);
        // Only open orders show the change-or-cancel control. The listener below is set for every
        // status, but a gone view receives no taps.
        od_tv_change_or_cancel.setVisibility(ORDER_STATUS == OrderListFragment.STATUS_OPEN ? View.VISIBLE : View.GONE);
        tv_order_no.setText(ORDER_ID);
        // The status picks the request: 1 gives the open detail action, 2 the past detail action,
        // and anything else, including the default 0, the cancelled detail action.
        getOrderDetail(ORDER_STATUS == OrderListFragment.STATUS_OPEN ? Network.M_GET_OPEN_ORDER_DETAIL :
                ORDER_STATUS == OrderListFragment.STATUS_PAST ? Network.M_GET_PAST_ORDER_DETAIL : Network.M_GET_CANCEL_ORDER_DETAIL
                , ORDER_ID);

        od_tv_change_or_cancel.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        tv_order_no = view.findViewById(R.id.tv_order_no);
        od_tv_message = view.findViewById(R.id.od_tv_message);
        od_tv_rewards = view.findViewById(R.id.od_tv_rewards);
        od_tv_order_value = view.findViewById(R.id.od_tv_order_value);
        od_tv_delivered_on = view.findViewById(R.id.od_tv_delivered_on);
        od_tv_delivered_address = view.findViewById(R.id.od_tv_delivered_address);
        od_tv_delivered_to = view.findViewById(R.id.od_tv_delivered_to);
        od_tv_order_status = view.findViewById(R.id.od_tv_order_status);
        od_tv_change_or_cancel = view.findViewById(R.id.od_tv_change_or_cancel);
        od_tv_name = view.findViewById(R.id.od_tv_name);
        od_tv_qty = view.findViewById(R.id.od_tv_qty);
        od_tv_price_aed = view.findViewById(R.id.od_tv_price_aed);
        od_tv_price_usd = view.findViewById(R.id.od_tv_price_usd);
        od_img = view.findViewById(R.id.od_img);
        progress = view.findViewById(R.id.progress);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Posts the chosen action with the stored customer id and the order id. The fields are filled
     * only when "result" parses as "true". Otherwise the server's "response" text is shown in a
     * CustomDialogFeedback that receives this fragment as its callback.
     */
    private void getOrderDetail(String action, final String order_id) {
        Prefs pref = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("customer_id", pref.getUID());
        params.put("order_id", order_id);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    object = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {

                        // These come straight from the top-level reply, whereas OrderHistory's
                        // tracking reply nests its fields under orderdetails. A missing key jumps
                        // to the catch, and the fields after it stay unchanged.
                        od_tv_order_status.setText(object.getString("order_status"));
                        od_tv_delivered_to.setText(object.getString("delivered_to"));
                        od_tv_delivered_on.setText(object.getString("date_delivery"));
                        od_tv_delivered_address.setText(object.getString("delivery_address"));
                        od_tv_order_value.setText(object.getString("order_value"));
                        od_tv_message.setText(object.getString("gift_message"));
                        od_tv_rewards.setText(object.getString("rewards"));

                        JSONArray array = object.getJSONArray("products");
                        // Only the first product is shown. An empty products array makes
                        // getJSONObject(0) throw, which leaves the order-level fields above filled
                        // and the product fields unset.
                        JSONObject data = array.getJSONObject(0);

                        Glide.with(getActivity())
                                .load(data.getString("image"))
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        progress.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        progress.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(od_img);

                        od_tv_name.setText(data.getString("name"));
                        // optString gives "" for a missing currency, so the text then starts with
                        // a space, such as " 25"; a missing price makes getString throw.
                        od_tv_price_aed.setText(data.optString("price1_currency")+" "+data.getString("price1"));
                        od_tv_price_usd.setText(data.optString("price2_currency")+" "+data.getString("price2"));
                        od_tv_qty.setText("Qty: " + data.getString("qty"));
                    } else {
                        String message = object.getString("response");
                        CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(), OrderHistoryDetailFragment.this);
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage(message);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.od_tv_change_or_cancel:
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), this);
                dialog.setTitle(getResources().getString(R.string.dialog_title));
                dialog.setMessage("Are you sure you want to Change or Cancel the order?");
                dialog.show();
                break;
        }
    }

    /**
     * The DialogCallback method. The feedback dialog above receives this fragment as its callback,
     * and this method replaces the screen with a new OrderHistory.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity(), new OrderHistory());
    }

    @Override
    public void onActionComplete(boolean isConfirmed) {
        // On confirmation, passes the id, the status and the raw detail response to
        // ChangeOrCancelOrder. Until a response has parsed, object is null and nothing opens.
        if (isConfirmed && object != null) {
            // object is set before result is checked, so a reply whose result was false still
            // counts as loaded here.
            Fragment fragment = new ChangeOrCancelOrder();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ORDER_ID, ORDER_ID);
            bundle.putInt(OrderListFragment.KEY_ORDER_STATUS, ORDER_STATUS);
            bundle.putString(KEY_ORDER_OBJECT, object.toString());
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).changeFragment(200, fragment);
        }
    }
}

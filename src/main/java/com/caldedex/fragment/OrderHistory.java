/*
 * Shows the order history hub: three rows that each open an order list for one status, and a
 * lookup that fetches one order by the number typed into the search box. onCreateView sets the
 * shared toolbar through MainActivity and binds the views in findViewById. It then registers this
 * fragment as the click handler for the rows and both buttons, so binding must come first. Every
 * click goes through onClick. The track button calls trackOrder, whose asynchronous reply fills
 * four text views and swaps the two content layouts, and the close button swaps them back.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderHistory extends Fragment implements View.OnClickListener {
    /**
     * Assigned in findViewById and null until onCreateView has run it, so the listener setup,
     * onClick and the network callback all depend on that order.
     */
    RelativeLayout rr_cancel_order, rr_open_order, rr_past_order;
    /**
     * Only one of the two is shown at a time: a successful track shows layout_content_2 and hides
     * layout_content_1, and the close button reverses that.
     */
    LinearLayout layout_content_1, layout_content_2;

    EditText et_search;
    Button btn_track, btn_close;

    TextView tv_delivery_date, tv_destination, tv_order_no, tv_status;

    public OrderHistory() {
        // Required empty public constructor
    }

    public static OrderHistory newInstance() {
        OrderHistory fragment = new OrderHistory();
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
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar view) {
                // Runs on the toolbar MainActivity inflates from toolbar_product_details; the
                // title is centred with wrap-content parameters, and the back control returns to
                // MyAccountFragment.
                TextView toolbar_title = view.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Order History");
                Toolbar.LayoutParams params =
                        new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);

                view.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new MyAccountFragment());
                    }
                });
            }
        });
        // Must come before the setOnClickListener calls below, which dereference the fields it
        // assigns.
        findViewById(view);
        rr_cancel_order.setOnClickListener(this);
        rr_open_order.setOnClickListener(this);
        rr_past_order.setOnClickListener(this);

        btn_track.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        rr_cancel_order = view.findViewById(R.id.rr_cancel_order);
        rr_open_order = view.findViewById(R.id.rr_open_order);
        rr_past_order = view.findViewById(R.id.rr_past_order);

        layout_content_1 = view.findViewById(R.id.layout_content_1);
        layout_content_2 = view.findViewById(R.id.layout_content_2);

        et_search = view.findViewById(R.id.et_search);

        btn_track = view.findViewById(R.id.btn_track);
        btn_close = view.findViewById(R.id.btn_close);

        tv_delivery_date = view.findViewById(R.id.tv_delivery_date);
        tv_destination = view.findViewById(R.id.tv_destination);
        tv_order_no = view.findViewById(R.id.tv_order_no);
        tv_status = view.findViewById(R.id.tv_status);
    }

    public void onButtonPressed(Uri uri) {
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
     * The status is the only argument. OrderListFragment reads KEY_ORDER_STATUS in its
     * onCreateView to pick its title and which list request to send, so STATUS_PAST gives "Past
     * Orders".
     */
    private Fragment getFragment(int status) {
        Fragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(OrderListFragment.KEY_ORDER_STATUS, status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        // The three rows differ only in the status passed to getFragment, and each result is
        // handed to MainActivity.changeFragment.
        switch (v.getId()) {
            case R.id.rr_open_order:
                fragment = getFragment(OrderListFragment.STATUS_OPEN);
                ((MainActivity) getActivity()).changeFragment(200, fragment);
                break;
            case R.id.rr_past_order:
                fragment = getFragment(OrderListFragment.STATUS_PAST);
                ((MainActivity) getActivity()).changeFragment(200, fragment);
                break;
            case R.id.rr_cancel_order:
                fragment = getFragment(OrderListFragment.STATUS_CANCELLED);
                ((MainActivity) getActivity()).changeFragment(200, fragment);
                break;
            case R.id.btn_track:
                // Trimmed first, so input of only spaces counts as empty and shows the prompt
                // instead of sending a request.
                String order_id = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(order_id)) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Please enter Track number");
                    dialog.show();
                } else {


                    trackOrder(order_id);
                }
                break;
            // Restores the first layout but clears neither the shown result nor the search text; a
            // later successful track overwrites the four fields.
            case R.id.btn_close:
                layout_content_1.setVisibility(View.VISIBLE);
                layout_content_2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the track action with the customer id stored in Prefs and the typed order id. The
     * reply arrives later in output, where "result" is read with Boolean.parseBoolean. Only
     * "true", in any letter case, counts as success; any other value shows the server's "response"
     * text in a dialog.
     */
    private void trackOrder(String order_id){
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_TRACK_ORDER);
        Prefs pref = new Prefs(getActivity());
        params.put("customer_id", pref.getUID());
        params.put("order_id", order_id);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        // The four values come from the nested orderdetails object. If a key is
                        // missing, getString throws before the layouts swap, views already set
                        // keep their new text, and the catch only prints the trace.
                        JSONObject data = object.getJSONObject("orderdetails");
                        tv_order_no.setText(data.getString("order_number"));
                        tv_status.setText(data.getString("order_status"));
                        tv_destination.setText(data.getString("destination"));
                        tv_delivery_date.setText(data.getString("delivery_date"));
                        layout_content_1.setVisibility(View.GONE);
                        layout_content_2.setVisibility(View.VISIBLE);
                    } else {
                        String message = object.getString("response");
                        CustomDialog dialog = new CustomDialog(getActivity());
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

}

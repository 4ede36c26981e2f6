/*
 * Loads discounted add-on items from the server, then makes a second request to read the cart, so
 * each item shows the quantity already in it. Plus and minus taps come back through
 * actionPerformed, which changes the item's quantity locally, sends the step to the server and
 * redraws the list. Each successful response updates the cart badge in MainActivity. The continue
 * button moves on to DeliveryAddressesFragment, and the toolbar's back button returns to
 * CartFragment.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.DiscountAdapter;
import com.caldedex.adapters.SpacesItemDecoration;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.ProductSizeCommunicator;
import com.caldedex.models.CartModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists discounted add-on items, sends each quantity change to the server and continues to
 * DeliveryAddressesFragment.
 */
public class DiscountFragment extends Fragment implements View.OnClickListener,
        ProductSizeCommunicator {

    RecyclerView ft_recycler;
    LinearLayout pd_ll_add_to_cart;
    TextView heading;
    /**
     * Filled once by initDiscount(). adapter is null until that response is handled, and both
     * initWithCart() and actionPerformed() use it.
     */
    List<CartModal> list_discount = new ArrayList<>();
    DiscountAdapter adapter;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment DiscountFragment.
     */
    public static DiscountFragment newInstance() {
        DiscountFragment fragment = new DiscountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_discount, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_finishing_touch, false,
                new ToolbarActionListener() {
                    @Override
                    public void actionPerformed(Toolbar toolbar) {
                        toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CartFragment fragment = new CartFragment();
                                ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                            }
                        });
                    }
                });

        findViewById(v);

        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        // The spacing decoration is added here; the layout manager and adapter are only set in the
        // initDiscount() callback.
        ft_recycler.addItemDecoration(decoration);
        pd_ll_add_to_cart.setOnClickListener(this);
        initDiscount();

        return v;
    }

    private void findViewById(View v) {
        ft_recycler = (RecyclerView) v.findViewById(R.id.ft_recycler);
        pd_ll_add_to_cart = (LinearLayout) v.findViewById(R.id.pd_ll_add_to_cart);
        heading = (TextView) v.findViewById(R.id.heading);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Moves on whether or not any add-on was chosen.
            case R.id.pd_ll_add_to_cart:
                ((MainActivity) getActivity()).changeFragment(100,
                        new DeliveryAddressesFragment());
                break;
        }
    }

    @Override
    public void actionPerformed(Object... args) {

        // args[0] is the item and args[1] the action: "plus" raises the quantity, and any other
        // value lowers it.
        CartModal modal = (CartModal) args[0];
        String type = (String) args[1];

        if (type.equals("plus")) {
            modal.setQty(modal.getQty() + 1);
            updateQty(modal.getProductId() + "", "plus");
        } else {
            // A quantity of 0 is never lowered and no minus request is sent; for example 1 becomes
            // 0 with one request, then further minus taps do nothing.
            if (modal.getQty() != 0) {
                modal.setQty(modal.getQty() - 1);
                updateQty(modal.getProductId() + "", "minus");
            }
        }
        // Redraws the list after either branch, even when nothing changed.
        adapter.notifyDataSetChanged();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the discounted items for the customer, currency and customer type; each becomes a
     * CartModal whose id is parsed to int from finshingitem_pid.
     */
    private void initDiscount() {

        Prefs prefs = new Prefs(getActivity());
        HashMap<String, String> hash = new HashMap<>();

        hash.put("action", Network.M_DISCOUNT_CROSSSALE);
        hash.put("customer_id", prefs.getUID());
        hash.put("cur", prefs.getCurrencySymbol());
        hash.put("customer_type", prefs.getCustomerType());

        Network network = new Network(getActivity());
        network.execute(hash, new VResponse() {
            @Override
            public void output(String response) {
                try {

                    JSONObject obj = new JSONObject(response);

                    if (Boolean.parseBoolean(obj.getString("result"))) {

                        JSONArray finishing_items = obj.getJSONArray("finishing_items");
                        for (int i = 0; i < finishing_items.length(); i++) {

                            JSONObject jsonObject = finishing_items.getJSONObject(i);
                            list_discount.add(new CartModal(Integer.parseInt(jsonObject.getString("finshingitem_pid")),
                                    jsonObject.getString("item_name"),
                                    jsonObject.getString("item_imgurl"),
                                    jsonObject.getString("item_price"),
                                    jsonObject.getString("discounted_price")));

                        }
                    }

                    // Set outside the result check, so the heading shows the server text even on
                    // failure, and the adapter is built over a list that may be empty. A missing
                    // key throws and skips both the adapter and initWithCart().
                    heading.setText(obj.getString("response"));

                    adapter = new DiscountAdapter(getActivity(), list_discount, DiscountFragment.this);
                    ft_recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    ft_recycler.setAdapter(adapter);
                    // Called only once the adapter exists, because the cart merge writes
                    // quantities into the adapter's items.
                    initWithCart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the cart for the saved delivery date, updates the badge from item_count and copies
     * each cart product's quantity onto the item with the same id. Cart products that are not in
     * the list are ignored.
     */
    private void initWithCart() {

        Prefs prefs = new Prefs(getActivity());
        HashMap<String, String> hash = new HashMap<>();

        hash.put("action", Network.M_GET_CART);
        hash.put("customer_id", prefs.getUID());
        hash.put("cur", prefs.getCurrencySymbol());
        hash.put("customer_type", prefs.getCustomerType());
        hash.put("delivery_date", prefs.getDeliveryDate());

        Network network = new Network(getActivity());
        network.execute(hash, new VResponse() {
            @Override
            public void output(String response) {

                try {

                    JSONObject object = new JSONObject(response);

                    if (Boolean.parseBoolean(object.getString("result"))) {
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(object.getString("item_count")));
                        JSONArray products_array = object.getJSONArray("products_array");
                        for (int i = 0; i < products_array.length(); i++) {
                            // Every cart product is compared with every item, so the work grows
                            // with both counts; if an id appears more than once, each of those
                            // items gets the quantity.
                            for (int j = 0; j < adapter.getItemCount(); j++) {
                                CartModal modal = adapter.getItem(j);

                                JSONObject jObject = products_array.getJSONObject(i);
                                int id = Integer.parseInt(jObject.getString("product_id"));
                                if (modal.getProductId() == id) {
                                    modal.setQty(Integer.parseInt(jObject.getString("quantity")));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one plus or minus step for a single product id with crosssell_flag Y. A true result
     * sets the badge from cart_count; parse errors are dropped and the badge stays as it was.
     */
    private void updateQty(String product_id_string, String type) {

        Map<String, String> map = new HashMap<>();
        Prefs prefs = new Prefs(getActivity());

        map.put("action", Network.M_FINISHING_QTY);
        map.put("customer_id", prefs.getUID());
        map.put("product_id_string", product_id_string);
        map.put("type", type);
        map.put("customer_type", prefs.getCustomerType());
        map.put("crosssell_flag", "Y");

        Network network = new Network(getActivity());
        network.execute(map, new VResponse() {
            @Override
            public void output(String response) {

                try {

                    JSONObject obj = new JSONObject(response);
                    obj.getString("response");

                    if (Boolean.parseBoolean(obj.getString("result"))) {
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(obj.getString("cart_count")));
                    }

                } catch (Exception e) {
                }

            }
        });
    }
}

/*
 * Shows the customer's cart as a server-backed list and lets them change quantities, remove items,
 * clear the cart and go to checkout. init requests the cart, refills the shared list, builds a new
 * CartAdapter over it, and stores the order total and minimum that the checkout click compares.
 * Quantity and delete requests come back from the adapter through actionPerformed, and each
 * successful server reply reloads the cart through init. The toolbar's Edit/Done toggle flips
 * every item's remove flag, and clearing is confirmed through a dialog that answers in
 * onActionComplete.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.CartAdapter;
import com.caldedex.adapters.SpacesItemDecoration;
import com.caldedex.classes.ConfirmDialog;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.DialogCallback;
import com.caldedex.interfaces.DialogCommunicator;
import com.caldedex.interfaces.ProductSizeCommunicator;
import com.caldedex.models.CartModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the checkout button's click listener and receives the adapter's and both
 * dialogs' callbacks through the interface methods below.
 */
public class CartFragment extends Fragment implements View.OnClickListener, ProductSizeCommunicator, DialogCommunicator, DialogCallback {

    public static final String CART_TOOLBAR = "CART_TOOLBAR";
    /**
     * Compared against the type the adapter passes in actionPerformed, then sent unchanged as the
     * request's type field.
     */
    public static final String QTY_MINUS = "minus";
    public static final String QTY_PLUS = "plus";

    RecyclerView cart_recycler;
    TextView cart_tv_total_items, cart_tv_sub_total;
    Button cart_btn_checkout;

    CartAdapter adapter;
    /**
     * One list instance for the fragment's life: init clears and refills it, and each new
     * CartAdapter is built over this same object.
     */
    List<CartModal> list = new ArrayList<>();

    /**
     * Assigned only inside the toolbar callback, so it stays null until that callback has run.
     */
    TextView edit_done;

    /**
     * Cart total parsed from items_AEDtotal; it stays 0 until the first successful load.
     */
    double total_amount = 0;
    /**
     * Minimum order value from mini_cart_total. With total 45.5 and minimum 50, checkout shows the
     * "below minimum order limit of AED 50.00" dialog instead of opening DiscountFragment.
     */
    double to_compare = 0;

    public CartFragment() {
        // Required empty public constructor
    }

    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cart, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_cart, true, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // Toolbar views are looked up here, inside the callback MainActivity runs for the
                // cart toolbar, because they belong to that toolbar rather than to this fragment's
                // layout.
                final TextView title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                title.setText("Cart");

                edit_done = (TextView) toolbar.findViewById(R.id.toolbar_tv_edit);
                final TextView clear_cart = (TextView) toolbar.findViewById(R.id.toolbar_clear);

                edit_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing can be edited until a cart response has built the adapter.
                        if (adapter == null)
                            return;
                        // Upper-casing makes "Edit" match. Any other label, including "Done",
                        // takes the else branch, so each tap alternates the two modes.
                        if (edit_done.getText().toString().toUpperCase().equals("EDIT")) {
                            edit_done.setText("Done");
                            ((MainActivity) getActivity()).setDrawerEnabled(false);
                            clear_cart.setVisibility(View.VISIBLE);

                            // In edit mode the title is centred both ways. Leaving edit mode
                            // centres it only vertically, with a 250-pixel left margin.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            lp.addRule(RelativeLayout.CENTER_VERTICAL);
                            title.setLayoutParams(lp);
                        } else {
                            edit_done.setText("Edit");
                            ((MainActivity) getActivity()).setDrawerEnabled(true);
                            clear_cart.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.CENTER_VERTICAL);
                            lp.setMargins(250, 0, 0, 0);
                            title.setLayoutParams(lp);
                        }

                        // Each item's flag is set from the new Edit/Done state, so items reloaded
                        // in edit mode fall back in step.
                        for (int i = 0, size = adapter.getItemCount(); i < size; i++) {
                            CartModal modal = adapter.getItem(i);
                            // The label was changed just above, so "Done" here means edit mode has
                            // just been entered.
                            modal.setRemoveVisible(edit_done.getText().toString().equals("Done"));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                clear_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets this fragment as its listener. A confirmed answer
                        // reaches onActionComplete, which calls clearCart.
                        ConfirmDialog cd = new ConfirmDialog(getActivity(), CartFragment.this);
                        cd.setTitle(getResources().getString(R.string.dialog_title));
                        cd.setMessage("Do you really want to clear Cart ?");
                        cd.show();
                    }
                });
            }
        });

        ((MainActivity) getActivity()).setDrawarListener();

        // Views are bound before the cart request goes out because its reply writes into them.
        findViewById(v);
        init();

        Prefs prefs = new Prefs(getActivity());
        // Each time the view is built, the stored coupon is set to not applied with an empty code.
        prefs.setCoupon(false, "");

        // A new spacing decoration is added every time the view is created.
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        cart_recycler.addItemDecoration(decoration);
        cart_btn_checkout.setOnClickListener(this);

        return v;
    }

    private void findViewById(View v) {
        cart_recycler = v.findViewById(R.id.cart_recycler);
        cart_tv_total_items = v.findViewById(R.id.cart_tv_total_items);
        cart_tv_sub_total = v.findViewById(R.id.cart_tv_sub_total);
        cart_btn_checkout = v.findViewById(R.id.cart_btn_checkout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_btn_checkout:
                // A customer who is not logged in gets "back_to_cart" stored as back history
                // before LoginFragment opens.
                Prefs prefs = new Prefs(getActivity());
                if (!prefs.isLoggedIn()) {
                    prefs.setBackHistory("back_to_cart");
                    ((MainActivity) getActivity()).changeFragment(200, new LoginFragment());
                } else {
                    if (total_amount >= to_compare) {
                        ((MainActivity) getActivity()).changeFragment(200, new DiscountFragment());
                    } else {
                        CustomDialog cd = new CustomDialog(getActivity());
                        cd.setTitle(getResources().getString(R.string.dialog_title));
                        cd.setCancelable(false);
                        // The minimum is formatted to two decimals in the device's default locale.
                        cd.setMessage("Value of your shopping cart is below minimum order limit of AED " + String.format(Locale.getDefault(), "%.2f", to_compare) + " . Please add more products to your shopping cart.");
                        cd.show();
                    }
                }

                break;
        }
    }


    @Override
    public void actionPerformed(Object... objects) {
        // objects[0] is turned into a string and parsed, so an Integer or a String both work.
        // objects[2] is the quantity type for ACTION_QTY and the row position for ACTION_DELETE.
        final int action = Integer.parseInt(objects[0] + "");
        final CartModal modal = (CartModal) objects[1];

        if (action == CartAdapter.ACTION_QTY) {
            String type = (String) objects[2];
            if (type.equals(QTY_PLUS)) {
                // The local quantity changes at once. A successful server reply then reloads the
                // whole cart with server values through init.
                modal.setQty(modal.getQty() + 1);
                updateQty(modal.getProductIdString(), QTY_PLUS);
            } else {
                // A minus at quantity 1 is ignored, so this path never takes a quantity below 1.
                // Removing an item needs the delete action.
                if (modal.getQty() > 1) {
                    Log.d("__DATA__", modal.getQty() + "");
                    modal.setQty(modal.getQty() - 1);
                    updateQty(modal.getProductIdString(), QTY_MINUS);
                }
            }
            // Runs even when a minus at quantity 1 changed nothing.
            adapter.notifyDataSetChanged();
        } else if (action == CartAdapter.ACTION_DELETE) {
            int position = Integer.parseInt(objects[2] + "");
            deleteProduct(modal.getProductIdString(), position);
        }
    }

    @Override
    public void onActionComplete(boolean isConfirmed) {
        if (isConfirmed) {
            // the whole cart will be cleared
            clearCart();
        }
    }

    /**
     * Called back by the feedback dialog that emptyDialog builds with this fragment. It asks
     * MainActivity to go back.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity());
    }

    /**
     * Removes one product on the server by its id string. On success it updates the badge, drops
     * the row at the given position, and reloads the cart. A false result leaves the list as it
     * was, and errors are only printed.
     */
    private void deleteProduct(final String product_id, final int position) {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_REMOVE_PRODUCT_FROM_CART);
        map.put("customer_id", prefs.getUID());
        map.put("product_id_string", product_id);
        map.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only "true", in any case, counts as success. A missing result key throws and
                    // is caught below.
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        ((MainActivity) getActivity()).updateCartBadge(1, false);
                        adapter.removeItem(position);
                        init();
                        // The reloaded rows show no remove buttons, so edit mode ends: label,
                        // drawer and clear button go back. edit_done is set only inside the
                        // toolbar callback, so it may not exist yet when this reply arrives.
                        try {
                            edit_done.setText("Edit");
                            ((MainActivity) getActivity()).setDrawerEnabled(true);
                            getActivity().findViewById(R.id.toolbar_clear).setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the whole cart on the server without any reload. On success the badge goes to 0, the
     * adapter is emptied, and the empty-cart dialog opens.
     */
    private void clearCart() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_CLEAR_CART);
        map.put("customer_id", prefs.getUID());
        map.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        ((MainActivity) getActivity()).updateCartBadge(0);
                        adapter.removeAll();
                        emptyDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void emptyDialog() {
        CustomDialogFeedback cd = new CustomDialogFeedback(getActivity(), this);
        cd.setTitle(getResources().getString(R.string.dialog_title));
        cd.setCancelable(false);
        cd.setMessage("Your Shopping Cart is empty");
        cd.show();
    }


    /**
     * Fetches the cart with the customer id, currency, customer type and delivery date. The device
     * id is added only for a logged-in customer.
     */
    private void init() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_CART);
        map.put("customer_id", prefs.getUID());
        map.put("cur", prefs.getCurrencySymbol());
        map.put("customer_type", prefs.getCustomerType());
        map.put("delivery_date", prefs.getDeliveryDate());
        if (prefs.isLoggedIn())
            map.put("uniqueIdentifier_loggedin", Prefs.getDeviceId(getActivity()));

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    // Cleared before parsing so each reply replaces the rows instead of appending
                    // to them.
                    list.clear();

                    JSONObject object = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        // item_count arrives as a string. It feeds both the badge and the
                        // total-items label.
                        int cart_total = Integer.parseInt(object.getString("item_count"));
                        ((MainActivity) getActivity()).updateCartBadge(cart_total);

                        JSONArray jsonArray = object.getJSONArray("products_array");
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);

                            // Numeric fields arrive as strings and are parsed here. A non-numeric
                            // value throws into the catch below.
                            CartModal modal = new CartModal(Integer.parseInt(temp.getString("product_id")),
                                    temp.getString("product_id_string"),
                                    temp.getString("name"),
                                    temp.getString("model"),
                                    temp.getString("image_url"),
                                    Integer.parseInt(temp.getString("image_type_id")),
                                    temp.getString("item_price"),
                                    Integer.parseInt(temp.getString("quantity")),
                                    temp.getString("subtotal"));

                            list.add(modal);
                        }

                        cart_tv_total_items.setText(getResources().getString(R.string.cart_sub_total, object.getString("item_count")));
                        cart_tv_sub_total.setText(object.getString("items_subtotal"));

                        // optString gives "" for a missing key, which is mapped to 0 here. With
                        // items_AEDtotal "120.5" and mini_cart_total "100", checkout is allowed,
                        // and a missing minimum allows any non-negative total.
                        String tot = object.optString("items_AEDtotal");
                        if (tot.isEmpty())
                            tot = "0";
                        total_amount = Double.parseDouble(tot);

                        String compare = object.optString("mini_cart_total");
                        if (compare.isEmpty())
                            compare = "0";
                        to_compare = Double.parseDouble(compare);
                    } else {
                        ((MainActivity) getActivity()).updateCartBadge(0);
                        emptyDialog();
                    }
                    // A fresh adapter, layout manager and animator are set on every reply, so
                    // state held only in the old adapter is lost.
                    adapter = new CartAdapter(getActivity(), list, CartFragment.this);
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    cart_recycler.setLayoutManager(llm);
                    cart_recycler.setItemAnimator(new DefaultItemAnimator());
                    cart_recycler.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The list was cleared above; the adapter showing it must hear of it.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Asks the server to move one product's quantity one step in the given direction. On success
     * the badge takes cart_count and init reloads the cart.
     */
    private void updateQty(final String product_id, String type) {
        Map<String, String> map = new HashMap<>();
        Prefs prefs = new Prefs(getActivity());
        map.put("action", Network.M_FINISHING_QTY);
        map.put("customer_id", prefs.getUID());
        map.put("product_id_string", product_id);
        map.put("type", type);
        map.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The value is discarded, but a reply without a response key throws here and
                    // skips the update.
                    object.getString("response");
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        int cart_count = Integer.parseInt(object.getString("cart_count"));
                        ((MainActivity) getActivity()).updateCartBadge(cart_count);
                        init();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Runs the cash-on-delivery checkout screen: it shows the saved delivery address, loads the order
 * totals and the city list from the server, lets the user enter a different delivery address, and
 * places the order. onCreateView reads the saved address and delivery lists from Prefs, requests
 * the totals and the cities, and fills the address fields. onClick then handles tab switches, the
 * location and city pickers, and submit. Submit checks the form and calls submitOrder, whose
 * success path calls clearCart, which empties the cart and opens the order-processed screen. The
 * lists list_address, list_delivery and city_list and the static IsSameDeliveryAddress flag carry
 * state between these steps.
 */
package com.caldedex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.caldedex.classes.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so onClick tells the submit button, both tabs and the
 * location and city fields apart by view id.
 */
public class CashOnDeliveryFragment extends Fragment implements View.OnClickListener {

    /**
     * These six fields do double duty: they show the saved address on the same-address tab and act
     * as the input form on the different-address tab.
     */
    EditText cod_et_name, cod_et_loc, cod_et_add_1, cod_et_add_2, cod_et_city, cod_et_mobile;
    TextView tab_tv_same, tab_tv_diff, tv_product_total, tv_product_total_amount, cod_tv_discount, cod_tv_shipping, cod_tv_order_total,
            tv_vat_label, cod_tv_vat, tv_vat_label_excl, cod_tv_vat_excl, tv_discount_text;
    Button btn_submit;
    LinearLayout tab_1, tab_2, tab_content;
    /**
     * tabAction accepts only these two values and ignores any other.
     */
    public static final int TAB_SAME_ADDRESS = 1;
    public static final int TAB_DIFFERENT_ADDRESS = 2;

    ImageView tab_img_1, tab_img_2;
    /**
     * Saved address read by index: 0 name, 1 relationship, 2 location, 3 street address, 4 suburb,
     * 5 city, 7 mobile, as used by setAddress, getCheckOutDetails and submit.
     */
    List<String> list_address = new ArrayList<String>();
    /**
     * Saved delivery details read by index: 0 date as year-month-day, 1 time, 3 message, 4
     * signature, 5 occasion, as passed to getCheckOutDetails and submitOrder.
     */
    List<String> list_delivery = new ArrayList<String>();
    /**
     * Filled by the getCities response and read by the city picker. It stays empty until that
     * response arrives.
     */
    List<String> city_list = new ArrayList<String>();
    Prefs prefs;
    /**
     * This is static, so every instance of this fragment shares it and it outlives the view. A new
     * view starts on the same-address tab, the tab clicks change it, and submit reads it.
     */
    public static boolean IsSameDeliveryAddress = true;
	
    /**
     * These VAT rows are made visible only when the checkout response has vat_enable set to true.
     */
    RelativeLayout rr_vat, rr_vat_excl;

    public CashOnDeliveryFragment() {
        // Required empty public constructor
    }

    public static CashOnDeliveryFragment newInstance() {
        CashOnDeliveryFragment fragment = new CashOnDeliveryFragment();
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
        View view = inflater.inflate(R.layout.fragment_cod, container, false);
        // Prefs must exist before the list reads and requests below, which all go through this
        // field.
        prefs = new Prefs(getActivity());
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            public void actionPerformed(Toolbar view) {
                TextView title = (TextView) view.findViewById(R.id.toolbar_title);
                title.setText("Cash on Delivery");
                Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                        Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                title.setLayoutParams(lp);
                view.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new PaymentMethodFragment());
                    }
                });
            }
        }, true);
        // Has to run before setAddress and the listener calls below, because those use the view
        // fields it assigns.
        findViewById(view);
        IsSameDeliveryAddress = true;
        // The list needs at least eight entries, because setAddress reads index 7. A shorter list
        // throws here, during view creation.
        list_address = prefs.getDeliveryAddress();

        // Submit later reads indexes up to 5 of this list, and index 0 must have two dashes for
        // the split below.
        list_delivery = prefs.getDelivery();

        // delivery date is stored as year-month-day
        String[] date_arry = list_delivery.get(0).split("-");
        // A date with fewer than two dashes throws ArrayIndexOutOfBoundsException here, before any
        // request is sent.
        String day  = date_arry[2];
        String month  = date_arry[1];
        String year  = date_arry[0];

        // Sends the delivery time, the date parts, the stored coupon and the saved city (address
        // index 5). The summary views fill only when the response arrives.
        getCheckOutDetails(list_delivery.get(1), year,month,day, prefs.getCouponCode(), list_address.get(5));
        // The city request runs alongside the checkout request. Its results land in city_list
        // later.
        getCities();
        setAddress();
        btn_submit.setOnClickListener(this);

        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        cod_et_loc.setOnClickListener(this);
        cod_et_city.setOnClickListener(this);

        return view;
    }

    /**
     * Makes the fields non-focusable so they work as a read-only display of the saved address.
     * Taps on location and city still reach onClick and open the pickers. On this tab, though, a
     * pick changes only what is shown, because submit then sends the saved values and blanks the
     * second address.
     */
    private void setAddress() {
        cod_et_name.setFocusable(false);
        cod_et_loc.setFocusable(false);
        cod_et_add_1.setFocusable(false);
        cod_et_add_2.setFocusable(false);
        cod_et_city.setFocusable(false);
        cod_et_mobile.setFocusable(false);

        cod_et_name.setText(list_address.get(0));
        cod_et_loc.setText(list_address.get(2));
        cod_et_add_1.setText(list_address.get(3));
        cod_et_add_2.setText(list_address.get(4));
        cod_et_city.setText(list_address.get(5));
        cod_et_mobile.setText(list_address.get(7));
    }

    /**
     * Name, both address lines and mobile become typeable. Location and city stay non-focusable,
     * so they can be filled only through the pickers. All six fields are emptied, so every value
     * submitted in different-address mode comes from fresh input.
     */
    public void setEnableAndClear() {
        cod_et_name.setFocusableInTouchMode(true);
        cod_et_add_1.setFocusableInTouchMode(true);
        cod_et_add_2.setFocusableInTouchMode(true);
        cod_et_mobile.setFocusableInTouchMode(true);

        cod_et_name.setText("");
        cod_et_loc.setText("");
        cod_et_add_1.setText("");
        cod_et_add_2.setText("");
        cod_et_city.setText("");
        cod_et_mobile.setText("");

    }

    /**
     * Binds every view field from the inflated layout. Each cast must match the widget type in
     * fragment_cod, or it throws ClassCastException.
     */
    private void findViewById(View view) {
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        tab_1 = (LinearLayout) view.findViewById(R.id.tab_1);
        tab_2 = (LinearLayout) view.findViewById(R.id.tab_2);
        tab_content = (LinearLayout) view.findViewById(R.id.tab_content);
        tv_product_total = (TextView) view.findViewById(R.id.tv_product_total);
        tv_product_total_amount = (TextView) view.findViewById(R.id.tv_product_total_amount);
        cod_tv_discount = (TextView) view.findViewById(R.id.cod_tv_discount);
        cod_tv_shipping = (TextView) view.findViewById(R.id.cod_tv_shipping);
        cod_tv_order_total = (TextView) view.findViewById(R.id.cod_tv_order_total);
        cod_et_name = (EditText) view.findViewById(R.id.cod_et_name);
        cod_et_loc = (EditText) view.findViewById(R.id.cod_et_loc);
        cod_et_add_1 = (EditText) view.findViewById(R.id.cod_et_add_1);
        cod_et_add_2 = (EditText) view.findViewById(R.id.cod_et_add_2);
        cod_et_city = (EditText) view.findViewById(R.id.cod_et_city);
        cod_et_mobile = (EditText) view.findViewById(R.id.cod_et_mobile);
        tab_img_1 = (ImageView) view.findViewById(R.id.tab_img_1);
        tab_img_2 = (ImageView) view.findViewById(R.id.tab_img_2);
        tab_tv_same = (TextView) view.findViewById(R.id.tab_tv_same);
        tab_tv_diff = (TextView) view.findViewById(R.id.tab_tv_diff);
        tv_discount_text = (TextView) view.findViewById(R.id.tv_discount_text);
        rr_vat = (RelativeLayout) view.findViewById(R.id.rr_vat);
        tv_vat_label = (TextView) view.findViewById(R.id.tv_vat_label);
        cod_tv_vat = (TextView) view.findViewById(R.id.cod_tv_vat);
        tv_vat_label_excl = (TextView) view.findViewById(R.id.tv_vat_label_excl);
        cod_tv_vat_excl = (TextView) view.findViewById(R.id.cod_tv_vat_excl);
        rr_vat_excl = (RelativeLayout) view.findViewById(R.id.rr_vat_excl);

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
     * Builds the checkout-summary request. The date is rejoined as year-month-day and also sent as
     * separate year and month parts. The day goes only inside the joined date.
     */
    private void getCheckOutDetails(String delivery_time, String year, String month, String day, String coupan_code, String city) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", Network.M_GET_CHECKOUT);
        params.put("customer_id", prefs.getUID());
        params.put("cur", prefs.getCurrencySymbol());
        // Concatenating with "" turns the country id into a string for the string-only map.
        params.put("country_id", prefs.getCountryId()+"");
        params.put("delivery_time",delivery_time);
        params.put("delivery_date",year+"-"+month+"-"+day);
        params.put("delivery_year",year);
        params.put("delivery_month",month);
        params.put("discount_coupon", coupan_code);
        params.put("customer_type", prefs.getCustomerType());
        params.put("city",city);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // result arrives as a string. Any value other than "true" (case ignored)
                    // leaves every summary view untouched.
                    if (Boolean.parseBoolean(obj.getString("result"))) {
                        String total = obj.getString("item_count");
                        // item_count is inserted into the os_head_rev_products string resource
                        // rather than shown on its own.
                        tv_product_total.setText(getResources().getString(R.string.os_head_rev_products, "" + total));
                        tv_product_total_amount.setText(obj.getString("cart_total"));
                        cod_tv_discount.setText(obj.getString("discount"));
                        cod_tv_shipping.setText(obj.getString("shipping"));
                        cod_tv_order_total.setText(obj.getString("FinalTotal"));
                        // Picks the discount label from the stored coupon. For example,
                        // "rewards_discount" uppercases to the special code and shows "Rewards
                        // Discount", an empty code shows "Discount", and "SAVE10" shows "Coupon
                        // Discount".
                        if(prefs.getCouponCode().toUpperCase().equals("REWARDS_DISCOUNT")){
                            tv_discount_text.setText("Rewards Discount");
                        }else if(prefs.getCouponCode().toUpperCase().isEmpty()){
                            tv_discount_text.setText("Discount");
                        }else{
                            tv_discount_text.setText("Coupon Discount");
                        }
                		// Only the true case changes the VAT rows. Nothing in this file hides them
                		// again.
                		if(Boolean.parseBoolean(obj.getString("vat_enable")))
                        {
                            rr_vat.setVisibility(View.VISIBLE);
                            tv_vat_label.setText(obj.getString("vat_label"));
                            cod_tv_vat.setText(obj.getString("vat_amt"));

                            rr_vat_excl.setVisibility(View.VISIBLE);
                            // optString returns an empty string when the key is absent, where
                            // getString would throw and skip the remaining updates.
                            cod_tv_vat_excl.setText(obj.optString("total_exclusive_vat"));

                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a missing key, stops the updates at that point.
                    // Views already set keep their new text.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Each case matches a view that got this listener in onCreateView.
        switch (v.getId()) {
            case R.id.btn_submit:
                // Values are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                String strname = cod_et_name.getText().toString().trim();
                String strloc = cod_et_loc.getText().toString().trim();
                String straddr1 = cod_et_add_1.getText().toString().trim();
                String straddr2 = cod_et_add_2.getText().toString().trim();
                String city1 = cod_et_city.getText().toString().trim();
                String mob = cod_et_mobile.getText().toString().trim();
                String msg = null;
                String countrym;
                // The form is checked only in different-address mode. The same-address path never
                // sets msg, so it always goes on to submit.
                if(!IsSameDeliveryAddress)

                {
  
                    // Checks run in field order and the first failure sets the message. For
                    // example, a mobile of "1234567" (7 characters) passes the empty check and
                    // fails the 8-to-15 length check, and so does a 16-character value.
                    if (TextUtils.isEmpty(strname)) {
                        msg = "Please enter name";
                    } else if (TextUtils.isEmpty(strloc)) {
                        msg = "Please enter location";
                    } else if (TextUtils.isEmpty(straddr1)) {
                        msg = "Please enter address 1";
                    } else if (TextUtils.isEmpty(straddr2)) {
                        msg = "Please enter address 2";
                    } else if (TextUtils.isEmpty(city1)) {
                        msg = "Please enter city";
                    } else if (TextUtils.isEmpty(mob)) {
                        msg = "Please enter mobile number";
                    } else if (mob.length() < 8 || mob.length() > 15) {
                        msg = "Please enter valid mobile number";
                    } 	
                    // Set whether or not a check failed. It matters only on the submit path.
                    countrym = "221";

                }
                else{
                    // On the same-address tab the second address set goes to the server blank,
                    // country included, and the values on screen are dropped.
                    strname = "";
                    straddr1 = "";
                    straddr2 = "";
                    city1 = "";
                    strloc = "";
                    countrym = "";
                    mob = "";

                }

                // The primary recipient always comes from the saved address, whichever tab is
                // active. Only the second set carries typed values. The flag becomes "0" for same
                // address and "1" for different address.
                if(msg == null) {
                    submitOrder(list_address.get(0),
                            list_address.get(3),
                            list_address.get(4),
                            list_address.get(5),
                            list_address.get(2),
                            list_address.get(1),
                            list_address.get(7),

                            list_delivery.get(0),
                            list_delivery.get(1),

                            list_delivery.get(5),
                            list_delivery.get(3),
                            list_delivery.get(4),
                            prefs.isAnno() ? "Y" : "N",
                            prefs.getCouponCode(),
                            strname,
                            straddr1,
                            straddr2,
                            city1,
                            strloc,
                            "",
                            countrym,
                            mob, IsSameDeliveryAddress?"0":"1");
                }else{
                    // A failed check shows the message in a dialog and sends no request.
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(msg);
                    dialog.show();
                }

                break;
            case R.id.tab_1:
                // Restyles the tabs, refills the saved address, then sets the flag that submit
                // reads.
                tabAction(TAB_SAME_ADDRESS);
                setAddress();
                IsSameDeliveryAddress = true;
                break;

            case R.id.tab_2:
                tabAction(TAB_DIFFERENT_ADDRESS);
                // Restyles the tabs, clears the form for new input, then sets the flag so submit
                // runs the checks.
                setEnableAndClear();
                IsSameDeliveryAddress = false;
                break;

            case R.id.cod_et_loc:
                // This opens on either tab, because the field's click listener is always set.
                bottomSheetLocations();
                break;

            case R.id.cod_et_city:
                // The picker shows whatever city_list holds when it opens. Before the city
                // response arrives, that list is empty.
                bottomSheetCity();
                break;
        }
    }


    /**
     * Tabs outside TAB_SAME_ADDRESS and TAB_DIFFERENT_ADDRESS return before any view is touched.
     * The selected tab gets the tab_selection background, red text and its image. The other tab
     * gets tab_fill, black text and a hidden image.
     */
    private void tabAction(int tab) {

        int bg_1 = 0, bg_2 = 0, color_top = 0, color_bottom = 0, show_img_1 = 0, show_img_2 = 0;


        switch (tab) {

            case TAB_SAME_ADDRESS:
                bg_1 = R.drawable.tab_selection;
                bg_2 = R.drawable.tab_fill;
                show_img_1 = View.VISIBLE;
                show_img_2 = View.GONE;
                color_top = Color.RED;
                color_bottom = Color.BLACK;
                break;

            case TAB_DIFFERENT_ADDRESS:
                bg_1 = R.drawable.tab_fill;
                bg_2 = R.drawable.tab_selection;
                show_img_1 = View.GONE;
                show_img_2 = View.VISIBLE;
                color_bottom = Color.RED;
                color_top = Color.BLACK;
                break;

            default:
                return;
        }

        tab_img_1.setVisibility(show_img_1);
        tab_img_2.setVisibility(show_img_2);
        tab_1.setBackgroundResource(bg_1);
        tab_2.setBackgroundResource(bg_2);
        tab_tv_same.setTextColor(color_top);
        tab_tv_diff.setTextColor(color_bottom);
    }

    /**
     * Shows a full-width dialog at the bottom of the screen with a wheel of five fixed location
     * labels. Done writes the chosen label into the location field and closes the dialog.
     */
    public void bottomSheetLocations() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView heading = (TextView) view.findViewById(R.id.heading);
        heading.setText("Please Select Location");
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        final List<String> locations = new ArrayList<String>();
        locations.add("Office");
        locations.add("Home");
        locations.add("Hospital");
        locations.add("School");
        locations.add("Others");
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(locations);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheel's index only when Done is pressed. Cancelling the dialog leaves
                // the field unchanged.
                int pos = wheelview.getSeletedIndex();
                pos = pos == 6 ? 5 : pos;
                // An index of -1 maps to the first label, "Office".
                pos = pos == -1 ? 0 : pos;
                String name = locations.get(pos);
                cod_et_loc.setText(name);
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Works like the location picker, but its wheel lists the cities from city_list and Done
     * writes into the city field.
     */
    public void bottomSheetCity() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView heading = (TextView) view.findViewById(R.id.heading);
        heading.setText("Select City");
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        // The wheel gets city_list itself, as it stands when the sheet opens.
        wheelview.setItems(city_list);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = wheelview.getSeletedIndex();
                // A selected index of -1 falls back to the first city. With no cities yet, nothing
                // is chosen.
                pos = pos == -1 ? 0 : pos;
                if (pos < city_list.size()) {
                    String name = city_list.get(pos);
                    cod_et_city.setText(name);
                }
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }


    /**
     * Requests the city list with only the action parameter. A response whose result is not
     * "true", or that cannot be parsed, leaves city_list as it was.
     */
    private void getCities() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", Network.M_CITY);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (Boolean.parseBoolean(object.getString("result"))) {
                        JSONArray array = object.getJSONArray("cityList");
                        for (int i = 0; i < array.length(); i++) {
                            // Each name is appended. city_list is not cleared here before the
                            // loop.
                            city_list.add(array.getString(i));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the final order. The first seven arguments describe the primary recipient, the next
     * six the delivery details, anonymity and coupon. The rest fill the second address set, sent
     * under keys ending in "2", plus the different-delivery flag.
     */
    private void submitOrder(String firstname,
                             String street_address,
                             String suburb,
                             String city,
                             String location,
                             String relationship,
                             String mobile,
                             String delivery_date,
                             String delivery_time,
                             String occasion,
                             String message,
                             String signature,
                             String anonymous,
                             String discount_coupan,
                             String name1,
                             String straddr11,
                             String straddr22,
                             String citym,
                             String locidm,
                             String relationship2,
                             String countrym,
                             String mobm, String check_different_delivery) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("action", Network.M_FINAL_CHECKOUT);
        params.put("customer_id", prefs.getUID());

        // These keys have fixed values whatever the arguments are, including customer_type "1" and
        // the "221" country values here and below. The checkout-summary request sends the customer
        // type from prefs instead.
        params.put("sendtoaddress","0");
        params.put("customer_type","1");
        params.put("custfirstname","");
        params.put("custlastname","");
        params.put("custcountry","221");
        params.put("custtelephone","");
        params.put("email_address","");

        params.put("firstname", firstname);
        params.put("lastname","");
        params.put("street_address", street_address);
        params.put("suburb", suburb);
        params.put("postcode","");
        params.put("city", city);
        params.put("location", location);
        params.put("relationship", relationship);
        params.put("country", "221");
        params.put("telephone", "");
        params.put("mobile", mobile);

        params.put("delivery_date", delivery_date);
        // The delivery time goes out twice, under ajkx_time and under delivery_time.
        params.put("ajkx_time", delivery_time);
        params.put("occasion", occasion);
        params.put("yourMessage", message);
        params.put("yourSignature", signature);
        params.put("sendAnonymously", anonymous);
        params.put("payment_method", "Cash On Delivery");
        params.put("ip_addr","");
        params.put("product_objects", "");
        params.put("country_id","221");
        params.put("delivery_time", delivery_time);
        // delivery_date is year-month-day, as in onCreateView.
        params.put("delivery_year", delivery_date.split("-")[0]);
        params.put("delivery_month", delivery_date.split("-")[1]);
        params.put("discount_coupon", discount_coupan);
        params.put("billing", "");

        params.put("firstname2", name1);
        params.put("lastname2","");
        params.put("street_address2", straddr11);
        params.put("suburb2", straddr22);
        params.put("postcode2","");
        params.put("city2",citym);
        params.put("location2", locidm);
        params.put("relationship2", relationship2);
        params.put("country2", countrym);
        params.put("telephone2", "");
        params.put("mobile2", mobm);
        params.put("check_different_delivery", check_different_delivery);
        params.put("os", "android");

        // This reads the static flag, not the check_different_delivery parameter, so "cur" is sent
        // only while the different-address tab is active.
        if(!IsSameDeliveryAddress) {
            params.put("cur", prefs.getCurrencySymbol());
        }

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // On success the steps run in order: forward the response to the activity,
                    // save the order, clear the cart.
                    if(Boolean.parseBoolean(obj.getString("result"))) {

                        // The whole response becomes a Bundle and is passed to the activity's
                        // fbLogin.sendOrderData.
                        Bundle json = ((MainActivity) getActivity()).jsonToBundle(obj);
                        ((MainActivity) getActivity()).fbLogin.sendOrderData(json);
                        // Stores order_id and customer_points through prefs. If either key is
                        // missing, getString throws and clearCart is skipped.
                        prefs.setOrders(obj.getString("order_id"), obj.getString("customer_points"));
                        clearCart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds its own Prefs and sends the cart-clear request with the user id and customer type. It
     * runs only after an order succeeds.
     */
    private void clearCart() {
        Prefs prefs = new Prefs(getActivity());
        HashMap<String, String> details = new HashMap<>();
        details.put("action", Network.M_CLEAR_CART);
        details.put("customer_id", prefs.getUID());
        details.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(details, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    if (Boolean.parseBoolean(obj.getString("result"))) {
                        ((MainActivity) getActivity()).updateCartBadge(0);
                        OrderProcessedFragment fragment = new OrderProcessedFragment();
                        ((MainActivity) getActivity()).changeFragment(100, fragment);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

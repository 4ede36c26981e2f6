/*
 * Shows an order summary screen built from the delivery address and delivery details stored in
 * Prefs, and asks the server for checkout totals and the user's rewards balance. It also lets the
 * user apply a coupon or rewards, then asks the server to check the chosen date before opening the
 * payment step. onCreateView binds the views and starts the rewards and checkout requests, and
 * their response callbacks fill the views and update Prefs. The click handlers and callbacks share
 * the stored lists, the split date parts, CART_TOTAL, the reward strings and hasEnteredCoupon. The
 * views must be bound before any request, because every callback writes to them.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.CheckoutProductListAdapter;
import com.caldedex.classes.ConfirmDialog;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.DialogCommunicator;
import com.caldedex.interfaces.ProductListener;
import com.caldedex.models.CheckOutModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and tabs, and as the ProductListener handed to
 * the checkout adapter; that listener method is empty, so item events from the list change nothing
 * here.
 */
public class OrderSummary extends Fragment implements View.OnClickListener, ProductListener{
    /**
     * Summary and total fields, filled from Prefs at open and from each successful checkout
     * response.
     */
    TextView os_name,os_address,os_mobile,os_location,os_delivery,os_occ,os_message,os_sign,tv_subtotal_amount,
            tv_shipping_amount,tv_total_amount,os_total_items;
    EditText et_coupon,tab_content_et_coupon;
    Button os_btn_send,tab_content_btn_coupon;
    Button btn_coupon;
    /**
     * Read by fixed index: 0 is shown as name, 2 as location, 3 as address, 7 as mobile, and 5 is
     * sent as the city in every request. A shorter list throws in onCreateView and leaves the
     * screen blank.
     */
    List<String> list_address=new ArrayList<>();
    /**
     * Read by fixed index: 0 is the delivery date in year-month-day form, 1 the time slot sent in
     * requests, and 3, 4 and 5 fill the message, sign and occ fields.
     */
    List<String> list_delivery=new ArrayList<>();
    /**
     * Rebuilt from products_array on every successful checkout response.
     */
    List<CheckOutModal> list_checkout_products=new ArrayList<>();
    RecyclerView recycler_view;
    CheckoutProductListAdapter adapter;
    /**
     * Set from cart_total_int and sent as text in the date check. It stays 0.0 until a checkout
     * response succeeds, so an early tap on send passes "0.0".
     */
    double CART_TOTAL=0.0;
    Prefs prefs;
    /**
     * The date parts come from splitting the delivery date. REWARD_POINTS holds the server's
     * point_check_100 text, and REWARD_POINTS_STRING holds the balance text that is shown again
     * after a coupon or a cleared discount.
     */
    String DD="",MM="",YYYY="",REWARD_POINTS="",REWARD_POINTS_STRING="";
    LinearLayout ll_only_coupon,ll_reward_coupon,tab_ll_rewards,tab_ll_coupon,tab_ll_chk_coupon,tab_ll_chk_reward,ll_tab_content_reward,ll_tab_content_coupon;
    ImageView tab_img_1,tab_img_2;
    TextView tab_tv_reward,tab_tv_coupon,tab_content_tv_reward,tv_discount,tv_discount_amount;
    Button btn_tab_reward;
    /**
     * Values for setRewardsAndCouponContent that choose between the rewards-and-coupon layout and
     * the coupon-only layout.
     */
    private static final int CONTENT_REWARDS_COUPON = 1;
    private static final int CONTENT_COUPON = 0;
    /**
     * True only after a stored coupon is restored at open. It hides the discount message for that
     * request and makes the rewards callback select the coupon tab. Either apply button sets it
     * back to false.
     */
    boolean hasEnteredCoupon=false;
    TextView tv_vat_excl,tv_vat_excl_amount,tv_vat,tv_vat_amount;
    /**
     * Tab ids accepted by tabAction; any other value returns without change.
     */
    public static final int TAB_REWARD = 1;
    public static final int TAB_COUPON = 2;
    /**
     * Takes no arguments; all inputs are read from Prefs in onCreateView.
     */
    public static OrderSummary newInstance() {
        OrderSummary fragment = new OrderSummary();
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
        View view = inflater.inflate(R.layout.fragment_order_summary, container, false);
        // Must exist before the stored address and delivery lists are read below and before any
        // request builds its parameters.
        prefs=new Prefs(getActivity());
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView tv_head = (TextView) toolbar.findViewById(R.id.toolbar_title);
                tv_head.setText("Order Summary");
                Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;

                tv_head.setLayoutParams(lp);
                View back = toolbar.findViewById(R.id.linereview_Back);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Prefs prefs=new Prefs(getActivity());
                        // Stores the coupon flag as false with an empty code before leaving for
                        // the delivery step.
                        prefs.setCoupon(false,"");
                        ((MainActivity) getActivity()).backTO(getActivity(), new DeliveryFragment());
                    }
                });
            }
        },true);
        /**
         *
         * find view by id
         * */
        findViewById(view);
        // Runs before the checkout request. If its response arrives after hasEnteredCoupon is set
        // below, the coupon tab ends up selected.
        checkRewards();
        // A missing list index or a date without two dashes throws here. The exception is only
        // printed, which leaves the fields empty and sends no checkout request, but the listeners
        // below are still attached.
        try {
            list_address=prefs.getDeliveryAddress();
            list_delivery=prefs.getDelivery();
            os_name.setText(list_address.get(0));
            os_address.setText(list_address.get(3));
            os_mobile.setText(list_address.get(7));
            os_location.setText(list_address.get(2));
            os_delivery.setText(list_delivery.get(0)+", "+list_delivery.get(1));
            os_occ.setText(list_delivery.get(5));
            os_message.setText(list_delivery.get(3));
            os_sign.setText(list_delivery.get(4));
            // The date splits on dashes into year, month and day. For example "Y-M-D" gives
            // ["Y","M","D"], so index 2 is the day and index 0 the year.
            String[]date_split=list_delivery.get(0).split("-");
            DD=date_split[2];
            MM=date_split[1];
            YYYY=date_split[0];
            // Copies the stored code into both coupon inputs because either layout may end up
            // visible, then asks for totals with that code. The flag set afterwards stops the
            // result from showing the server message again.
            if(prefs.isCoupon()){
                tab_content_et_coupon.setText(prefs.getCouponCode());
                et_coupon.setText(prefs.getCouponCode());
                getCheckOutDetails(list_delivery.get(1),YYYY,MM,DD,prefs.getCouponCode(),list_address.get(5));
                hasEnteredCoupon=true;
            }else {
                getCheckOutDetails(list_delivery.get(1),YYYY,MM,DD,"",list_address.get(5));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Attached even when loading failed above. onClick then indexes the lists, which throws if
        // they are too short.
        os_btn_send.setOnClickListener(this);
        tab_ll_rewards.setOnClickListener(this);
        tab_ll_coupon.setOnClickListener(this);
        btn_tab_reward.setOnClickListener(this);
        tab_content_btn_coupon.setOnClickListener(this);
        btn_coupon.setOnClickListener(this);
        return view;
    }



    /**
     * Binds every view field the callbacks and click handlers use. It has to run before
     * checkRewards or getCheckOutDetails, since their responses write to these fields.
     */
    private void findViewById(View view) {
        os_name=(TextView)view.findViewById(R.id.os_name);
        os_address=(TextView)view.findViewById(R.id.os_address);
        os_mobile=(TextView)view.findViewById(R.id.os_mobile);
        os_location=(TextView)view.findViewById(R.id.os_location);
        os_delivery=(TextView)view.findViewById(R.id.os_delivery);
        os_occ=(TextView)view.findViewById(R.id.os_occ);
        os_message=(TextView)view.findViewById(R.id.os_message);
        os_sign=(TextView)view.findViewById(R.id.os_sign);
        tv_subtotal_amount=(TextView)view.findViewById(R.id.tv_subtotal_amount);
        tv_shipping_amount=(TextView)view.findViewById(R.id.tv_shipping_amount);
        tv_total_amount=(TextView)view.findViewById(R.id.tv_total_amount);
        et_coupon=(EditText)view.findViewById(R.id.et_coupon);
        btn_coupon=(Button)view.findViewById(R.id.btn_coupon);
        os_btn_send=(Button)view.findViewById(R.id.os_btn_send);
        recycler_view=(RecyclerView)view.findViewById(R.id.recycler_view);
        os_total_items=(TextView)view.findViewById(R.id.os_total_items);
        ll_only_coupon=(LinearLayout)view.findViewById(R.id.ll_only_coupon);
        ll_reward_coupon=(LinearLayout)view.findViewById(R.id.ll_reward_coupon);
        tab_ll_rewards=(LinearLayout)view.findViewById(R.id.tab_ll_rewards);
        tab_ll_coupon=(LinearLayout)view.findViewById(R.id.tab_ll_coupon);
        tab_ll_chk_coupon=(LinearLayout)view.findViewById(R.id.tab_ll_chk_coupon);
        tab_ll_chk_reward=(LinearLayout)view.findViewById(R.id.tab_ll_chk_reward);
        tab_img_1=(ImageView) view.findViewById(R.id.tab_img_1);
        tab_img_2=(ImageView) view.findViewById(R.id.tab_img_2);
        tab_tv_reward=(TextView)view.findViewById(R.id.tab_tv_reward);
        tab_tv_coupon=(TextView)view.findViewById(R.id.tab_tv_coupon);
        ll_tab_content_reward=(LinearLayout) view.findViewById(R.id.ll_tab_content_reward);
        ll_tab_content_coupon=(LinearLayout) view.findViewById(R.id.ll_tab_content_coupon);
        tab_content_et_coupon=(EditText) view.findViewById(R.id.tab_content_et_coupon);
        tab_content_btn_coupon=(Button) view.findViewById(R.id.tab_content_btn_coupon);
        tab_content_tv_reward=(TextView)view.findViewById(R.id.tab_content_tv_reward);
        btn_tab_reward=(Button)view.findViewById(R.id.btn_tab_reward);
        tv_discount_amount=(TextView)view.findViewById(R.id.tv_discount_amount);
        tv_discount=(TextView)view.findViewById(R.id.tv_discount);

        tv_vat=(TextView)view.findViewById(R.id.tv_vat);
        tv_vat_amount=(TextView)view.findViewById(R.id.tv_vat_amount);
        tv_vat_excl=(TextView)view.findViewById(R.id.tv_vat_excl);
        tv_vat_excl_amount=(TextView)view.findViewById(R.id.tv_vat_excl_amount);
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
     * Each branch that contacts the server rebuilds the request from the stored time slot, the
     * split date parts and the city at address index 5.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.os_btn_send:
                // Sends the stored date, city and slot with CART_TOTAL as text; a total of 150.5
                // goes out as "150.5".
                checkBlockDates(list_delivery.get(0),list_address.get(5),list_delivery.get(1),""+CART_TOTAL);
                break;
            case R.id.btn_coupon:
                // An empty or blank code shows a dialog and sends nothing; otherwise the flag is
                // cleared so the response shows the server's discount message.
                String coupon=et_coupon.getText().toString().trim();
                if(TextUtils.isEmpty(coupon)){
                    CustomDialog dialog=new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Please enter Coupon Code");
                    dialog.show();
                }else{
                    hasEnteredCoupon=false;
                    getCheckOutDetails(list_delivery.get(1),YYYY,MM,DD,coupon,list_address.get(5));
                }

                break;
            case R.id.btn_tab_reward:
                // Compares case-insensitively with the server's below-threshold text. Before the
                // rewards response arrives REWARD_POINTS is empty, so the click goes on to the
                // request.
                if(REWARD_POINTS.toUpperCase().equals("LESS THEN 100")){
                    CustomDialog dialog=new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Points are less than 100");
                    dialog.show();
                }else {
                    // The button text carries the state. When it reads the apply label, the
                    // request sends the marker "rewards_discount". Any other label sends an empty
                    // coupon, which the response handles by clearing the discount and restoring
                    // the apply label.
                    if(btn_tab_reward.getText().toString().toUpperCase().equals(getResources().getString(R.string.os_btn_apply_reward).toUpperCase())){
                        getCheckOutDetails(list_delivery.get(1),YYYY,MM,DD,"rewards_discount",list_address.get(5));
                    }else {
                        getCheckOutDetails(list_delivery.get(1),YYYY,MM,DD,"",list_address.get(5));
                    }
                }



                break;
            case R.id.tab_content_btn_coupon:
                // Same as the single coupon button, but reads the input inside the coupon tab of
                // the rewards-and-coupon layout.
                String coupon2 = tab_content_et_coupon.getText().toString().trim();
                if(TextUtils.isEmpty(coupon2)){
                    CustomDialog dialog=new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Please enter Coupon Code");
                    dialog.show();
                }else {
                    hasEnteredCoupon=false;
                    getCheckOutDetails(list_delivery.get(1),YYYY,MM,DD,coupon2,list_address.get(5));
                }

                break;
            case R.id.tab_ll_rewards:
                tabAction(TAB_REWARD);
                break;
            case R.id.tab_ll_coupon:
                tabAction(TAB_COUPON);
                break;

        }
    }

    /**
     * Highlights the chosen tab with red text and the tab_selection background and gives the other
     * black text and tab_fill. Only the chosen tab's content panel and indicator image are left
     * visible.
     */
    private void tabAction(int type){
        if(type!= TAB_COUPON && type!= TAB_REWARD)
            return;
        int ll_tab1, ll_tab2;
        int text_tab_1Coloir,text_tab_2Coloir;
        int content_visibilityOne,content_visibilityTwo;

        if(type==TAB_REWARD){
            text_tab_1Coloir=Color.RED;
            text_tab_2Coloir=Color.BLACK;
            ll_tab1=R.drawable.tab_selection;
            ll_tab2=R.drawable.tab_fill;
            content_visibilityOne=View.VISIBLE;
            content_visibilityTwo=View.GONE;

        }else if(type==TAB_COUPON) {
            text_tab_1Coloir=Color.BLACK;
            text_tab_2Coloir=Color.RED;
            ll_tab1=R.drawable.tab_fill;
            ll_tab2=R.drawable.tab_selection;
            content_visibilityOne=View.GONE;
            content_visibilityTwo=View.VISIBLE;
        }else{
            text_tab_1Coloir=Color.TRANSPARENT;
            text_tab_2Coloir=Color.TRANSPARENT;
            ll_tab1=Color.TRANSPARENT;
            ll_tab2=Color.TRANSPARENT;
            content_visibilityOne=View.VISIBLE;
            content_visibilityTwo=View.VISIBLE;
        }
        // The reward values go to the reward tab, its content and tab_img_1; the coupon values go
        // to the coupon tab, its content and tab_img_2.
        ll_tab_content_coupon.setVisibility(content_visibilityTwo);
        ll_tab_content_reward.setVisibility(content_visibilityOne);
        tab_img_1.setVisibility(content_visibilityOne);
        tab_img_2.setVisibility(content_visibilityTwo);
        tab_ll_rewards.setBackgroundResource(ll_tab1);
        tab_ll_coupon.setBackgroundResource(ll_tab2);

        tab_tv_reward.setTextColor(text_tab_1Coloir);
        tab_tv_coupon.setTextColor(text_tab_2Coloir);



    }

    /**
     * The coupon argument is a code, the marker "rewards_discount", or empty. The response branch
     * chosen depends on which of these was sent, and each branch also sets what the next rewards
     * click sends.
     */
    private void getCheckOutDetails(String time,String y,String M,String d,String coupon,String city){
        Map<String,String> map=new HashMap<>();
        map.put("action",Network.M_GET_CHECKOUT);
        map.put("customer_id",prefs.getUID());
        map.put("cur",prefs.getCurrencySymbol());
        map.put("country_id",""+prefs.getCountryId());
        map.put("delivery_time",time);
        // The date is sent joined as y-M-d and also as separate year and month. The day is only
        // sent inside the joined string.
        map.put("delivery_date",y+"-"+M+"-"+d);
        map.put("delivery_year",y);
        map.put("delivery_month",M);
        map.put("discount_coupon",coupon);
        map.put("customer_type",prefs.getCustomerType());
        map.put("city",city);
        Network nw=new Network(getActivity());
        nw.execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try{
                    JSONObject root=new JSONObject(response);
                    // The result is read as a string and parsed, so only "true" in any case
                    // counts; on false nothing on screen or in Prefs changes.
                    boolean result=Boolean.parseBoolean(root.getString("result"));
                    if(result){
                        String total_items=root.getString("item_count");
                        os_total_items.setText(getResources().getString(R.string.os_head_rev_products,total_items));
                        JSONArray products_array=root.getJSONArray("products_array");
                        // Cleared before refilling so a repeated request does not duplicate rows.
                        // A new adapter with a one-column grid is set each time.
                        list_checkout_products.clear();
                        for (int i=0;i<products_array.length();i++){
                            JSONObject object=products_array.getJSONObject(i);
                            CheckOutModal modal=new CheckOutModal(object.getString("product_id"),object.getString("product_id_string"),object.getString("name"),object.getString("model"),object.getString("image")
                                    ,object.getString("image_url"),object.getString("image_type_id"),object.getString("item_price"),object.getString("subtotal"),object.getString("quantity"),object.getString("weight")
                                    ,object.getString("holiday"),object.getString("delivery_days"),object.getString("product_price"),object.getString("cost"),object.getString("tax_class_id"),object.getString("attributes"),object.getString("product_ads_on"));
                            list_checkout_products.add(modal);
                        }
                        adapter=new CheckoutProductListAdapter(getActivity(),list_checkout_products,OrderSummary.this);
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(),1));
                        recycler_view.setAdapter(adapter);
                        String sub_total=root.getString("cart_total");
                        // cart_total is the display text; cart_total_int is parsed to a number for
                        // the date check and throws if not numeric, skipping every update below.
                        CART_TOTAL=Double.parseDouble(root.getString("cart_total_int"));
                        String shipping=root.getString("shipping");
                        String discount=root.getString("discount");
                        // The discount is shown with a leading minus, so "10.00" is displayed as
                        // "-10.00".
                        String discount_amount="-"+discount;
                        double discount_value=Double.parseDouble(root.getString("discount_int"));
                        String discount_msg=root.getString("discount_msg");
                        if(coupon.equals("rewards_discount")){
                            // Flips the button between the apply and refund labels. After an apply
                            // click the label becomes the refund label, so the next click sends an
                            // empty coupon.
                            if(btn_tab_reward.getText().toString().toUpperCase().equals(getResources().getString(R.string.os_btn_apply_reward).toUpperCase())){
                                btn_tab_reward.setText(getResources().getString(R.string.os_btn_refund_to_account));
                            }else{
                                btn_tab_reward.setText(getResources().getString(R.string.os_btn_apply_reward));
                            }
                            tv_discount.setText("REWARDS");
                            // Once rewards are applied the balance line shows zero, not the stored
                            // REWARD_POINTS_STRING.
                            tab_content_tv_reward.setText("Balance : "+"0 points worth AED 0");
                            tv_discount.setVisibility(View.VISIBLE);
                            tv_discount_amount.setVisibility(View.VISIBLE);
                            tv_discount_amount.setText(discount_amount);
                            // Applying rewards replaces any stored coupon with "rewards_discount",
                            // which the payment steps send on. A coupon result stores its code
                            // instead, and an empty code removes stored coupons.
                            prefs.setCoupon(false,"rewards_discount");
                        }else if(!coupon.isEmpty()) {
                            tv_discount.setText("COUPON");
                            tab_content_tv_reward.setText("Balance : "+ REWARD_POINTS_STRING);
                            btn_tab_reward.setText(getResources().getString(R.string.os_btn_apply_reward));
                            // This flag is set when a stored coupon is restored on open, so that
                            // request's result skips the server's message dialog. Applying a
                            // coupon clears it.
                            if (!hasEnteredCoupon) {
                                // Shows the server's discount_msg for a typed code, whether it was
                                // accepted or not.
                                CustomDialog dialog = new CustomDialog(getActivity());
                                dialog.setTitle(getResources().getString(R.string.dialog_title));
                                dialog.setMessage(discount_msg);
                                dialog.show();
                            }
                            // The discount rows appear only when discount_int is above zero. The
                            // code is stored in Prefs at the end of this branch either way.
                            if(discount_value>0){
                                tv_discount.setVisibility(View.VISIBLE);
                                tv_discount_amount.setVisibility(View.VISIBLE);
                                tv_discount_amount.setText(discount_amount);
                            }else{
                                tv_discount.setVisibility(View.GONE);
                                tv_discount_amount.setVisibility(View.GONE);
                            }
                            prefs.setCoupon(true,coupon);

                        }else{
                            // An empty coupon hides the discount rows, puts back the apply label
                            // and the saved balance text, and removes stored coupons.
                            tv_discount.setVisibility(View.GONE);
                            tv_discount_amount.setVisibility(View.GONE);
                            btn_tab_reward.setText(getResources().getString(R.string.os_btn_apply_reward));
                            tab_content_tv_reward.setText("Balance : "+ REWARD_POINTS_STRING);
                            prefs.removeCoupons();
                        }
                        root.getDouble("redeemPointsPrice");
                        String finalAmount=root.getString("FinalTotal");
                        String final_total_for_checkout=root.getString("Final_total_for_checkout");
                        String Total_amount_for_checkoutDotcom=root.getString("Total_amount_for_checkoutDotcom");
                        // These two totals are kept in Prefs for the payment step; they are
                        // overwritten by each successful response.
                        prefs.setCheckoutAmount(Total_amount_for_checkoutDotcom);
                        prefs.setPAYPALCheckoutAmout(final_total_for_checkout);

                        // vat_enable is parsed from a string like result. total_exclusive_vat uses
                        // optString, so a missing key shows an empty string instead of throwing.
                        boolean vat_enable=Boolean.parseBoolean(root.getString("vat_enable"));
                        if(vat_enable){
                            tv_vat.setVisibility(View.VISIBLE);
                            tv_vat.setText(root.getString("vat_label"));
                            tv_vat_amount.setVisibility(View.VISIBLE);
                            tv_vat_amount.setText(root.getString("vat_amt"));

                            tv_vat_excl.setVisibility(View.VISIBLE);
                            tv_vat_excl_amount.setVisibility(View.VISIBLE);
                            tv_vat_excl_amount.setText(root.optString("total_exclusive_vat"));

                        }


                        // Set last, so any missing key or bad number above leaves the previous
                        // subtotal, shipping and total on screen.
                        tv_subtotal_amount.setText(sub_total);
                        tv_shipping_amount.setText(shipping);
                        tv_total_amount.setText(finalAmount);

                    }
                }catch (Exception e){
                    // Parse and view errors are only printed; the user sees no message.
                    e.printStackTrace();
                }




            }
        });
    }
    /**
     * Asks for the rewards balance by the stored email and picks the layout. The fixed
     * zero-balance text gives the coupon-only layout. Any other balance gives the
     * rewards-and-coupon layout with the reward tab selected. A false result hides both layouts.
     */
    private void checkRewards(){
        Map<String,String> map=new HashMap<>();
        map.put("action",Network.M_GET_REWARDS);
        map.put("email_address",prefs.getEmail());
        Network nw=new Network(getActivity());
        nw.execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject root=new JSONObject(response);
                    boolean result=Boolean.parseBoolean(root.getString("result"));
                    if(result){
                        String points_worth=root.getString("points_balance");
                        // Exact match after upper-casing, so any other wording of a zero balance
                        // counts as having points.
                        if(points_worth.toUpperCase().equals("0 POINTS WORTH AED 0")){

                            setRewardsAndCouponContent(CONTENT_COUPON);
                        }else{
                            // Stored for the threshold check in onClick and for restoring the
                            // balance text after a coupon is applied.
                            REWARD_POINTS=root.getString("point_check_100");
                            REWARD_POINTS_STRING=points_worth;
                            tab_content_tv_reward.setText("Balance : "+points_worth);
                            setRewardsAndCouponContent(CONTENT_REWARDS_COUPON);
                            // The reward tab is selected first; if a stored coupon was restored,
                            // the coupon tab then replaces that selection.
                            tabAction(TAB_REWARD);
                            if(hasEnteredCoupon)
                                tabAction(TAB_COUPON);
                        }
                    }else{
                        ll_only_coupon.setVisibility(View.GONE);
                        ll_reward_coupon.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     *
     * Check block Dates
     * */
    private void checkBlockDates(String date,String city,String timeslot,String cartTotal){
        // Checks the chosen date, slot and city with the server before payment. Only the response
        // text "Available." in any case opens the payment method screen.
        Map<String,String> map=new HashMap<>();
        map.put("action",Network.M_BLOCK_DATES);
        map.put("date",date);
        map.put("city",city);
        map.put("customer_id",""+prefs.getUserId());
        map.put("customer_type","1");
        map.put("timeslot",timeslot);
        map.put("cartTotal",cartTotal);
        Network nw=new Network(getActivity());
        nw.execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    // Declared final because the confirm dialog's callback reads
                    // valentine_popup_cid from it later.
                    final JSONObject root=new JSONObject(response);
                    String msg=root.getString("response");
                    if(msg.toUpperCase().equals("AVAILABLE.")){
                        ((MainActivity)getActivity()).changeFragment(200, new PaymentMethodFragment());
                    }else{
                        // A false result offers a confirm dialog showing the server message, and a
                        // true result shows a plain message dialog. Neither case leaves this
                        // screen unless the confirm path navigates.
                        boolean result=root.getBoolean("result");
                        if(!result){
                            ConfirmDialog dialog=new ConfirmDialog(getActivity(), "Please Click Here", "Cancel", new DialogCommunicator() {
                                @Override
                                public void onActionComplete(boolean isConfirmed) {
                                    if(isConfirmed){
                                        // optInt gives 0 when the key is missing or not a number,
                                        // and 0 means no navigation after confirming.
                                        int ps_cat_id=root.optInt("valentine_popup_cid");
                                        if(ps_cat_id != 0){
                                            FragmentProductFromPopup fragment=FragmentProductFromPopup.newInstance();
                                            Bundle b=new Bundle();
                                            b.putInt("id", ps_cat_id);
                                            b.putInt("flagForView", 10000);
                                            fragment.setArguments(b);
                                            ((MainActivity)getActivity()).changeFragment(fragment);
                                        }
                                    }
                                }
                            });
                            dialog.setTitle(getString(R.string.app_name));
                            dialog.setMessage(msg);
                            dialog.show();
                        }else{
                            CustomDialog dialog=new CustomDialog(getActivity());
                            dialog.setTitle("Sweet Oven");
                            dialog.setMessage(msg);
                            dialog.show();
                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
}

    /**
     * Any value other than the two content constants changes neither layout.
     */
    private void setRewardsAndCouponContent(int content){
        if(content==CONTENT_COUPON){
            ll_only_coupon.setVisibility(View.VISIBLE);
            ll_reward_coupon.setVisibility(View.GONE);
        }else if(content==CONTENT_REWARDS_COUPON){
            ll_only_coupon.setVisibility(View.GONE);
            ll_reward_coupon.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Product list events from the adapter are ignored on this screen.
     */
    @Override
    public void actionPerformed(int cid, String clickAction) {
    }
}

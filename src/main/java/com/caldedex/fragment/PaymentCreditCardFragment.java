/*
 * Collects credit-card details, either typed into a form or taken from a saved card picked in the
 * list, then validates them and pays for the checkout through a two-step remote call. onClick and
 * communicate both feed ValidateAndSaveOrPay, which checks number, CVV and expiry with
 * CardValidator, can store the card in Prefs, and then calls getTocken. getTocken posts the raw
 * card data to get a token, and its success handler passes the token and the stored checkout
 * amount to doPay. doPay charges the token and, when approved, hands the response to
 * MainActivity.sendFinalCheckout. The saved-card list is the shared field list: setAdapter loads
 * it from Prefs, and the adapter and this fragment both read and change it.
 */
package com.caldedex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.PaymentCreditCardAdapter;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.GeneralCommunicator;
import com.caldedex.models.CreditCard;
import com.bruce.pickerview.LoopView;
import com.checkout.CardValidator;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the click listener for the form's buttons, and passed to PaymentCreditCardAdapter
 * as a GeneralCommunicator so that a card chosen in the list can call communicate and go straight
 * to payment.
 */
public class PaymentCreditCardFragment extends Fragment implements View.OnClickListener ,GeneralCommunicator{
    public TextView tv_heading_invi_use_card,tv_card_exp_dt;
    Button btn_use_card;
    public LinearLayout ll_add_new;
    SwitchCompat et_switch;
    ScrollView scrollview;
    public LinearLayout layout_heading_cc;
    EditText et_card_number,et_card_holder_name,et_card_cvv;
    RecyclerView recycler_view;
    /**
     * This same list instance is handed to the adapter, so clearing and refilling it in setAdapter
     * changes what the adapter shows without replacing its data source.
     */
    List<CreditCard> list = new ArrayList<>();
    PaymentCreditCardAdapter adapter;
    public LinearLayout add_new_card_content;
    /**
     * Card numbers are shown as four-digit groups joined by this character, for example
     * 1234-5678-9012-3456; the dash is removed again before validation and payment.
     */
    private static final char CARD_NUMBER_DIVIDER = '-';
    private static final int CARD_NUMBER_DIVIDER_POSITION = 4;
    /**
     * isInputCorrect checks for a divider where (index + 1) % 5 == 0, that is at indexes 4, 9 and
     * 14 of the formatted text.
     */
    private static final int CARD_NUMBER_DIVIDER_MODULO = CARD_NUMBER_DIVIDER_POSITION + 1; // means divider position is every 5th symbol beginning with 1

    private static final int CARD_NUMBER_TOTAL_DIGITS = 16; // max numbers of digits in the card number
    /**
     * 16 digits plus 16 / 4 - 1 = 3 dividers gives 19, the longest text isInputCorrect accepts.
     */
    private static final int CARD_NUMBER_TOTAL_SYMBOLS = CARD_NUMBER_TOTAL_DIGITS + (CARD_NUMBER_TOTAL_DIGITS / CARD_NUMBER_DIVIDER_POSITION) - 1; // max number of digits + max number of dividers
    Prefs prefs;
    public static PaymentCreditCardFragment newInstance() {
        PaymentCreditCardFragment fragment = new PaymentCreditCardFragment();

        return fragment;
    }

    public PaymentCreditCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefs must be set before setAdapter runs further down, because setAdapter reads the
        // saved cards for the current user from it.
        View rootView = inflater.inflate(R.layout.fragment_payment_credit_cards, container, false);
        prefs = new Prefs(getActivity());
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // Changes the activity's shared toolbar: centers the title and sets it to the card
                // screen's heading.
                TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Credit Cards");
                Toolbar.LayoutParams titleParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT ,Toolbar.LayoutParams.WRAP_CONTENT);
                titleParam.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(titleParam);
                // The toolbar back control goes to PaymentMethodFragment through
                // MainActivity.backTO rather than popping the back stack. Any failure is only
                // printed.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((MainActivity) getActivity()).backTO(getActivity(), new PaymentMethodFragment());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, true);

        // Fills every view field; the listeners and setAdapter below dereference these fields, so
        // this call has to come first.
        findViewById(rootView);
        // Only afterTextChanged does any work. The other two callbacks are left empty because the
        // interface requires them.
        et_card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-format the card number as groups of four digits separated by dividers
                if (!isInputCorrect(s, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) {
                    // Replacing the text fires afterTextChanged again. The second pass finds
                    // correctly formatted text and stops. Example: typing a fifth digit gives
                    // "12345"; index 4 is not a dash, so the text is rebuilt as "1234-5".
                    s.replace(0, s.length(), concatString(getDigitArray(s, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
                }
            }


        });
        // Called after findViewById, because it needs recycler_view, and after prefs is set.
        setAdapter();
        btn_use_card.setOnClickListener(this);
        tv_card_exp_dt.setOnClickListener(this);
        tv_heading_invi_use_card.setOnClickListener(this);
        ll_add_new.setOnClickListener(this);
        return rootView;
    }

    /**
     * Reloads the saved cards for the user ID stored in Prefs and binds them to a new adapter. The
     * one-column GridLayoutManager lays the cards out as a plain vertical list.
     */
    private void setAdapter() {
        list.clear();
        list.addAll(prefs.getCreditCard(prefs.getUID()));
        adapter = new PaymentCreditCardAdapter(getActivity(), list,PaymentCreditCardFragment.this);
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    /**
     * Looks up every view used by the fragment in the inflated layout. The heading container comes
     * from the view with id layout.
     */
    private void findViewById(View v) {
        recycler_view = (RecyclerView)v.findViewById(R.id.recycler_view);
        tv_card_exp_dt  = (TextView)v.findViewById(R.id.tv_card_exp_dt);
        et_card_number = (EditText)v.findViewById(R.id.et_card_number);
        et_card_holder_name  = (EditText)v.findViewById(R.id.et_card_holder_name);
        et_card_cvv  = (EditText)v.findViewById(R.id.et_card_cvv);
        add_new_card_content = (LinearLayout)v.findViewById(R.id.add_new_card_content);
        ll_add_new  = (LinearLayout)v.findViewById(R.id.ll_add_new);
        et_switch = (SwitchCompat)v.findViewById(R.id.et_switch);
        btn_use_card = (Button)v.findViewById(R.id.btn_use_card);
        tv_heading_invi_use_card  = (TextView)v.findViewById(R.id.tv_heading_invi_use_card);
        scrollview = (ScrollView)v.findViewById(R.id.scrollview);
        layout_heading_cc = (LinearLayout)v.findViewById(R.id.layout);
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
        // Handles four views: hiding the new-card form, paying, revealing the form, and opening
        // the expiry picker.
        switch (view.getId()){
            case R.id.tv_heading_invi_use_card:
                // Collapses the new-card form and shows the add-new row again, so the user can go
                // back to picking a saved card.
                add_new_card_content.setVisibility(View.GONE);
                ll_add_new.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_use_card:
                String msg = null;
                String cardno = et_card_number.getText().toString().trim();
                // The formatter adds dashes to the number, so they are removed before it is
                // checked or sent.
                cardno = cardno.trim().replace("-","");
                String cardholdername = et_card_holder_name.getText().toString().trim();
                String cardcvv = et_card_cvv.getText().toString().trim();
                String cardexpdate = tv_card_exp_dt.getText().toString().trim();
                // The expiry text is written by the picker as "Month, Year". Splitting on the
                // comma gives the month name and the year with a leading space, which later calls
                // trim away.
                String cardexpmonthyear[] = cardexpdate.split(",");
                // A selected saved card takes priority: all four values come from it, and the form
                // fields, including any empty ones, are ignored.
                CreditCard creditCard = adapter.getSelectedCard();
                if (creditCard!= null){
                    cardholdername = creditCard.getHolderName();
                    cardno  = creditCard.getCardNumber();
                    cardcvv = creditCard.getCVV();
                    cardexpmonthyear = creditCard.getExpiryDate().split(",");


                }else{
                    // Only typed-in cards are checked here, and only the first missing field is
                    // reported, in the order name, number, CVV, expiry.
                    if(TextUtils.isEmpty(cardholdername)){
                        msg = "Please Enter Card Holder Name";
                    }else if (TextUtils.isEmpty(cardno)){
                        msg = "Please Enter Card Number";
                    }else if (TextUtils.isEmpty(cardcvv)){
                        msg = "Please Enter CVV Number";
                    }else if (TextUtils.isEmpty(cardexpdate)){
                        msg = "Please Enter Card Expiration Date";
                    } else if (new CreditCard(cardno).getCardType().equals("5")){
                        msg = "Sorry, we only accept Visa, Master Card, American Express and Discover cards.";
                    }
                }
                // The fuller checks for number, CVV and expiry happen inside ValidateAndSaveOrPay.
                // Here, msg only holds the empty-field or card-brand message.
                if (msg == null) {
                    ValidateAndSaveOrPay(cardno,cardholdername,cardexpmonthyear[0],cardexpmonthyear[1],cardcvv);
                } else {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(msg);
                    dialog.show();
                }
                break;
            case R.id.ll_add_new:
                // Shows the form and clears any list selection, so a later tap on the pay button
                // reads the typed fields instead of a saved card.
                add_new_card_content.setVisibility(View.VISIBLE);
                adapter.deSelectItem();
                // Waits 100 ms so the form just made visible has been laid out, then scrolls to
                // its top, which sits below the heading and the card list. Only then is the
                // add-new row hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.smoothScrollTo(0, layout_heading_cc.getHeight()+recycler_view.getHeight());
                        ll_add_new.setVisibility(View.GONE);
                    }
                }, 100);
                break;
            case R.id.tv_card_exp_dt:
                // Builds a bottom-anchored, full-width, cancelable dialog holding two wheel
                // pickers, one for the month and one for the year.
                View mView = getActivity().getLayoutInflater().inflate(R.layout.expiry_date_dialog, null);
                final Dialog mBottomSheetDialog = new Dialog(getActivity(),
                        R.style.MaterialDialogSheet);
                mBottomSheetDialog.setContentView(mView);
                mBottomSheetDialog.setCancelable(true);
                mBottomSheetDialog.getWindow().setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                final LoopView loop_months = (LoopView)mView.findViewById(R.id.loop_months);
                // Starts the month wheel at index 2 of the list below. Turning off looping stops
                // the wheel from wrapping from December back to January.
                loop_months.setInitPosition(2);
                loop_months.setCanLoop(false);
                loop_months.setTextSize(15);
                // Full English month names in calendar order. getMonthNumberFromString maps these
                // same names back to numbers 1 to 12, so the two lists must match.
                final List months = new ArrayList();
                months.add("January");
                months.add("February");
                months.add("March");
                months.add("April");
                months.add("May");
                months.add("June");
                months.add("July");
                months.add("August");
                months.add("September");
                months.add("October");
                months.add("November");
                months.add("December");
                loop_months.setDataList(months);

                final LoopView loop_years = (LoopView)mView.findViewById(R.id.loop_years);
                loop_years.setInitPosition(2);
                loop_years.setCanLoop(false);
                loop_years.setTextSize(20);

                final List years = new ArrayList();
                // Years run from the current calendar year up to the fixed limit in the loop, so
                // past years can never be chosen.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                for(int i=year; i<=2116;i++)
                    years.add(i+"");
                loop_years.setDataList(years);


                Button btn_done = (Button)mView.findViewById(R.id.btn_done);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker indexes are used straight as positions in the months and
                        // years lists, which works because those lists are exactly the data given
                        // to each wheel.
                        int index_month = loop_months.getSelectedItem();
                        int index_year = loop_years.getSelectedItem();
                        // Writes "Month, Year", the format that the comma split in the pay handler
                        // and in communicate depends on.
                        String selected = months.get(index_month)+", "+years.get(index_year);
                        tv_card_exp_dt.setText(selected);
                        mBottomSheetDialog.dismiss();
                    }
                });


                mBottomSheetDialog.show();
                break;
        }
    }

    /**
     * Turns the card's type code into a CardValidator brand, runs the three CardValidator checks,
     * and only when all of them pass does it optionally save the card and start tokenizing. An
     * unknown brand or any failed check shows the same generic error dialog.
     */
    private void ValidateAndSaveOrPay(String cardno,String cardholdername,String cardexpmonth,String cardexpyear,String cardcvv) {

        // Stored card numbers may still hold dashes when they come from the adapter, so they are
        // removed here as well.
        String res = cardno.replace("-","");
        CardValidator.Cards cardType = null;

        // Type codes "0" to "3" map to Visa, Mastercard, Amex and Discover. Any other code leaves
        // cardType null, which leads to the generic error below.
        CreditCard creditCard = new CreditCard(res);
        if (creditCard.getCardType().equals("0"))
            cardType = CardValidator.Cards.VISA;
        else if (creditCard.getCardType().equals("1"))
            cardType = CardValidator.Cards.MASTERCARD;
        else if (creditCard.getCardType().equals("2"))
            cardType = CardValidator.Cards.AMEX;
        else if (creditCard.getCardType().equals("3"))
            cardType = CardValidator.Cards.DISCOVER;

        if (cardType != null){
            boolean isCardNumberOK = CardValidator.validateCardNumber(res);
            boolean isCVVOK = CardValidator.validateCVV(cardcvv,cardType);
            String msg = null;
            // CardValidator needs the numeric month, so the month name is converted first. For
            // example, " March" becomes "3".
            boolean isEXpiryDateOk = CardValidator.validateExpiryDate(getMonthNumberFromString(cardexpmonth.trim()),cardexpyear.trim());
            if (!isCardNumberOK || !isCVVOK || !isEXpiryDateOk){
                msg = "Some information are not valid, please check the card details again.";
            }
           if (msg == null){
               try {
                   // Saving happens only when the switch is on and the number isn't already stored
                   // for this user, which keeps a saved card, paid again through communicate, from
                   // being added twice.
                   if (et_switch.isChecked()){
                       if (!prefs.isCCStored(res,prefs.getUID())) {
                           CreditCard card = new CreditCard(res, cardholdername, cardexpmonth+", "+cardexpyear, prefs.getUID(), cardcvv);
                           // The card is stored and added to the list before the network calls, so
                           // it stays saved even if tokenizing or charging fails later.
                           prefs.setCreditCard(card);
                           adapter.addItem(card);
                       }
                   }
                   // Runs whether or not the card was saved. Any exception thrown before or during
                   // this call shows the generic validation dialog.
                   getTocken(res,cardholdername,cardexpmonth,cardexpyear,cardcvv);
               } catch (Exception e) {
                   e.printStackTrace();
                   CustomDialog dialog = new CustomDialog(getActivity());
                   dialog.setTitle(getResources().getString(R.string.dialog_title));
                   dialog.setMessage("Some information are not valid, please check the card details again.");
                   dialog.show();
               }

           }else{
               CustomDialog dialog = new CustomDialog(getActivity());
               dialog.setTitle(getResources().getString(R.string.dialog_title));
               dialog.setMessage(msg);
               dialog.show();
           }

        }else{
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(getResources().getString(R.string.dialog_title));
            dialog.setMessage("Some information are not valid, please check the card details again.");
            dialog.show();
        }
    }

    /**
     * First network step: posts the card data as JSON to the tokenization endpoint with the
     * public-key header. On HTTP 200, it hands the returned id to doPay as the card token. The
     * progress spinner is dismissed on every path.
     */
    private void getTocken(String cardno,String cardholdername,String cardexpmonth,String cardexpyear,String cardcvv){
        final KProgressHUD progress =
                KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progress.show();
        try {
            JSONObject data = new JSONObject();
            data.put("number",cardno.trim());
            data.put("name",cardholdername.trim());
            // The endpoint gets the numeric month rather than the name. A name that isn't
            // recognised falls back to "1".
            data.put("expiryMonth",getMonthNumberFromString(cardexpmonth.trim()));
            data.put("expiryYear",cardexpyear.trim());
            data.put("cvv",cardcvv.trim());

            // The JSON is sent as a UTF-8 byte entity with an explicit JSON content type instead
            // of as form parameters.
            ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("AUTHORIZATION","YOUR_CHECKOUT_PUBLIC_KEY");
            client.post( getActivity(), Network.url("https://api2.checkout.com/v2/tokens/card"), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("__DATA__", "status " + statusCode);

                    // Only status 200 counts as success. Any other 2xx status shows the error
                    // dialog.
                    if (statusCode == 200){
                        try {
                            // A checkout amount that can't be parsed leaves amount at 0, which is
                            // then sent as a charge of 0.
                            double amount = 0;
                            try {
                                amount = Double.parseDouble(prefs.getCheckoutAmount());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            progress.dismiss();
                            // The charge is in minor units: a stored amount of "12.5" becomes
                            // Math.round(1250.0) = 1250. This spinner closes before doPay shows
                            // its own.
                            doPay(Math.round(amount*100),response.optString("id"));
                        } catch (Exception e) {
                            progress.dismiss();
                            CustomDialog dialog = new CustomDialog(getActivity());
                            dialog.setTitle(getResources().getString(R.string.dialog_title));
                            dialog.setMessage("Some information are not valid, please check the card details again.");
                            dialog.show();
                        }
                    }else{
                        progress.dismiss();
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage("Some information are not valid, please check the card details again.");
                        dialog.show();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    progress.dismiss();
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Some information are not valid, please check the card details again.");
                    dialog.show();
                }

                // A JSON error body, or none at all, comes here instead of the String overload.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(getResources().getString(R.string.dialog_title));
            dialog.setMessage("Some information are not valid, please check the card details again.");
            dialog.show();
        }
    }

    /**
     * Maps a full English month name, with any case or surrounding spaces, to its number as a
     * string without a leading zero: "october" gives "10".
     */
    private String getMonthNumberFromString(String cardexpmonth) {
        // Any text that isn't a month name, including an empty one, returns this default of "1".
        String month = "1";
        switch (cardexpmonth.trim().toUpperCase()) {
            case "JANUARY":
                month = "1";
                break;
            case "FEBRUARY":
                month = "2";
                break;
            case "MARCH":
                month = "3";
                break;
            case "APRIL":
                month = "4";
                break;
            case "MAY":
                month = "5";
                break;
            case "JUNE":
                month = "6";
                break;
            case "JULY":
                month = "7";
                break;
            case "AUGUST":
                month = "8";
                break;
            case "SEPTEMBER":
                month = "9";
                break;
            case "OCTOBER":
                month = "10";
                break;
            case "NOVEMBER":
                month = "11";
                break;
            case "DECEMBER":
                month = "12";
                break;
        }
        return month;
    }

    private void sendData() {
        List<String> deliveryAdd = prefs.getDeliveryAddress();
        List<String> delivery = prefs.getDelivery();

        String deliveryFirstName = deliveryAdd.get(0);
        String deliveryStreetAdd = deliveryAdd.get(3);
        String deliverySuburb = deliveryAdd.get(4);
        String deliveryCity = deliveryAdd.get(5);
        String deliveryLandmark = deliveryAdd.get(2);
        String deliveryRelationship = deliveryAdd.get(1);

        String deliveryMobile = deliveryAdd.get(7);
        String deliveryDate = delivery.get(0);
        String deliveryTime = delivery.get(1);
        String deliveryOccasion = delivery.get(5);
        String yourMessage = delivery.get(4);
        String yourSignature = delivery.get(4);
        String sendAnonymously = delivery.get(4).isEmpty()?"N":"Y";

        String couponCode = prefs.getCouponCode();

        HashMap<String,String> map = new HashMap<>();



        map.put("action", Network.M_FINAL_CHECKOUT);
        map.put("customer_id",prefs.getUID());
        map.put("sendtoaddress", "0");
        map.put("cur", prefs.getCurrencySymbol());
        map.put("customer_type","1");
        map.put("custfirstname","");
        map.put("custlastname","");
        map.put("custcountry","221");
        map.put("custtelephone","");
        map.put("email_address","");

        map.put("firstname",deliveryFirstName);
        map.put("lastname","");
        map.put("street_address",deliveryStreetAdd);
        map.put("suburb",deliverySuburb);
        map.put("postcode","");

        map.put("city",deliveryCity);
        map.put("location",deliveryLandmark);
        map.put("relationship",deliveryRelationship);
        map.put("country","221");

        map.put("telephone","");
        map.put("mobile",deliveryMobile);
        map.put("delivery_date",deliveryDate);
        map.put("ajkx_time",deliveryTime);
        map.put("occasion",deliveryOccasion);

        map.put("yourMessage",yourMessage);
        map.put("yourSignature",yourSignature);
        map.put("sendAnonymously",sendAnonymously);
        map.put("payment_method","ppc");
        map.put("ip_addr","");

        map.put("product_objects", "");

        map.put("country_id", "221");
        map.put("delivery_time",deliveryTime);
        map.put("delivery_year",deliveryDate.split("-")[0]);
        map.put("delivery_month",deliveryDate.split("-")[1]);
        map.put("discount_coupon",couponCode);



            map.put("billing","");
            map.put("firstname2","");
            map.put("lastname2","");
            map.put("street_address2","");
            map.put("suburb2","");
            map.put("postcode2","");

            map.put("city2","");
            map.put("location2","");
            map.put("relationship2","");
            map.put("country2","221");
            map.put("telephone2","");
            map.put("mobile2","");

        new Network(getActivity()).execute(map,new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(jsonObject.getString("result"));
                    if (result) {
                        Bundle bundle = ((MainActivity) getActivity()).jsonToBundle(jsonObject);
                        ((MainActivity) getActivity()).fbLogin.sendOrderData(bundle);

                        prefs.setOrders(jsonObject.getString("order_id"), jsonObject.getString("customer_points"));
                        clearCart();


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Second network step: charges the token using the secret-key header. Only a reply whose
     * responseCode is "10000" and whose responseMessage is "approved", in any case, completes the
     * order, through MainActivity.sendFinalCheckout.
     */
    private void doPay(double  amount, String cardToken) throws Exception {

        final KProgressHUD progress =
                KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progress.show();

        try {
            JSONObject data = new JSONObject();

            data.put("email",prefs.getEmail()+"");
            // The currency is fixed and doesn't come from the user's selected currency in Prefs.
            // value is the amount in minor units worked out in getTocken.
            data.put("currency","AED");
            data.put("value",amount);
            data.put("cardToken",cardToken);


            ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Authorization","YOUR_CHECKOUT_SECRET_KEY");
            client.post( getActivity(), Network.url("https://api2.checkout.com/v2/charges/token"), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("__DATA__", "status " + statusCode);

                    if (statusCode == 200){
                        try {
                            // Both conditions must hold. A missing responseCode or responseMessage
                            // key makes getString throw, and the catch below shows the error
                            // dialog.
                            if (response.getString("responseCode").equals("10000") && response.getString("responseMessage").toUpperCase().equals("APPROVED")){
                                // The full charge response JSON is passed on as text along with
                                // the payment method code "ppc".
                                progress.dismiss();
                                ((MainActivity) getActivity()).sendFinalCheckout("ppc",response.toString());
                            }else{
                                progress.dismiss();
                                CustomDialog dialog = new CustomDialog(getActivity());
                                dialog.setTitle(getResources().getString(R.string.dialog_title));
                                dialog.setMessage("Some information are not valid, please check the card details again.");
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress.dismiss();
                            CustomDialog dialog = new CustomDialog(getActivity());
                            dialog.setTitle(getResources().getString(R.string.dialog_title));
                            dialog.setMessage("Some information are not valid, please check the card details again.");
                            dialog.show();
                        }
                    }else{
                        progress.dismiss();
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage("Some information are not valid, please check the card details again.");
                        dialog.show();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    progress.dismiss();
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Some information are not valid, please check the card details again.");
                    dialog.show();
                }

                // A JSON error body, or none at all, comes here instead of the String overload.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(getResources().getString(R.string.dialog_title));
            dialog.setMessage("Some information are not valid, please check the card details again.");
            dialog.show();
        }


    }

    private void clearCart() {
        Prefs prefs = new Prefs(getActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("action", Network.M_CLEAR_CART);
        map.put("customer_id", prefs.getUID());
        map.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(jsonObject.getString("result"));

                    if (result){
                        ((MainActivity) getActivity()).updateCartBadge(0);
                        OrderProcessedFragment frag = new OrderProcessedFragment();
                        ((MainActivity) getActivity()).changeFragment(100,frag);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by the adapter with a saved CreditCard as the first argument. It splits the card's
     * stored "Month, Year" expiry and runs the same validate-and-pay path as the pay button.
     */
    @Override
    public void communicate(Object... objects) {
        CreditCard creditCard = null;
        // No arguments, or a null first argument, leave creditCard null, and nothing happens.
        if (objects.length >= 1 )
            creditCard = (CreditCard) objects[0];
        if (creditCard != null){
            String cardexpmonthyear[] = creditCard.getExpiryDate().split(",");
            ValidateAndSaveOrPay(creditCard.getCardNumber(),creditCard.getHolderName(),cardexpmonthyear[0],cardexpmonthyear[1],creditCard.getCVV());
        }
    }


    /**
     * Returns true only if the text is no longer than size, has the divider wherever (i + 1) %
     * dividerPosition == 0, and has digits everywhere else. For example, "1234-56" passes and
     * "123456" fails at index 4.
     */
    private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
        boolean isCorrect = s.length() <= size;
        for (int i = 0; i < s.length(); i++) {
            // i > 0 keeps index 0 from counting as a divider slot, whatever modulo is passed in.
            if (i > 0 && (i + 1) % dividerPosition == 0) {
                isCorrect &= divider == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * Rebuilds the grouped text from the digit array, adding a divider after every
     * dividerPosition-th digit except the last slot. Example: the digits of "12345" give "1234-5".
     */
    private String concatString(char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            // Unused slots in the array hold the char value 0 from array creation, so they are
            // skipped and a short number gives short text.
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                // A divider is added after digit positions 3, 7 and 11. Because the check only
                // tests that the current slot is filled, exactly four digits give "1234-", with a
                // trailing dash, which isInputCorrect still accepts.
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * Copies at most size digits from the text in order and drops dashes and any other non-digit
     * characters. Digits after the 16th are thrown away, which caps the field length.
     */
    private char[] getDigitArray(final Editable s, final int size) {
        char[] digits = new char[size];
        int index = 0;
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }

    public void onButtonPressed(Uri uri) {
    }
}

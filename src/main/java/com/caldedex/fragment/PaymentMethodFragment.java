/*
 * Offers three payment routes once the order summary is done. onCreateView titles and centres the
 * activity toolbar, points its back control at a new OrderSummary, and registers the fragment as
 * click listener for the cash, card and PayPal rows. onClick either replaces the content with
 * CashOnDeliveryFragment or PaymentCreditCardFragment through MainActivity.changeFragment, or
 * calls payWithPayPal. payWithPayPal reads the checkout amount from Prefs and launches PayPal's
 * PaymentActivity. The host must be MainActivity because every navigation goes through a cast.
 */
package com.caldedex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

/**
 * The payment choice after the order summary: cash on delivery, card, or PayPal. PayPal's result
 * comes back to MainActivity.onActivityResult under PAYPAL_REQUEST_CODE.
 */
public class PaymentMethodFragment extends Fragment implements View.OnClickListener {

    /**
     * Public so the activity's result handler can recognise PayPal's reply by this same value; it
     * must stay distinct from any other request code that activity starts.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;

    /**
     * Each row's view id selects its branch in onClick.
     */
    LinearLayout pm_ll_cod, pm_ll_card, pm_ll_paypal;

    public PaymentMethodFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_method, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Payment Method");
                Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(lp);
                // The back control gets its own anonymous listener, so onClick below only ever
                // sees the three payment rows.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new OrderSummary());
                    }
                });
            }
        }, true);

        pm_ll_cod = (LinearLayout) view.findViewById(R.id.pm_ll_cod);
        pm_ll_card = (LinearLayout) view.findViewById(R.id.pm_ll_card);
        pm_ll_paypal = (LinearLayout) view.findViewById(R.id.pm_ll_paypal);
        pm_ll_cod.setOnClickListener(this);
        pm_ll_card.setOnClickListener(this);
        pm_ll_paypal.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pm_ll_cod:
                ((MainActivity) getActivity()).changeFragment(100, new CashOnDeliveryFragment());
                break;

            case R.id.pm_ll_card:
                ((MainActivity) getActivity()).changeFragment(100, new PaymentCreditCardFragment());
                break;

            case R.id.pm_ll_paypal:
                payWithPayPal();
                break;
        }
    }

    /**
     * Starts PayPal's own payment screen for the amount the order summary stored. It is started
     * from the activity, so the result reaches MainActivity.onActivityResult with request code 123.
     */
    private void payWithPayPal() {
        BigDecimal amount;
        try {
            // The amount is stored as text, and trim tolerates surrounding spaces, so " 49.99 "
            // becomes 49.99. Any failure, including a null value or a non-numeric string, is
            // caught and logged, and the method returns without starting PayPal or showing the
            // user a message.
            amount = new BigDecimal(new Prefs(getActivity()).getPAYPALCheckoutAmout().trim());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Uses PayPal's sandbox environment with the client id taken from string resources; the
        // configuration travels to PaymentActivity inside the intent.
        PayPalConfiguration config = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
                .clientId(getString(R.string.paypal_client_id));
        // Charges the parsed amount in US dollars as an immediate sale, with the app name as the
        // description PayPal shows.
        PayPalPayment payment = new PayPalPayment(amount, "USD", getString(R.string.app_name),
                PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        getActivity().startActivityForResult(intent, PAYPAL_REQUEST_CODE);
    }
}

/*
 * Shows one stored credit card, filled from a JSON string in the data argument, and lets the user
 * change its expiry date or delete it through Prefs. onCreateView sets up the toolbar, binds the
 * views, fills them and sends taps to onClick. Tapping the expiry field opens a bottom sheet with
 * month and year wheels that writes the chosen pair back into the field. Update saves only when
 * that text differs from the expiry that was loaded. Update and Delete both end with a feedback
 * dialog tied to success(), which shows CreditCardsFragment.
 */
package com.caldedex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.interfaces.DialogCallback;
import com.bruce.pickerview.LoopView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the two buttons and the expiry field, and as the DialogCallback
 * for the dialogs shown after an update or delete.
 */
public class UpdateCreditCardFragment extends Fragment implements View.OnClickListener, DialogCallback {
    TextView ch_name, card_number, tv_exp_date;
    ImageView img;
    Button btn_update, btn_delete;
    /**
     * Filled from the data argument. cardNumber and holderName are passed to Prefs on update and
     * delete, and expDate is the loaded expiry that Update compares against.
     */
    String cardNumber, holderName, expDate, userId;
    /**
     * Passed to Glide as an int, which Glide loads as an Android resource id.
     */
    int image;

    public UpdateCreditCardFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment UpdateCreditCardFragment.
     */
    public static UpdateCreditCardFragment newInstance() {
        // Sets no arguments, so the caller must add the data argument. Without it the prefill
        // throws, and the exception is only logged.
        UpdateCreditCardFragment fragment = new UpdateCreditCardFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_update_card, container, false);

        // Toolbar
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false,
                new ToolbarActionListener() {
                    @Override
                    public void actionPerformed(Toolbar toolbar) {
                        // Centres the title and makes the toolbar back control return to
                        // CreditCardsFragment.
                        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                        toolbar_title.setText("Credit Card Detail");
                        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                                Toolbar.LayoutParams.WRAP_CONTENT,
                                Toolbar.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        toolbar_title.setLayoutParams(params);

                        View linereview_Back = toolbar.findViewById(R.id.linereview_Back);
                        linereview_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MainActivity) getActivity()).backTO(getActivity(), new CreditCardsFragment());
                            }
                        });
                    }
                });

        // Must run before the prefill and the listener setup, since the view fields stay null
        // until bound here.
        findViewById(v);

        try {
            String str = getArguments().getString("data");
            JSONObject data = new JSONObject(str);
            // Keys are read in order. If one is missing, that key and all later ones are left
            // unset, but fields already assigned keep their values.
            cardNumber = data.getString("cardNumber");
            holderName = data.getString("holderName");
            userId = data.getString("userId");
            image = data.getInt("image");
            expDate = data.getString("expDate");
            // The number shown comes from the separate cardNumberXXX key. The cardNumber value is
            // kept only for the Prefs calls.
            String cardNumberXXX = data.getString("cardNumberXXX");
            card_number.setText(cardNumberXXX);
            ch_name.setText(holderName);
            tv_exp_date.setText(expDate);
            // Only the image view is null-checked. The text views are assumed to exist in the
            // layout.
            if (img != null)
                Glide.with(getActivity()).load(image).into(img);
        } catch (Exception e) {
            // Any failure only logs. The fields then show their inflated contents, and expDate may
            // stay null.
            e.printStackTrace();
        }

        btn_update.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // Tapping the expiry field opens the picker in onClick, so the date is changed by tapping
        // the field.
        tv_exp_date.setOnClickListener(this);

        return v;
    }

    private void findViewById(View v) {
        img = (ImageView) v.findViewById(R.id.img);
        card_number = (TextView) v.findViewById(R.id.card_number);
        ch_name = (TextView) v.findViewById(R.id.ch_name);
        tv_exp_date = (TextView) v.findViewById(R.id.tv_exp_date);
        btn_update = (Button) v.findViewById(R.id.btn_update);
        btn_delete = (Button) v.findViewById(R.id.btn_delete);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                // Trimmed copy of the expiry text, used only for the checks below.
                String e = tv_exp_date.getText().toString().trim();
                String error = null;
                // Unchanged text is refused. If expDate stayed null after a failed prefill, equals
                // is false and the empty check still runs.
                if (e.equals(expDate)) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Please change Expiration date to update.");
                    dialog.show();
                } else {
                    if (TextUtils.isEmpty(e))
                        error = "Please Enter Card Expiration Date";

                    if (error == null) {
                        Prefs prefs = new Prefs(getActivity());
                        // Stores the field's untrimmed text together with the card number, holder
                        // name and current user id.
                        prefs.updateCC(cardNumber, holderName, tv_exp_date.getText().toString(), prefs.getUID());
                        // This fragment is the callback, so closing the success dialog can lead to
                        // success() below.
                        CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(), this);
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage("You have successfully updated your card.");
                        dialog.show();
                    } else {
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage(error);
                        dialog.show();
                    }
                }
                break;

            case R.id.btn_delete:
                // Removes the card at once, with no confirmation, before the message is shown.
                Prefs prefs = new Prefs(getActivity());
                prefs.removeCC(cardNumber, prefs.getUID());

                CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(), this);
                dialog.setTitle(getResources().getString(R.string.dialog_title));
                dialog.setMessage("You have successfully delete your card.");
                dialog.show();
                break;

            case R.id.tv_exp_date:
                // Builds a full-width bottom sheet of wrapped height that can be cancelled and
                // leaves the field unchanged.
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.expiry_date_dialog, null);
                final Dialog dialogq = new Dialog(getActivity(), R.style.MaterialDialogSheet);
                dialogq.setContentView(dialogView);
                dialogq.setCancelable(true);
                dialogq.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogq.getWindow().setGravity(Gravity.BOTTOM);

                // Month
                final LoopView loop_months = (LoopView) dialogView.findViewById(R.id.loop_months);
                loop_months.setInitPosition(2);
                loop_months.setCanLoop(false);
                loop_months.setTextSize(15f);
                // Twelve names, where index 0 is January. The wheel's selected index is used
                // directly as the position in this list.
                final List<String> months = new ArrayList<String>();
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

                // Year
                final LoopView loop_years = (LoopView) dialogView.findViewById(R.id.loop_years);
                loop_years.setInitPosition(2);
                loop_years.setCanLoop(false);
                loop_years.setTextSize(20f);
                final List<String> years = new ArrayList<String>();
                // Lists years from the current one up to the loop's bound, inclusive, so index 0
                // is the current year. Picking index 3 gives the current year plus 3.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                for (int x = year; x <= 2116; x++) {
                    String y = x + "";
                    years.add(y);
                }
                loop_years.setDataList(years);

                Button btn_done = (Button) dialogView.findViewById(R.id.btn_done);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both wheels return positions that are used directly as indexes into
                        // months and years.
                        int SI = loop_months.getSelectedItem();
                        int YI = loop_years.getSelectedItem();
                        String m = months.get(SI);
                        String y = years.get(YI);

                        // Builds the text as the month name, a comma and a space, then the year.
                        // Update compares this text with expDate and stores it.
                        String date = m + ", " + y;
                        tv_exp_date.setText(date);
                        dialogq.dismiss();
                    }
                });

                dialogq.show();
                break;
        }
    }

    /**
     * Called through DialogCallback after an update or delete. It replaces this screen with a new
     * CreditCardsFragment.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).changeFragment(200, new CreditCardsFragment());
    }
}

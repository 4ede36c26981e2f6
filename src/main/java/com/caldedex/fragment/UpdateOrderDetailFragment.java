/*
 * Shows an editable form with an order's delivery details, checks the input and posts the changes
 * to the server, then returns to ChangeOrCancelOrder. onCreateView reads the order id, status and
 * order JSON from the arguments and fills the form from that JSON. The save button runs onClick
 * validation and then updateOrder, and the date field opens a bottom-sheet month picker. On a
 * successful update the shared JSON object is rewritten with the new values. Both the toolbar back
 * button and success() pass that object on, so the next screen sees the edited data.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.CustomDatePicker;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.DialogCallback;
import com.caldedex.models.CustomDatePickerModal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateOrderDetailFragment extends Fragment implements View.OnClickListener, DialogCallback {

    public UpdateOrderDetailFragment() {
        // Required empty public constructor
    }

    public static UpdateOrderDetailFragment newInstance() {

        return new UpdateOrderDetailFragment();
    }

    /**
     * Order id and status come from the fragment arguments and are passed back unchanged when
     * leaving, so the order screen reopens on the same order.
     */
    private String ORDER_ID = "";
    private int ORDER_STATUS = 0;
    /**
     * Order details as JSON. It starts empty, is replaced from the "order_object" argument, and is
     * updated in place after a successful save.
     */
    JSONObject object = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    EditText uo_et_name, uo_et_date, uo_et_address_1, uo_et_address_2, uo_et_message, uo_et_mobile;
    Button uo_btn_save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_update_order_detail, container, false);

        // All three reads share one try block, so if an earlier read throws, the later fields keep
        // their defaults: an empty id, status 0 and an empty JSONObject.
        try {
            ORDER_ID = getArguments().getString("order_id");
            ORDER_STATUS = getArguments().getInt("order_status");
            object = new JSONObject(getArguments().getString("order_object"));
        } catch (Exception ee) {
            ee.printStackTrace();
        }


        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar v) {
                TextView title = (TextView) v.findViewById(R.id.toolbar_title);
                title.setText("Update Order");

                Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                title.setLayoutParams(layoutParams);
                // Going back rebuilds ChangeOrCancelOrder with the same three arguments as
                // success(), including any edits saved to object during this visit.
                v.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Fragment c = new ChangeOrCancelOrder();
                            Bundle args = new Bundle();
                            args.putString("order_id", ORDER_ID);
                            args.putInt("order_status", ORDER_STATUS);
                            args.putString("order_object", object.toString());
                            c.setArguments(args);
                            ((MainActivity) getActivity()).changeFragment(200, c);
                        } catch (Exception w) {
                            w.printStackTrace();
                        }
                    }
                });

            }
        });

        // Views must be bound before the prefill below and the listener setup, because both touch
        // these fields.
        findViewById(view);

        // Each getString throws on a missing key, so the first absent key stops the prefill.
        // Fields filled before it keep their text, and the rest stay blank.
        try {
            uo_et_name.setText(object.getString("delivered_to"));
            uo_et_date.setText(object.getString("date_delivery"));
            uo_et_address_1.setText(object.getString("delivery_street_addr"));
            uo_et_address_2.setText(object.getString("delivery_suburb_addr"));
            uo_et_mobile.setText(object.getString("delivery_mobile"));
            uo_et_message.setText(object.getString("gift_message"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        uo_btn_save.setOnClickListener(this);
        // The date field opens the picker on click instead of taking typed input.
        uo_et_date.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        uo_btn_save = (Button) view.findViewById(R.id.uo_btn_save);
        uo_et_name = (EditText) view.findViewById(R.id.uo_et_name);
        uo_et_date = (EditText) view.findViewById(R.id.uo_et_date);
        uo_et_address_1 = (EditText) view.findViewById(R.id.uo_et_address_1);
        uo_et_address_2 = (EditText) view.findViewById(R.id.uo_et_address_2);
        uo_et_mobile = (EditText) view.findViewById(R.id.uo_et_mobile);
        uo_et_message = (EditText) view.findViewById(R.id.uo_et_message);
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
     * Sends the edited delivery details with the order id and the customer's id, email and name
     * from Prefs. The order's delivery address id and payment method from the JSON are passed
     * through unchanged. The form values arrive already trimmed and validated by onClick.
     */
    private void updateOrder(final String id, final String name, final String address1, final String address2, final String date, final String mobile, final String message, final String payment_method) {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_UPDATE_ORDER_DETAILS);
        params.put("customer_id", prefs.getUID());
        params.put("order_id", ORDER_ID);
        // Marks this request as an edit of the existing order's details.
        params.put("select_key", "edit");
        params.put("delivery_address_id", id);
        params.put("delivery_name", name);
        params.put("delivery_street_address", address1);
        params.put("delivery_suburb", address2);
        params.put("date_delivery", date);
        params.put("delivery_mobile", mobile);
        params.put("orders_card_message", message);
        params.put("customers_email_address", prefs.getEmail());
        params.put("customers_name", prefs.getFullName());
        params.put("payment_method", payment_method);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    // The server's "result" string is read as a boolean, so any value other than
                    // "true" (in any case) leaves the order unchanged and shows no dialog.
                    if (Boolean.parseBoolean(data.getString("result"))) {
                        // The saved values are copied into the shared JSON so that later
                        // navigation carries them without a fresh fetch. The keys match the ones
                        // the prefill reads.
                        object.put("delivered_to", name);
                        object.put("date_delivery", date);
                        object.put("delivery_street_addr", address1);
                        object.put("delivery_suburb_addr", address2);
                        object.put("delivery_mobile", mobile);
                        object.put("gift_message", message);
                        // Passing this fragment as the DialogCallback gives the feedback dialog
                        // access to success(), which navigates back.
                        CustomDialogFeedback customDialog = new CustomDialogFeedback(getActivity(), UpdateOrderDetailFragment.this);
                        customDialog.setTitle(getResources().getString(R.string.dialog_title));
                        customDialog.setMessage("Order successfully updated");
                        customDialog.show();
                    }

                } catch (Exception e) {
                    // Bad JSON or a missing "result" key lands here, and the user sees a generic
                    // failure message.
                    e.printStackTrace();
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("The order could not be updated");
                    dialog.show();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The fragment is the single click listener for the save button and the date field, so
        // cases are picked by view id.
        switch (v.getId()) {
            case R.id.uo_btn_save:
                // The address id and payment method are not editable, so they come from the order
                // JSON. optString gives an empty string when a key is absent.
                String id = object.optString("delivery_address_id");
                String name = uo_et_name.getText().toString().trim();
                String address1 = uo_et_address_1.getText().toString().trim();
                String address2 = uo_et_address_2.getText().toString().trim();
                String date = uo_et_date.getText().toString().trim();
                String mobile = uo_et_mobile.getText().toString().trim();
                String message = uo_et_message.getText().toString().trim();
                String payment_methode = object.optString("payment_method");
                String err = null;
                // Checks run in form order and only the first failure is reported. For example, an
                // empty name hides an empty mobile number.
                if (TextUtils.isEmpty(name)) {
                    err = "Please enter recipient name";
                } else if (TextUtils.isEmpty(address1)) {
                    err = "Please enter address 1";
                } else if (TextUtils.isEmpty(address2)) {
                    err = "Please enter address 2";
                } else if (TextUtils.isEmpty(date)) {
                    err = "Please enter delivery date";
                } else if (TextUtils.isEmpty(mobile)) {
                    err = "Please enter mobile number";
                } else if (mobile.length() < 9 || mobile.length() > 15) {
                    err = "Please enter valid mobile number";
                } else if (TextUtils.isEmpty(message)) {
                    err = "Please enter gift message";
                }
                if (err == null) {
                    updateOrder(id, name, address1, address2, date, mobile, message, payment_methode);
                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle(getResources().getString(R.string.dialog_title));
                    customDialog.setMessage(err);
                    customDialog.show();
                }
                break;
            case R.id.uo_et_date:
                bottomSheetDatePicker();
                break;

        }
    }

    /**
     * Builds a full-width dialog at the bottom of the screen listing one entry per month from 2017
     * to 2050. It scrolls to the entered date's month, or else to the current month. The
     * Done-style button copies the adapter's chosen date into the date field.
     */
    public void bottomSheetDatePicker() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Button date_selector = (Button) view.findViewById(R.id.date_selector);
        List<CustomDatePickerModal> customDatePickerModalList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare with the one-based month parsed
        // from the field.
        int curMonth = cal.get(Calendar.MONTH) + 1;
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        int sYear = 0, sMonth = 0, sDay = 0;
        try {
            // The field is split on "-" with the year first, then month, then day, as in
            // "2025-03-14". If the field is empty or in another format, parsing throws and the
            // values stay 0, so no month matches below.
            String selectedDate[] = uo_et_date.getText().toString().split("-");
            sYear = Integer.parseInt(selectedDate[0]);
            sMonth = Integer.parseInt(selectedDate[1]);
            sDay = Integer.parseInt(selectedDate[2]);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        String selectedDate = uo_et_date.getText().toString();
        int i = 0, j, adapterPosition = 0;
        // The list holds 34 years × 12 months = 408 entries. Entry i is (year − 2017) × 12 + month
        // index. For example, March 2025 is 8 × 12 + 2 = 98.
        for (j = 2017; j <= 2050; j++) {
            for (int m = 0; m <= 11; m++) {
                if (curMonth == m + 1 && j == year) {
                    adapterPosition = i;
                }
                // This check runs after the current-month check on the same entry, so a parsed
                // date in range wins over today. If neither matches, for example when today's year
                // is outside 2017–2050, the position stays 0.
                if (!selectedDate.isEmpty()) {
                    if (sYear == j && sMonth == m + 1) {
                        adapterPosition = i;
                    }

                }
                // Every month entry gets the raw field text, so each can compare its days against
                // the current selection.
                CustomDatePickerModal customDatePickerModal = new CustomDatePickerModal(CustomDatePickerModal.getNumberOfDays(m, j), m, j, selectedDate);
                customDatePickerModalList.add(customDatePickerModal);
                i++;
            }
        }
        final CustomDatePicker cr = new CustomDatePicker(getActivity(), customDatePickerModalList);
        recyclerView.setAdapter(cr);
        // A one-column grid stacks the months vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.scrollToPosition(adapterPosition);
        date_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field takes whatever string the adapter reports as selected. The save check
                // then only requires it to be non-empty.
                uo_et_date.setText(cr.getSelectedDate());
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    @Override
    public void success() {
        // Leaves for ChangeOrCancelOrder with the same id and status and the order JSON, which now
        // holds the saved values.
        Fragment c = new ChangeOrCancelOrder();
        Bundle args = new Bundle();
        args.putString("order_id", ORDER_ID);
        args.putInt("order_status", ORDER_STATUS);
        args.putString("order_object", object.toString());
        c.setArguments(args);
        ((MainActivity) getActivity()).changeFragment(200, c);
    }


}

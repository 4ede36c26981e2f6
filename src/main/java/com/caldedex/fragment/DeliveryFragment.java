/*
 * Collects delivery details for an order (date, time slot, occasion, gift message and signature),
 * restores earlier values from Prefs, and on send validates them, saves them back and opens
 * OrderSummary. The occasion and time pickers are bottom-sheet dialogs fed by two server requests.
 * init() fills the parallel occasion name and id lists, and getTimeList() fills time_list for the
 * chosen date before it opens the time sheet. The date sheet lists every month from 2017 to 2050.
 * Picking a date clears the time, so a slot has to be chosen again for each new date.
 */
package com.caldedex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.CustomDatePicker;
import com.caldedex.adapters.SpacesItemDecoration;
import com.caldedex.adapters.TimingAdapter;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.classes.WheelView;
import com.caldedex.models.CustomDatePickerModal;
import com.caldedex.models.TimingModal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryFragment extends Fragment implements View.OnClickListener {

    TextView whats_new, tv_whats_this;
    EditText et_date, et_time, et_occasion, et_gift_message, et_sign;
    CheckBox chk_anno;
    RelativeLayout relative_send;
    Prefs prefs;
    /**
     * list holds the values restored from Prefs.getDelivery() and starts empty, so if the occasion
     * response is handled before restoring, the index-2 lookup in init() throws and is caught.
     * occasion_list and occasion_id_list are parallel: the same index gives an occasion's name and
     * its id.
     */
    List<String> list, occasion_list = new ArrayList<>(), occasion_id_list = new ArrayList<>();
    /**
     * Shared between getTimeList(), which refills it, and bottomSheetTime(), which shows it.
     */
    List<TimingModal> time_list = new ArrayList<>();

    /**
     * Id of the chosen occasion; "0" means none chosen, and the send check rejects it.
     */
    String SELECTED_OCCASION="0";

    public DeliveryFragment() {
        list = new ArrayList<>();
    }

    public static DeliveryFragment newInstance() {
        DeliveryFragment fragment = new DeliveryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_delivery, container, false);

        prefs = new Prefs(getActivity());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Delivery");

                Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(layoutParams);

                // Back returns to a new DeliveryAddressesFragment.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new DeliveryAddressesFragment());
                    }
                });
            }
        }, true);

        findViewById(v);
        // init() starts the occasion request; its callback compares each id with list.get(2), so
        // list must already hold the restored values for an earlier occasion to be preselected.
        init();

        tv_whats_this.setOnClickListener(this);
        et_occasion.setOnClickListener(this);
        et_date.setOnClickListener(this);
        et_time.setOnClickListener(this);
        relative_send.setOnClickListener(this);
        // Taps on the root view also reach onClick, which hides the whats_new text.
        v.setOnClickListener(this);

        // Checking replaces the signature with ANONYMOUS and locks the field; unchecking clears
        // it, so a signature typed before checking is lost.
        chk_anno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_sign.setText("ANONYMOUS");
                    et_sign.setEnabled(false);
                } else {
                    et_sign.setText("");
                    et_sign.setEnabled(true);
                }
            }
        });

        // Restores saved values by index: 0 date, 1 time, 3 gift message, 4 signature; index 2 is
        // read by init(). If the list is too short the get throws, and every step after it,
        // including the anonymous check, is skipped.
        try {
            list = prefs.getDelivery();
            et_date.setText(list.get(0));
            et_time.setText(list.get(1));
            et_gift_message.setText(list.get(3));
            et_sign.setText(list.get(4));
            // Runs after the signature is restored, so the checkbox listener overwrites that text
            // with ANONYMOUS and disables the field.
            if(prefs.isAnno()){
                chk_anno.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return v;
    }

    private void findViewById(View v) {

        et_date = (EditText) v.findViewById(R.id.et_date);
        et_time = (EditText) v.findViewById(R.id.et_time);
        et_occasion = (EditText) v.findViewById(R.id.et_occasion);
        et_gift_message = (EditText) v.findViewById(R.id.et_gift_message);
        et_sign = (EditText) v.findViewById(R.id.et_sign);
        chk_anno = (CheckBox) v.findViewById(R.id.chk_anno);

        tv_whats_this = (TextView) v.findViewById(R.id.tv_whats_this);
        whats_new = (TextView) v.findViewById(R.id.whats_new);
        relative_send = (RelativeLayout) v.findViewById(R.id.relative_send);
    }


    /**
     * Shows occasion_list on a WheelView in a bottom sheet; Done copies the chosen name into
     * et_occasion and the id at the same index in occasion_id_list into SELECTED_OCCASION.
     */
    public void bottomSheetOccasion() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView txt = (TextView) view.findViewById(R.id.heading);
        txt.setText("Select Occasion");

        final WheelView wheelview = ((WheelView) view.findViewById(R.id.wheelview));

        wheelview.setOffset(2);
        wheelview.setSeletion(0);

        wheelview.setItems(occasion_list);
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 becomes 0 before the lookup. With an empty occasion_list (init() has not
                // filled it), nothing is chosen.
                int index = wheelview.getSeletedIndex();

                if(index == -1){
                    index = 0;
                }

                if (index < occasion_list.size()) {
                    String item = occasion_list.get(index);
                    et_occasion.setText(item);
                    // Relies on occasion_id_list being at least as long as occasion_list, which
                    // init() keeps by adding to both together.
                    SELECTED_OCCASION = occasion_id_list.get(index);
                }


                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Shows time_list in a three-column grid; Done writes the adapter's selected time into
     * et_time. getTimeList() fills time_list before calling this.
     */
    public void bottomSheetTime() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.bottomsheet_time, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final TimingAdapter adapter = new TimingAdapter(getActivity(), time_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                et_time.setText(adapter.getSelectedTime());


                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Bottom sheet with one row per month from January 2017 to December 2050, 408 rows, scrolled
     * to the current month or to the month of the date already in et_date.
     */
    public void bottomSheetDatePicker() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Button date_selector = (Button) view.findViewById(R.id.date_selector);
        List<CustomDatePickerModal> list = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        int YEAR = cal.get(Calendar.YEAR);
        // MONTH is 1-based, while the loop's mm runs from 0 to 11.
        int MONTH = cal.get(Calendar.MONTH) + 1;
        int DATE = cal.get(Calendar.DAY_OF_MONTH);

        int SELECTED_DATE = 0,
                SELECTED_MONTH = 0,
                SELECTED_YEAR = 0;


        // et_date is read as year-month-day; for example 2024-05-17 gives year 2024, month 5, day
        // 17. An empty or malformed value throws and is caught, and the parts not yet parsed stay
        // 0.
        try {
            String split[] = et_date.getText().toString().split("-");
            SELECTED_YEAR = Integer.parseInt(split[0]);
            SELECTED_MONTH = Integer.parseInt(split[1]);
            SELECTED_DATE = Integer.parseInt(split[2]);


        } catch (Exception es) {
            es.printStackTrace();
        }

        String date = et_date.getText().toString();

        // pos is the row index of month mm of year yyyy; output_pos holds one past the row to
        // show, and the scroll call subtracts the one.
        int pos = 0;
        int output_pos = 0;

        for (int yyyy = 2017; yyyy <= 2050; yyyy++) {
            for (int mm = 0; mm <= 11; mm++) {

                Log.d("__DATA__", "MONTH : SELECTED" + SELECTED_MONTH + "-" + SELECTED_YEAR + " >>  MONTH : " + MONTH + "-" + YEAR + " >>  MM : " + mm + "-" + yyyy);

                // Example, current date in March 2017: MONTH is 3, so at mm 2 (pos 2) output_pos
                // becomes 3, and at mm 3 (pos 3) the next check also sets 3. The scroll then goes
                // to row 2, March 2017. In December no mm equals 12, so only this check fires.
                if (MONTH - 1 == mm && yyyy == YEAR) {
                    output_pos = pos + 1;
                }

                if (MONTH == mm && yyyy == YEAR) {
                    output_pos = pos;
                }

                // SELECTED_MONTH is 1-based, so like the current month it stores pos + 1, again
                // one past the target. Later matches win, so a stored month before the current
                // one scrolls to the current month.
                if (!date.isEmpty() && SELECTED_YEAR == yyyy && SELECTED_MONTH - 1 == mm) {
                    Log.d("__DATA__", "INSIDE SELECTED : " + pos);
                    output_pos = pos + 1;
                }

                // Each row gets its day count, its 0-based month and year, and the current et_date
                // text.
                list.add(new CustomDatePickerModal(CustomDatePickerModal.getNumberOfDays(mm, yyyy), mm, yyyy, date));
                pos++;
            }
        }

        final CustomDatePicker adapter = new CustomDatePicker(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // output_pos stays 0 when neither the current month nor the stored month lies between 2017
        // and 2050.
        recyclerView.scrollToPosition(output_pos - 1);

        date_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_date.setText(adapter.getSelectedDate());
                // Time slots are fetched per delivery date, so picking a new date clears the old
                // time.
                et_time.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();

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
    public void onClick(View v) {


        // Every click first hides whats_new; a tap on tv_whats_this then shows it again.
        if (whats_new.getVisibility() == View.VISIBLE) {
            whats_new.setVisibility(View.GONE);
        }

        switch (v.getId()) {
            case R.id.et_date:
                bottomSheetDatePicker();
                break;

            case R.id.et_time:
                // Slots depend on the date, so without one the user is told to pick a date and no
                // request is sent.
                String date = et_date.getText().toString().trim();
                if (date.isEmpty()) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Please Select Delivery Date First");
                    dialog.show();
                } else {

                    getTimeList(date);
                }
                break;

            case R.id.et_occasion:
                bottomSheetOccasion();
                break;

            case R.id.tv_whats_this:
                whats_new.setVisibility(View.VISIBLE);
                break;

            case R.id.relative_send:

                String date1 = et_date.getText().toString().trim();
                String time = et_time.getText().toString().trim();
                String occasion = SELECTED_OCCASION;
                String occasion_name = et_occasion.getText().toString().trim();
                String gift_message = et_gift_message.getText().toString().trim();
                String sign = et_sign.getText().toString();


                // Checks run in the order date, time, occasion, and only the first failing message
                // is shown.
                String error = null;

                if (date1.isEmpty()) {
                    error = "Please Select Date.";
                } else if (time.isEmpty()) {
                    error = "Please Select Time.";
                } else if (occasion.isEmpty() || occasion.equals("0")) {
                    error = "Please select Occasion.";
                }

                if (error != null) {
                    CustomDialog alert = new CustomDialog(getActivity());
                    alert.setTitle(getResources().getString(R.string.dialog_title));
                    alert.setMessage(error);
                    alert.show();
                } else {

                    // Saves the signature untrimmed, together with the occasion id and name and
                    // the anonymous flag, before OrderSummary is opened.
                    prefs.setDelivery(date1, time, occasion,
                            occasion_name, gift_message, sign, chk_anno.isChecked());

                    ((MainActivity) getActivity()).changeFragment(100,
                            new OrderSummary());
                }

                break;
        }

    }

    /**
     * Requests the occasion list with cid 0 and appends each name and id to the parallel lists. An
     * occasion whose trimmed id equals list.get(2) is put into et_occasion and SELECTED_OCCASION,
     * which restores an earlier choice.
     */
    private void init() {

        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("action", Network.M_SEARCHLIST);
        hash.put("cid", "0");
        Network network = new Network(getActivity());
        network.execute(hash, new VResponse() {
            @Override
            public void output(String response) {
                try {

                    JSONObject obj = new JSONObject(response);

                    // Boolean.parseBoolean is true only for the text "true" in any letter case, so
                    // any other result leaves the lists unchanged.
                    if (Boolean.parseBoolean(obj.getString("result"))) {
                        JSONArray occasionList = obj.getJSONArray("occasionList");

                        for (int i = 0; i < occasionList.length(); i++) {

                            JSONObject occasion = occasionList.getJSONObject(i);
                            occasion_list.add(occasion.getString("cname").trim());
                            occasion_id_list.add(occasion.getString("cid").trim());

                            // This inner catch keeps the loop going when list has no index 2, so
                            // the remaining occasions are still added.
                            try {
                                if (occasion.getString("cid").trim().equals(list.get(2))) {
                                    et_occasion.setText(occasion.getString("cname").trim());
                                    SELECTED_OCCASION = occasion.getString("cid");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds the slot request from the saved delivery address (index 5 as city, index 2 as
     * location) and the chosen date. On success it refills time_list and opens the time sheet.
     */
    private void getTimeList(String date) {

        Prefs prefs = new Prefs(getActivity());

        List<String> address = prefs.getDeliveryAddress();

        HashMap<String, String> hash = new HashMap<>();
        hash.put("action", Network.M_TIME_LIST);
        hash.put("city", address.get(5));
        hash.put("location", address.get(2));
        hash.put("delivery_date", date);
        hash.put("country_id", "221");
        hash.put("cur", prefs.getCurrencySymbol());
        hash.put("customer_id", prefs.getUID());
        hash.put("customer_type", prefs.getCustomerType());

        Network network = new Network(getActivity());
        network.execute(hash, new VResponse() {
            @Override
            public void output(String response) {

                try {

                    JSONObject obj = new JSONObject(response);
                    // Cleared before the result check, so a failed response leaves no old slots
                    // behind.
                    time_list.clear();

                    if (Boolean.parseBoolean(obj.getString("result"))) {
                        JSONArray deliverytimings = obj.getJSONArray("deliverytimings");
                        JSONArray deliverytimings_value = obj.getJSONArray("deliverytimings_value");

                        // deliverytimings and deliverytimings_value are read at the same index,
                        // and only the first slot gets true as its third argument. If the values
                        // array is shorter, getString throws, the outer catch handles it, and the
                        // sheet does not open.
                        for (int i = 0; i < deliverytimings.length(); i++) {
                            time_list.add(new TimingModal(deliverytimings.getString(i), deliverytimings_value.getString(i),
                                    i == 0));
                        }

                        bottomSheetTime();

                    } else {
                        // On a false result the server's response text is shown in a dialog.
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage(obj.getString("response"));
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

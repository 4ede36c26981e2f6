/*
 * Collects the recipient's details for an order and then moves on to the delivery step.
 * onCreateView binds the fields, fills them with setForm, and starts getCities, which fills
 * city_list when the server answers. The location and city fields open a bottom-sheet wheel over
 * location_list or city_list, and the saved-addresses link opens SavedAddressesFragment. Continue
 * checks every field in order, then stores the seven values and opens DeliveryFragment.
 * newInstance passes a saved address in as string arguments, and setForm prefers these over the
 * stored address.
 */
package com.caldedex.fragment;

import android.app.Dialog;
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

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.classes.WheelView;
import com.caldedex.models.SavedAddresses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recipient form, the step between the add-ons and the delivery details. It is filled from the
 * address picked in SavedAddressesFragment when one is handed over in the arguments, else from the
 * stored delivery address, and stores the checked form with Prefs.setDeliveryAddress.
 */
public class DeliveryAddressesFragment extends Fragment implements View.OnClickListener {

    /**
     * These argument keys are written by newInstance and read back by setForm. The presence of
     * ARG_NAME is what marks the bundle as a saved address.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_RELATIONSHIP = "relationship";
    private static final String ARG_LOCATION = "location";
    private static final String ARG_LINE_1 = "line1";
    private static final String ARG_LINE_2 = "line2";
    private static final String ARG_CITY = "city";
    private static final String ARG_MOBILE = "mobile";

    /**
     * The fields stay null until findViewById(View) binds them, so that call must come before
     * setForm or any listener uses them.
     */
    EditText da_et_name, da_et_relationship, da_et_location, da_et_add_1, da_et_add_2, da_et_city, da_et_mobile;
    TextView da_tv_saved;
    Button da_btn_continue;
    /**
     * These are the fixed choices for the location wheel. Arrays.asList gives a fixed-size list,
     * which is only read here.
     */
    List<String> location_list = Arrays.asList("Office", "Home", "Hospital", "School", "Others");
    /**
     * This list starts empty and is refilled by getCities once the server answers. Until then the
     * city wheel has no items to show.
     */
    List<String> city_list = new ArrayList<>();

    public DeliveryAddressesFragment() {
        // Required empty public constructor
    }

    /**
     * The form opened with a saved address already filled in.
     */
    public static DeliveryAddressesFragment newInstance(SavedAddresses address) {
        DeliveryAddressesFragment fragment = new DeliveryAddressesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, address.getRecipientName());
        args.putString(ARG_RELATIONSHIP, address.getRelationship());
        args.putString(ARG_LOCATION, address.getLocationType());
        args.putString(ARG_LINE_1, address.getAddressLine1());
        args.putString(ARG_LINE_2, address.getAddressLine2());
        args.putString(ARG_CITY, address.getCity());
        args.putString(ARG_MOBILE, address.getMobileNumber());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_addresses, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Recipient");
                Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(lp);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new DiscountFragment());
                    }
                });
            }
        }, true);

        // The views are bound first because setForm and the listeners below use the fields.
        // getCities only touches city_list, so it can start after the form is filled.
        findViewById(view);
        setForm();
        getCities();

        da_et_location.setOnClickListener(this);
        da_et_city.setOnClickListener(this);
        da_tv_saved.setOnClickListener(this);
        da_btn_continue.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        da_et_name = (EditText) view.findViewById(R.id.da_et_name);
        da_et_relationship = (EditText) view.findViewById(R.id.da_et_relationship);
        da_et_location = (EditText) view.findViewById(R.id.da_et_location);
        da_et_add_1 = (EditText) view.findViewById(R.id.da_et_add_1);
        da_et_add_2 = (EditText) view.findViewById(R.id.da_et_add_2);
        da_et_city = (EditText) view.findViewById(R.id.da_et_city);
        da_et_mobile = (EditText) view.findViewById(R.id.da_et_mobile);
        da_tv_saved = (TextView) view.findViewById(R.id.da_tv_saved);
        da_btn_continue = (Button) view.findViewById(R.id.da_btn_continue);
    }

    /**
     * A picked saved address wins; otherwise the stored delivery address, read in its list order
     * [name, relationship, location, line 1, line 2, city, -, mobile], is restored.
     */
    private void setForm() {
        Bundle args = getArguments();
        // The check is for containsKey(ARG_NAME), not just non-null arguments, so a bundle that
        // lacks the saved-address keys falls back to the stored address.
        if (args != null && args.containsKey(ARG_NAME)) {
            da_et_name.setText(args.getString(ARG_NAME));
            da_et_relationship.setText(args.getString(ARG_RELATIONSHIP));
            da_et_location.setText(args.getString(ARG_LOCATION));
            da_et_add_1.setText(args.getString(ARG_LINE_1));
            da_et_add_2.setText(args.getString(ARG_LINE_2));
            da_et_city.setText(args.getString(ARG_CITY));
            da_et_mobile.setText(args.getString(ARG_MOBILE));
        } else {
            try {
                // The stored list is read by position: index 6 is skipped and index 7 is the
                // mobile number, so it needs at least eight entries. A shorter or null list
                // throws, and the catch leaves the form filled only up to the failing index. For
                // example, with six entries the fields from name through city are set and the
                // mobile stays blank.
                List<String> address = new Prefs(getActivity()).getDeliveryAddress();
                da_et_name.setText(address.get(0));
                da_et_relationship.setText(address.get(1));
                da_et_location.setText(address.get(2));
                da_et_add_1.setText(address.get(3));
                da_et_add_2.setText(address.get(4));
                da_et_city.setText(address.get(5));
                da_et_mobile.setText(address.get(7));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.da_et_location:
                bottomSheetWheel("Please Select Location", location_list, da_et_location);
                break;

            case R.id.da_et_city:
                bottomSheetWheel("Select City", city_list, da_et_city);
                break;

            case R.id.da_tv_saved:
                ((MainActivity) getActivity()).changeFragment(100, new SavedAddressesFragment());
                break;

            case R.id.da_btn_continue:
                String name = da_et_name.getText().toString().trim();
                String relationship = da_et_relationship.getText().toString().trim();
                String location = da_et_location.getText().toString().trim();
                String line1 = da_et_add_1.getText().toString().trim();
                String line2 = da_et_add_2.getText().toString().trim();
                String city = da_et_city.getText().toString().trim();
                String mobile = da_et_mobile.getText().toString().trim();

                // The checks run in field order and stop at the first empty value, so the dialog
                // shows only one message. For example, if relationship and city are both blank,
                // only "Please enter relationship" appears.
                String msg = null;
                if (TextUtils.isEmpty(name)) {
                    msg = "Please enter name";
                } else if (TextUtils.isEmpty(relationship)) {
                    msg = "Please enter relationship";
                } else if (TextUtils.isEmpty(location)) {
                    msg = "Please select location";
                } else if (TextUtils.isEmpty(line1)) {
                    msg = "Please enter address 1";
                } else if (TextUtils.isEmpty(line2)) {
                    msg = "Please enter address 2";
                } else if (TextUtils.isEmpty(city)) {
                    msg = "Please select city";
                } else if (TextUtils.isEmpty(mobile)) {
                    msg = "Please enter mobile number";
                }

                if (msg != null) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(msg);
                    dialog.show();
                } else {
                    // This is reached only when all seven trimmed values are non-empty. Saving
                    // them before moving on means that coming back here without arguments restores
                    // them through setForm.
                    new Prefs(getActivity()).setDeliveryAddress(name, relationship, location, line1, line2, city, mobile);
                    ((MainActivity) getActivity()).changeFragment(100, new DeliveryFragment());
                }
                break;
        }
    }

    /**
     * A wheel of items in a bottom sheet; Done writes the chosen item into target.
     */
    private void bottomSheetWheel(String title, final List<String> items, final EditText target) {
        // The view is inflated with a null root because it becomes the dialog's content rather
        // than a child of an existing parent.
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Full width, wrap-content height and the bottom gravity below make the dialog sit along
        // the bottom edge like a sheet.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView heading = (TextView) view.findViewById(R.id.heading);
        heading.setText(title);
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(items);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = wheelview.getSeletedIndex();
                // A -1 index is treated as the first item. The size check then stops an empty list
                // from writing anything: with city_list still empty, pos becomes 0, 0 < 0 fails,
                // and the city field keeps its text.
                pos = pos == -1 ? 0 : pos;
                if (pos < items.size()) {
                    target.setText(items.get(pos));
                }
                // The dialog is dismissed whether or not a value was written.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void getCities() {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_CITY);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The "result" value arrives as a string and is parsed, so only the text
                    // "true", in any case, counts as success. Any other value leaves city_list as
                    // it was.
                    if (Boolean.parseBoolean(object.getString("result"))) {
                        JSONArray array = object.getJSONArray("cityList");
                        // The list is cleared only after a successful reply, so a failed call
                        // keeps the earlier cities. If an entry throws inside the loop, the list
                        // keeps only the cities read before it.
                        city_list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            city_list.add(array.getString(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

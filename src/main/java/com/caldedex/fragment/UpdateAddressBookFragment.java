/*
 * Shows an existing address-book entry for editing, fills the form from a JSON string passed in
 * the BOOK_ID argument, and sends the edited fields to the server. onCreateView sets up the
 * toolbar, binds the views, fills them, starts the city request and sends taps to onClick. Tapping
 * the city or location field opens a bottom-sheet wheel that writes its choice back into that
 * field. The city wheel reads cityList, which getCities fills from the server reply. Save checks
 * the fields in a fixed order and then save() posts them with the stored id. A successful reply
 * shows a feedback dialog tied to this fragment's success(), which navigates back.
 */
package com.caldedex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.classes.WheelView;
import com.caldedex.interfaces.DialogCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view and as the DialogCallback for the dialog
 * shown after a successful update.
 */
public class UpdateAddressBookFragment extends Fragment implements View.OnClickListener, DialogCallback {
    EditText et_name, et_address_1, et_address_2, et_mobile;
    TextView et_city, et_location;
    TextView et_country;
    Button btn_save, btn_cancel;
    /**
     * Grows only through appends in getCities and is handed to the city wheel each time that sheet
     * opens.
     */
    List<String> cityList = new ArrayList<>();
    /**
     * Id of the entry being edited, parsed from the address_book_id value inside the BOOK_ID
     * argument. It stays 0 if parsing fails before that key is reached.
     */
    int BOOK_ID=0;

    public UpdateAddressBookFragment() {}

    /**
     * Sets no arguments, so the caller must add the BOOK_ID argument before the view is created.
     * Without it the prefill step throws, and the exception is only logged.
     */
    public static UpdateAddressBookFragment newInstance() {
        UpdateAddressBookFragment fragment = new UpdateAddressBookFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_address_book, container, false);

        // Toolbar
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false,
            new ToolbarActionListener() {
                @Override
                public void actionPerformed(Toolbar toolbar) {
                    // Centres the title and makes the toolbar back control return to
                    // AddressBookFragment, the same target the Cancel button uses.
                    TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                    toolbar_title.setText("Address Book");
                    Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                        Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    toolbar_title.setLayoutParams(params);

                    View linereview_Back = toolbar.findViewById(R.id.linereview_Back);
                    linereview_Back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).backTO(getActivity(), new AddressBookFragment());
                        }
                    });
                }
            });

        // Must run before any field is used, because every view field stays null until this binds
        // it.
        findViewById(v);
        // Relabels the save button so it reads as an update, since the prefilled entry is being
        // edited and not created.
        btn_save.setText("Update");

        try {
            // The BOOK_ID argument carries the whole entry as a JSON string, not just its id.
            String book = getArguments().getString("BOOK_ID");
            JSONObject jsonObject = new JSONObject(book);
            // The id arrives as a string and is parsed to an int. A non-numeric value throws
            // NumberFormatException, which is caught below, so BOOK_ID stays 0 and no field is
            // filled.
            BOOK_ID         =   Integer.parseInt(jsonObject.getString("address_book_id"));
            et_name.setText(jsonObject.getString("gift_recipient"));
            et_address_1.setText(jsonObject.getString("street"));
            et_address_2.setText(jsonObject.getString("suburb"));
            et_city.setText(jsonObject.getString("city"));
            et_location.setText(jsonObject.getString("location"));
            et_mobile.setText(jsonObject.getString("mobile"));
        } catch(Exception e) {
            // Any failure here only logs: a missing argument, bad JSON, a missing key or a bad id.
            // Fields set before the failing key keep their text, and the rest keep their inflated
            // contents.
            e.printStackTrace();
        }

        // Starts the city request each time the view is created. The city sheet shows whatever
        // cityList holds at the moment it opens.
        getCities();

        // Listeners are attached after the prefill, so filling the fields never goes through
        // onClick.
        et_location.setOnClickListener(this);
        et_city.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        return v;
    }

    private void findViewById(View v) {
        et_name             = (EditText) v.findViewById(R.id.et_name);
        et_address_1        = (EditText) v.findViewById(R.id.et_address_1);
        et_address_2        = (EditText) v.findViewById(R.id.et_address_2);
        et_city             = (TextView) v.findViewById(R.id.et_city);
        et_location         = (TextView) v.findViewById(R.id.et_location);
        et_country          = (TextView) v.findViewById(R.id.et_country);
        et_mobile           = (EditText) v.findViewById(R.id.et_mobile);
        btn_save            = (Button) v.findViewById(R.id.btn_save);
        btn_cancel          = (Button) v.findViewById(R.id.btn_cancel);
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
        // One handler serves all four tappable views. Any other id falls through the switch
        // without effect.
        switch (view.getId()) {
            case R.id.btn_save: {
                String fn       = et_name.getText().toString().trim();
                String ad1      = et_address_1.getText().toString().trim();
                String ad2      = et_address_2.getText().toString().trim();
                String location = et_location.getText().toString().trim();
                String country  = et_country.getText().toString().trim();
                String mobile   = et_mobile.getText().toString().trim();
                String city     = et_city.getText().toString().trim();
                // Stays null only if every check below passes. Only the first empty field is
                // reported, e.g. an empty name hides an empty mobile.
                String error    = null;

                // Country is read but never checked, and onCreateView never fills it, so it is
                // sent as whatever text the field shows.
                if (TextUtils.isEmpty(fn))
                    error = "Please Enter Name";
                else if (TextUtils.isEmpty(ad1))
                    error = "Please Enter Address 1";
                else if (TextUtils.isEmpty(ad2))
                    error = "Please Enter Address 2";
                else if (TextUtils.isEmpty(location))
                    error = "Please Select Location";
                else if (TextUtils.isEmpty(mobile))
                    error = "Please Enter Mobile Number";
                else if (TextUtils.isEmpty(city))
                    error = "Please Select City";

                // Note the argument order: mobile comes before city, which differs from the order
                // the fields were read.
                if (error == null)
                    save(fn, ad1, ad2, mobile, city, country, location);
                else {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(error);
                    dialog.show();
                }
            }
            break;

            // Leaves without saving, so edits made in the form are dropped.
            case R.id.btn_cancel: {
                ((MainActivity) getActivity()).backTO(getActivity(), new AddressBookFragment());
            }
            break;

            case R.id.et_city: {
                bottomSheetCity();
            }
            break;

            case R.id.et_location: {
                bottomSheetLocations();
            }
            break;
        }
    }

    // Save
    private void save(String fn, String ad1, String ad2, String mobile, String city, String country, String location) {
        // Supplies the customer_id sent with the update through prefs.getUID().
        Prefs prefs = new Prefs(getActivity());

        Map<String, String> params = new HashMap<String, String>();
        params.put("action",                  Network.M_UPDATE_ADDRESS_BOOK);
        params.put("customer_id",             prefs.getUID());
        // Converts the int id to text, e.g. 42 becomes "42". If the prefill failed, "0" is sent.
        params.put("address_book_id",         BOOK_ID+"");
        params.put("first_name",              fn);
        params.put("street_address1",         ad1);
        params.put("street_address2",         ad2);
        params.put("city",                    city);
        params.put("country",                 country);
        params.put("mobile",                  mobile);
        params.put("location_type",           location);

        // These three keys are always sent as empty strings and are not read from the form.
        params.put("postcode",                "");
        params.put("relationship",            "");
        params.put("telephone",               "");

        Network network = new Network(getActivity());
        // The reply is handled in output. Its JSON must carry a "response" message and a "result"
        // flag.
        network.execute(params, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject jsonObject   = new JSONObject(result);
                    String msg              = jsonObject.getString("response");
                    // Only "true" in any letter case counts as success. Any other value shows the
                    // server's message in a plain dialog. A missing "result" or "response" key
                    // throws, and the catch shows its own message.
                    boolean r               = Boolean.parseBoolean(jsonObject.getString("result"));

                    if (r) {
                        // Passes this fragment as the DialogCallback, so the success() below is
                        // the callback this dialog is given.
                        CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(), UpdateAddressBookFragment.this);
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage(msg);
                        dialog.show();
                    }
                    else {
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage(msg);
                        dialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Invalid JSON, a missing key and any other exception in the handler all lead
                    // to this same fixed message.
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage("Your address could not be updated.");
                    dialog.show();
                }
            }

        });
    }

    /**
     * Called through DialogCallback after a successful update. It uses the one-argument backTO,
     * unlike Cancel, which names AddressBookFragment explicitly.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity());
    }

    // Bottom Sheet
    public void bottomSheetLocations(){
        // Builds a full-width sheet of wrapped height pinned to the bottom of the screen.
        // Cancelling it leaves et_location unchanged.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView heading  = (TextView) view.findViewById(R.id.heading);
        heading.setText("Please Select Location");
        final WheelView wheelview  = (WheelView) view.findViewById(R.id.wheelview);
        // Fixed list of five labels, where index 0 is Office. The label chosen here is later sent
        // as location_type.
        final List<String> locations = new ArrayList<>();
        locations.add("Office");
        locations.add("Home");
        locations.add("Hospital");
        locations.add("School");
        locations.add("Others");
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(locations);

        (view.findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index reported by the wheel is adjusted below before it is used to look up a
                // label.
                int SI = wheelview.getSeletedIndex();
                Log.d("__DATA__","SI : "+SI);
                if(SI==6)
                    SI=5;

                // -1 is treated as the first entry, so Office is written.
                if(SI==-1)
                    SI=0;

                // Writes the label and closes the sheet. Nothing is saved until the Save button is
                // pressed.
                String val = locations.get(SI);
                et_location.setText(val);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Bottom Sheet
    public void bottomSheetCity(){
        // Same sheet setup as bottomSheetLocations, but the wheel lists cityList.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        final WheelView wheelview  = (WheelView) view.findViewById(R.id.wheelview);
        TextView heading  = (TextView) view.findViewById(R.id.heading);
        heading.setText("Please Select City");
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        // Hands over cityList as it is at this moment. If getCities has not yet added anything,
        // the wheel is empty.
        wheelview.setItems(cityList);
        (view.findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int SI = wheelview.getSeletedIndex();
                Log.d("__DATA__","SI : "+SI);

                // -1 is read as the first city, matching the location sheet.
                if(SI==-1)
                    SI=0;

                // With no cities yet, the field keeps its text.
                if (SI < cityList.size()) {
                    String val = cityList.get(SI);
                    et_city.setText(val);
                }
                // The sheet closes whether or not a city was written.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the city request. When the reply's result parses as true, each string in its cityList
     * array is appended in order. A false or failed reply leaves cityList unchanged.
     */
    private void getCities() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", Network.M_CITY);

        Network network = new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject jsonObject   =   new JSONObject(result);
                    boolean r               =   Boolean.parseBoolean(jsonObject.getString("result"));
                    if (r) {
                        // A missing array, or an entry that getString cannot read, throws. Cities
                        // appended before that point stay in the list.
                        JSONArray cities = jsonObject.getJSONArray("cityList");
                        for(int i=0;i<cities.length();i++) {
                            String city = cities.getString(i);
                            cityList.add(city);
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged, and the city sheet then shows just what was added
                    // before the failure.
                    e.printStackTrace();
                }
            }
        });
    }
}

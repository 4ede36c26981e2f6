/*
 * Shows the signed-in customer's saved addresses in a one-column list, loaded from the server when
 * the view is created. onCreateView replaces the activity toolbar with a centred title and a back
 * control, binds the RecyclerView, then calls init. init posts the customer id from Prefs through
 * Network and handles the JSON body in a VResponse callback. A true result rebuilds the shared
 * list and attaches a new adapter. A false result opens a CustomDialogFeedback whose success
 * callback, like the back control, returns to DeliveryAddressesFragment.
 */
package com.caldedex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.adapters.SavedAddressesAdapter;
import com.caldedex.classes.CustomDialogFeedback;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.interfaces.DialogCallback;
import com.caldedex.models.SavedAddresses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing DialogCallback lets the fragment itself be handed to CustomDialogFeedback, so the
 * dialog's success reaches success() below.
 */
public class SavedAddressesFragment extends Fragment implements View.OnClickListener,DialogCallback{


    RecyclerView recycler_view;
    SavedAddressesAdapter adapter;
    /**
     * Holds the parsed addresses and is cleared at the start of every response. The adapter is
     * built over this same list instance.
     */
    List<SavedAddresses> list = new ArrayList<>();

    public SavedAddressesFragment() {

    }

    public static SavedAddressesFragment newInstance() {
        SavedAddressesFragment fragment = new SavedAddressesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_addresses, container, false);

        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // These views come from the toolbar passed to the callback, not from this
                // fragment's layout.
                View back = toolbar.findViewById(R.id.linereview_Back);
                final TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Saved Addresses");
                // WRAP_CONTENT width with CENTER gravity centres the title in the toolbar.
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back always opens a fresh DeliveryAddressesFragment carrying an empty
                        // argument Bundle.
                        Fragment deliveryAddressesFragment = new  DeliveryAddressesFragment();
                        Bundle args = new Bundle();
                        deliveryAddressesFragment.setArguments(args);
                        ((MainActivity)getActivity()).backTO(getActivity(), deliveryAddressesFragment);
                    }
                });
            }
        }, true);

        // Views must be bound before init, because the network callback writes to recycler_view.
        findViewById(view);
        init();
        return view;
    }

    private void findViewById(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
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

    }

    private void init(){
        Prefs prefs = new Prefs(getActivity());

        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_SAVES_ADDRESS);
        params.put("customer_id",prefs.getUID());
        // The country id is a fixed value here rather than one read from Prefs.
        params.put("country_id","221");

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    // Clearing first makes a repeat call replace the entries rather than append to
                    // them. If parsing throws partway through, the list keeps the entries read so
                    // far, but no adapter is attached.
                    list.clear();
                    JSONObject jObj = new JSONObject(json);
                    // result is read as a string and then parsed, so only a case-insensitive
                    // "true" counts as success. A missing key throws to the catch.
                    boolean res = Boolean.parseBoolean(jObj.getString("result"));
                    if (res) {

                        JSONArray addresses = jObj.getJSONArray("customerAddresses");
                        for (int i = 0; i < addresses.length(); i++) {
                            JSONObject obj = addresses.getJSONObject(i);
                            // address_book_id must be a decimal integer string. Anything else
                            // throws NumberFormatException and ends the loop.
                            int addressBookId = Integer.parseInt(obj.getString("address_book_id"));
                            String name = obj.getString("recipient_name");
                            String locationName = obj.getString("location_type");
                            String relationShipName = obj.getString("relationship");
                            String addressline1 = obj.getString("address_line1");
                            String addressline2 = obj.getString("address_line2");
                            String cityName = obj.getString("city");
                            String mobNo = obj.getString("mobile_number");
                            String countryName = obj.getString("country_name");
                            String postCode = obj.getString("postcode");
                            String telephone = obj.getString("telephone");
                            // Only the first address (i == 0) gets true for the last constructor
                            // flag; for example, three addresses get true, false, false.
                            list.add(new SavedAddresses(addressBookId,name,locationName,relationShipName,addressline1,addressline2,cityName,mobNo,countryName,postCode,telephone,(i==0)?true:false));
                        }

                        adapter = new SavedAddressesAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        // A GridLayoutManager with a span count of 1 lays the items out as a
                        // single column.
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));

                    }else{
                        CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(),SavedAddressesFragment.this);
                        dialog.setTitle(getResources().getString(R.string.dialog_title));
                        dialog.setMessage("No Saved Address Found");
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The feedback dialog calls this method. It navigates to a new DeliveryAddressesFragment, the
     * same destination as the toolbar back control, but sets no arguments.
     */
    @Override
    public void success() {
        ((MainActivity)getActivity()).backTO(getActivity(), new DeliveryAddressesFragment());
    }
}

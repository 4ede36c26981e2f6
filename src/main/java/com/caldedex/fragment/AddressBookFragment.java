/*
 * Shows the customer's or guest's saved addresses as a one-column list, with an empty-state text
 * when there are none. onCreateView sets up the shared toolbar through MainActivity and finds the
 * views. It then calls init(), which posts M_SAVES_ADDRESS with the id from Prefs.getUID. The
 * VResponse callback fills the list. That list field is reused across loads: it is cleared at the
 * start of each response, then wrapped in a new AddressBookAdapter.
 */
package com.caldedex.fragment;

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
import com.caldedex.adapters.AddressBookAdapter;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.models.SavedAddresses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer's saved addresses (M_SAVES_ADDRESS). A row opens UpdateAddressBookFragment.
 */
public class AddressBookFragment extends Fragment {

    RecyclerView recycler_view;
    TextView ab_tv_empty;
    /**
     * Filled only inside the network callback, and cleared there first, so a repeated load does
     * not append duplicates.
     */
    List<SavedAddresses> list = new ArrayList<>();

    public AddressBookFragment() {
    }

    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_book, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Address Book");
                // New WRAP_CONTENT params with CENTER gravity replace the title's own, placing it
                // in the middle of the toolbar.
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);
                // The back control calls MainActivity.backTO with the activity looked up at tap
                // time.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        recycler_view = view.findViewById(R.id.recycler_view);
        ab_tv_empty = view.findViewById(R.id.ab_tv_empty);
        // A GridLayoutManager with span 1 lays the rows out as a single column.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // init() runs only after both views are assigned, because its callback uses them.
        init();
        return view;
    }

    private void init() {
        Map<String, String> p = new HashMap<>();
        p.put("action", Network.M_SAVES_ADDRESS);
        // getUID sends the device id for a guest and the numeric id for a logged-in customer.
        p.put("customer_id", new Prefs(getActivity()).getUID());
        // The country is fixed at "221" for this request, whatever getCountryId holds.
        p.put("country_id", "221");

        new Network(getActivity()).execute(p, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    // Cleared before parsing, so a response whose result is not true leaves it
                    // empty and shows the empty-state text.
                    list.clear();
                    JSONObject jObj = new JSONObject(json);
                    // result is read as text and parsed, so only "true" in any case counts; a
                    // missing key throws into the catch, leaving the earlier adapter and
                    // empty-state text as they were.
                    if (Boolean.parseBoolean(jObj.getString("result"))) {
                        JSONArray addresses = jObj.getJSONArray("customerAddresses");
                        for (int i = 0; i < addresses.length(); i++) {
                            JSONObject obj = addresses.getJSONObject(i);
                            // Every field is required: getString throws on a missing key, and
                            // parseInt throws on a non-numeric address_book_id; either ends the
                            // loop and skips the adapter update below. The last argument is always
                            // false.
                            list.add(new SavedAddresses(Integer.parseInt(obj.getString("address_book_id")),
                                    obj.getString("recipient_name"), obj.getString("location_type"),
                                    obj.getString("relationship"), obj.getString("address_line1"),
                                    obj.getString("address_line2"), obj.getString("city"),
                                    obj.getString("mobile_number"), obj.getString("country_name"),
                                    obj.getString("postcode"), obj.getString("telephone"), false));
                        }
                    }
                    // A new adapter is set on each load rather than notifying the old one.
                    recycler_view.setAdapter(new AddressBookAdapter(getActivity(), list));
                    // The empty-state text shows only when no address was added, including when
                    // result was false.
                    ab_tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

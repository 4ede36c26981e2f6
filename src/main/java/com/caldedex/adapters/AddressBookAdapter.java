/*
 * Shows saved addresses as RecyclerView rows and turns a tapped row into an edit screen. Each
 * holder's bind fills three text views from one SavedAddresses and sets a click listener. The
 * listener copies the address fields into a JSON string, puts it in a Bundle for a new
 * UpdateAddressBookFragment, and asks the hosting MainActivity to show it. The adapter keeps the
 * caller's list object, so it draws whatever that list holds when RecyclerView asks.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.fragment.UpdateAddressBookFragment;
import com.caldedex.models.SavedAddresses;

import org.json.JSONObject;

import java.util.List;

/**
 * Address book rows. A tap opens UpdateAddressBookFragment with the address as the "BOOK_ID" JSON
 * it reads.
 */
public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.Holder> {
    /**
     * Must be a MainActivity, because the click handler casts it to reach changeFragment. Any
     * other Context throws ClassCastException inside the try, so the tap only prints a stack
     * trace.
     */
    private Context context;
    private List<SavedAddresses> list;

    public AddressBookAdapter(Context context, List<SavedAddresses> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address_book, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // bind runs on every rebind, including recycled holders, so all text and the listener are
        // set fresh each time.
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView rab_tv_name, rab_tv_address, rab_tv_mobile;

        public Holder(View view) {
            super(view);
            rab_tv_name = view.findViewById(R.id.rab_tv_name);
            rab_tv_address = view.findViewById(R.id.rab_tv_address);
            rab_tv_mobile = view.findViewById(R.id.rab_tv_mobile);
        }

        public void bind(final SavedAddresses address) {
            // A location type of Home is shown after the name as "(Home)". String concatenation
            // prints a null part as the text null.
            rab_tv_name.setText(address.getRecipientName() + " (" + address.getLocationType() + ")");
            rab_tv_address.setText(address.getAddressLine1() + ", " + address.getAddressLine2() + ", " + address.getCity());
            rab_tv_mobile.setText(address.getMobileNumber());
            // The listener is replaced on every bind, so a recycled row opens the address it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject book = new JSONObject();
                        // The id is stored as text, so whoever reads "BOOK_ID" gets a string for
                        // this key.
                        book.put("address_book_id", String.valueOf(address.getAddressBookId()));
                        book.put("gift_recipient", address.getRecipientName());
                        book.put("street", address.getAddressLine1());
                        book.put("suburb", address.getAddressLine2());
                        book.put("city", address.getCity());
                        book.put("location", address.getLocationType());
                        book.put("mobile", address.getMobileNumber());
                        Fragment fragment = new UpdateAddressBookFragment();
                        Bundle bundle = new Bundle();
                        // The JSON crosses as a string because a Bundle cannot hold a JSONObject.
                        // The keys written above must match those UpdateAddressBookFragment reads.
                        bundle.putString("BOOK_ID", book.toString());
                        fragment.setArguments(bundle);
                        ((MainActivity) context).changeFragment(300, "", fragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

/*
 * Shows each saved address as three text lines: the recipient with the relationship in
 * parentheses, the location type, both address lines and the city joined by commas, and the mobile
 * number. Tapping a row asks MainActivity to go back to a DeliveryAddressesFragment built from
 * that address. The context passed in must therefore be a MainActivity, or the cast in the click
 * handler fails.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.fragment.DeliveryAddressesFragment;
import com.caldedex.models.SavedAddresses;

import java.util.List;

/**
 * The customer's saved addresses. Tapping one goes back to the recipient form, filled with it.
 */
public class SavedAddressesAdapter extends RecyclerView.Adapter<SavedAddressesAdapter.ItemRowHolder> {

    private Context context;
    /**
     * May be null; getItemCount then reports zero rows, so no bind ever reads it.
     */
    private List<SavedAddresses> list;

    public SavedAddressesAdapter(Context context, List<SavedAddresses> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.saved_address_row, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {
        // Final so the click listener captures this row's address. If the list changes without a
        // rebind, a tap still uses the address bound here.
        final SavedAddresses address = list.get(i);

        // Plain string concatenation, so a null field shows as the text "null" rather than
        // failing. For example, recipient A and relationship B give "A (B)".
        holder.sar_tv_name.setText(address.getRecipientName() + " (" + address.getRelationship() + ")");
        holder.sar_tv_address.setText(address.getLocationType() + ", " + address.getAddressLine1() + ", "
                + address.getAddressLine2() + ", " + address.getCity());
        holder.sar_tv_mobile.setText(address.getMobileNumber());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).backTO(context, DeliveryAddressesFragment.newInstance(address));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows nothing instead of throwing.
        return (null != list ? list.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView sar_tv_name, sar_tv_address, sar_tv_mobile;

        public ItemRowHolder(View view) {
            super(view);
            sar_tv_name = view.findViewById(R.id.sar_tv_name);
            sar_tv_address = view.findViewById(R.id.sar_tv_address);
            sar_tv_mobile = view.findViewById(R.id.sar_tv_mobile);
        }
    }
}

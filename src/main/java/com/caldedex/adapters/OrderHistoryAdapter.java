/*
 * Shows a list of past orders, one row per OrderHistoryModal with its order id and two more text
 * fields. Clicking a row opens OrderHistoryDetailFragment with the order id and the status read
 * from the owning OrderListFragment at that moment. The fragment is passed to
 * MainActivity.changeFragment, so the context must be a MainActivity.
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
import com.caldedex.fragment.OrderHistoryDetailFragment;
import com.caldedex.fragment.OrderListFragment;
import com.caldedex.models.OrderHistoryModal;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.Holder> {

    private Context context;
    private List<OrderHistoryModal> list;
    /**
     * The owning list screen. It is read only on click, to get the order status that every row
     * shares.
     */
    OrderListFragment fragment;

    public OrderHistoryAdapter(Context context, List<OrderHistoryModal> list, OrderListFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps the layout params from
        // its XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_order_list_row, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so list must be set before the RecyclerView asks for a
        // count.
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView crr_orderno, crr_date, crr_rew;

        public Holder(View view) {
            super(view);

            crr_orderno = view.findViewById(R.id.crr_orderno);
            crr_date = view.findViewById(R.id.crr_date);
            crr_rew = view.findViewById(R.id.crr_rew);
        }

        public void bind(final OrderHistoryModal modal, int position) {
            crr_orderno.setText(modal.getOrderId());
            crr_date.setText(modal.getOrderName());
            crr_rew.setText(modal.getDeliveryDate());

            // Reset on each bind, so the listener's modal matches the order this recycled row now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new OrderHistoryDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("order_status", OrderHistoryAdapter.this.fragment.getOrderStatus());
                    bundle.putString("order_id", modal.getOrderId());
                    fragment.setArguments(bundle);
                    ((MainActivity) context).changeFragment(100, fragment);
                }
            });
        }
    }

}

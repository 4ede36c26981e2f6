/*
 * Shows each delivery slot's label, using the primary colour with white text when the slot is
 * selected and white with black text otherwise. Selection lives in the models: a tap clears every
 * flag, sets the tapped one and redraws all rows. getSelectedTime then returns that slot's value,
 * which can differ from its label.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.models.TimingModal;

import java.util.List;

/**
 * Delivery time slots, one selectable at a time. getSelectedTime() gives the chosen slot's value.
 */
public class TimingAdapter extends RecyclerView.Adapter<TimingAdapter.ItemRowHolder> {

    private Context context;
    /**
     * May be null; the count is then zero, but getSelectedTime iterates it directly.
     */
    private List<TimingModal> list;

    public TimingAdapter(Context context, List<TimingModal> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timing_row, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {
        final TimingModal modal = list.get(i);

        holder.tr_tv_time.setText(modal.getLabel());
        // Both background and text colour are set in each branch, so a reused row never keeps the
        // previous slot's colours.
        if (modal.isSelected()) {
            holder.tr_tv_time.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.tr_tv_time.setTextColor(Color.WHITE);
        } else {
            holder.tr_tv_time.setBackgroundColor(Color.WHITE);
            holder.tr_tv_time.setTextColor(Color.BLACK);
        }

        // The listener is on the text view, not the whole row, so only the label area reacts to
        // taps.
        holder.tr_tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting the tapped one keeps at most one slot
                // selected.
                for (TimingModal item : list) {
                    item.setSelected(false);
                }
                modal.setSelected(true);
                // A full refresh redraws the previously selected slot, wherever it is.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != list ? list.size() : 0);
    }

    /**
     * Returns the first selected slot's value, or an empty string when none is chosen, so callers
     * check for emptiness rather than null.
     */
    public String getSelectedTime() {
        for (TimingModal modal : list) {
            if (modal.isSelected()) {
                return modal.getValue();
            }
        }
        return "";
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView tr_tv_time;

        public ItemRowHolder(View view) {
            super(view);
            tr_tv_time = view.findViewById(R.id.tr_tv_time);
        }
    }
}

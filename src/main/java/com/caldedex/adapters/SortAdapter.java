/*
 * Shows the sort choices, each with a radio button reflecting the model's selected flag. Selection
 * lives in the models, not the views. A row tap rewrites every model's flag and redraws the whole
 * list, so exactly one choice stays checked. The owner reads the result back through getItem.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.models.SortModel;

import java.util.List;

/**
 * Sort choices of FragmentFilter. One choice: a tap selects that row and clears the others.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {

    private Context context;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_sort_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SortModel model = list.get(position);
        holder.name.setText(model.getName());
        // The radio state comes only from the model, so a reused row never keeps another row's
        // check.
        holder.radio.setChecked(model.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time because rows are reused. If it is NO_POSITION (-1), the loop
                // clears every choice.
                int pos = holder.getAdapterPosition();
                for (int i = 0; i < list.size(); i++) {
                    // Sets each flag to whether its index is the tapped one. With rows 0 to 2 and
                    // a tap on 1, the flags become false, true, false.
                    list.get(i).setSelected(i == pos);
                }
                // A full refresh is needed because the previously checked row can be anywhere in
                // the list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView name;
        RadioButton radio;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sort_row_name);
            radio = itemView.findViewById(R.id.sort_row_radio);
        }
    }
}

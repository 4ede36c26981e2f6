/*
 * Lists filters as rows showing a title and the names currently chosen for it. The names line is
 * hidden when nothing is chosen. A tap passes the row's FilterModel to
 * GeneralCommunicator.communicate and leaves the response to the owner.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.interfaces.GeneralCommunicator;
import com.caldedex.models.FilterModel;

import java.util.List;

/**
 * Filter rows of FragmentFilter: the filter's title and the names chosen for it. A tap hands the
 * row's FilterModel to the communicator as objects[0].
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    private Context context;
    private List<FilterModel> list;
    private GeneralCommunicator communicator;

    public FilterAdapter(Context context, List<FilterModel> list, GeneralCommunicator communicator) {
        this.context = context;
        this.list = list;
        this.communicator = communicator;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_filter_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FilterModel model = list.get(position);
        holder.title.setText(model.getTitle());
        holder.names.setText(model.getSelectedNames());
        // GONE removes the empty line's space. getSelectedNames must not return null, or isEmpty
        // throws.
        holder.names.setVisibility(model.getSelectedNames().isEmpty() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured model is the one bound to this row, and the listener is reset on
                // every bind.
                communicator.communicate(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list must exist before the count is asked for.
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView title, names;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.filter_row_title);
            names = itemView.findViewById(R.id.filter_row_names);
        }
    }
}

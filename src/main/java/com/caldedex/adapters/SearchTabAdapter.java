/*
 * Lists occasions by name. Tapping one clears every stored filter, stores that single occasion,
 * and opens FragmentProduct with arguments that make it run the filter request and return to
 * search on back. The flag given to the constructor is not used for display; it is only forwarded
 * so the product list knows which screen opened the search.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.FilterStorage;
import com.caldedex.fragment.FragmentProduct;
import com.caldedex.models.SearchTabModel;

import java.util.List;

/**
 * Occasion list of SearchFragment. A tap stores that occasion as the only filter in FilterStorage,
 * which FragmentProduct sends as occasion_Id, and opens the product list; its back returns to the
 * search screen opened with the same flag.
 */
public class SearchTabAdapter extends RecyclerView.Adapter<SearchTabAdapter.Holder> {

    private Context context;
    private List<SearchTabModel> list;
    /**
     * Passed on unchanged as "backtoHomeORSearch" on every tap.
     */
    private int flag;

    public SearchTabAdapter(Context context, List<SearchTabModel> list, int flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_tab_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener uses this row's occasion.
        final SearchTabModel model = list.get(position);
        holder.name.setText(model.getCname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterStorage storage = new FilterStorage(context);
                // Clearing first makes the tapped occasion the only filter, so choices from an
                // earlier filter session do not combine with it.
                storage.removeAll();
                // Stored as a one-item list with a leading comma. For example, cid 7 becomes ",7"
                // and the name X becomes ",X".
                storage.setOCCID("," + model.getCid());
                storage.setOCNAME("," + model.getCname());

                // A fresh fragment is built on every tap, so it reads its arguments and
                // FilterStorage anew.
                FragmentProduct fragment = new FragmentProduct();
                Bundle b = new Bundle();
                // The webservice key keeps the stored filters when the list opens.
                b.putInt(FragmentProduct.WEBSERVICE_KEY, FragmentProduct.CALL_FILTER_WEBSERVICE);
                // Without this key the product list would not know to send back to the search
                // screen.
                b.putInt(FragmentProduct.FLAG_KEY_BACK, FragmentProduct.FLAG_BACK_TO_SEARCH);
                b.putInt("backtoHomeORSearch", flag);
                fragment.setArguments(b);
                ((MainActivity) context).changeFragment(1100, "", fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.search_row_name);
        }
    }
}

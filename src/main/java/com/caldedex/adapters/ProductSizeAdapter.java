/*
 * Binds each size model to a row that shows its name and price, with the selected box background
 * when the model is marked selected. The adapter never changes the selection itself. A tap passes
 * kind 0, the item count, the tapped position and the adapter to the communicator, and the
 * communicator is expected to update the models and refresh the list. getSelectedSize scans the
 * same list the rows are built from, so it reflects whatever the communicator last set.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.interfaces.ProductSizeCommunicator;
import com.caldedex.models.ProductSizeModel;

import java.util.List;

/**
 * Size boxes of the product page. A tap reports (0, item count, position, this adapter) to the
 * communicator, which moves the selection.
 */
public class ProductSizeAdapter extends RecyclerView.Adapter<ProductSizeAdapter.Holder> {

    private Context context;
    /**
     * The caller's list is kept by reference. Changes the owner makes show up after a notify call,
     * and getItem and getSelectedSize read the list directly.
     */
    private List<ProductSizeModel> list;
    private ProductSizeCommunicator communicator;

    public ProductSizeAdapter(Context context, List<ProductSizeModel> list, ProductSizeCommunicator communicator) {
        this.context = context;
        this.list = list;
        this.communicator = communicator;
    }

    public ProductSizeModel getItem(int position) {
        return list.get(position);
    }

    /**
     * The selected size, or null when none is selected.
     */
    public ProductSizeModel getSelectedSize() {
        // Scans in list order and returns the first selected model, so if several are marked only
        // the earliest counts.
        for (ProductSizeModel model : list) {
            if (model.isSelected()) {
                return model;
            }
        }
        return null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_size_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ProductSizeModel model = list.get(position);
        holder.name.setText(model.getName());
        holder.price.setText(model.getPrice());
        holder.itemView.setBackgroundResource(model.isSelected() ? R.drawable.catalogue_box_selected : R.drawable.catalogue_box_normal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not captured at bind time, because rows are
                // reused and may have moved since binding. During a layout change it can be
                // RecyclerView.NO_POSITION (-1).
                communicator.actionPerformed(0, getItemCount(), holder.getAdapterPosition(), ProductSizeAdapter.this);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView name, price;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.size_row_name);
            price = itemView.findViewById(R.id.size_row_price);
        }
    }
}

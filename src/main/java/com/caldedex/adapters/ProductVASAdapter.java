/*
 * Binds each vase model to a row with its picture, name and price, and uses the selected box
 * background when the model is marked selected. It works like the size list, sharing the same
 * communicator type but reporting kind 1, so one communicator can tell which list was tapped and
 * move the selection in the right one. getSelectedVAS reads the same list the communicator
 * changes, so it returns whatever was last marked.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.interfaces.ProductSizeCommunicator;
import com.caldedex.models.VaseModel;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Vase boxes of the product page. A tap reports (1, item count, position, this adapter) to the
 * communicator, which moves the selection.
 */
public class ProductVASAdapter extends RecyclerView.Adapter<ProductVASAdapter.Holder> {

    private Context context;
    /**
     * The caller's list is kept by reference, so selection flags set by the communicator are what
     * the next bind and getSelectedVAS see.
     */
    private List<VaseModel> list;
    private ProductSizeCommunicator communicator;

    public ProductVASAdapter(Context context, List<VaseModel> list, ProductSizeCommunicator communicator) {
        this.context = context;
        this.list = list;
        this.communicator = communicator;
    }

    public VaseModel getItem(int position) {
        return list.get(position);
    }

    /**
     * The selected vase, or null when none is selected.
     */
    public VaseModel getSelectedVAS() {
        // Returns the first selected vase in list order. If none is marked, the caller gets null
        // and must handle it.
        for (VaseModel model : list) {
            if (model.isSelected()) {
                return model;
            }
        }
        return null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_vas_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        VaseModel model = list.get(position);
        // Glide loads into the reused image view, replacing the picture a recycled row showed
        // before. The load is tied to the adapter's context, not the parent's.
        Glide.with(context).load(model.getVaseImgUrl()).into(holder.image);
        holder.name.setText(model.getVaseName());
        holder.price.setText(model.getVasePrice());
        holder.itemView.setBackgroundResource(model.isSelected() ? R.drawable.catalogue_box_selected : R.drawable.catalogue_box_normal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kind 1 marks this as the vase list; the size list sends 0 to the same kind of
                // communicator. The position is read at tap time because rows may have moved.
                communicator.actionPerformed(1, getItemCount(), holder.getAdapterPosition(), ProductVASAdapter.this);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, price;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.vas_row_img);
            name = itemView.findViewById(R.id.vas_row_name);
            price = itemView.findViewById(R.id.vas_row_price);
        }
    }
}

/*
 * Lists the products of an order in read-only rows, taking all text straight from CheckOutModal
 * getters. The only formatting added is the "x " before the quantity. A tap parses the product id
 * from text to int and passes it, with the fixed tag "product", to the ProductListener.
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
import com.caldedex.interfaces.ProductListener;
import com.caldedex.models.CheckOutModal;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The products of the order summary: picture, name, price, quantity and subtotal. A tap hands the
 * product id to the ProductListener.
 */
public class CheckoutProductListAdapter extends RecyclerView.Adapter<CheckoutProductListAdapter.ItemRowHolder> {

    private Context context;
    private List<CheckOutModal> list;
    private ProductListener listener;

    public CheckoutProductListAdapter(Context context, List<CheckOutModal> list, ProductListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.checkout_product_row, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {
        final CheckOutModal modal = list.get(i);

        Glide.with(context).load(modal.getImageUrl()).into(holder.cpr_img);
        holder.cpr_tv_name.setText(modal.getName());
        holder.cpr_tv_price.setText(modal.getItemPrice());
        // A quantity of 3 is shown as "x 3".
        holder.cpr_tv_qty.setText("x " + modal.getQuantity());
        holder.cpr_tv_subtotal.setText(modal.getSubtotal());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The id arrives as text. A value that is not a whole number, such as "4a" or
                    // "4.5", makes parseInt throw; the exception is caught and printed, and
                    // nothing is sent. "42" sends 42.
                    listener.actionPerformed(Integer.parseInt(modal.getProductId()), "product");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (null != list ? list.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView cpr_img;
        TextView cpr_tv_name, cpr_tv_price, cpr_tv_qty, cpr_tv_subtotal;

        public ItemRowHolder(View view) {
            super(view);
            cpr_img = view.findViewById(R.id.cpr_img);
            cpr_tv_name = view.findViewById(R.id.cpr_tv_name);
            cpr_tv_price = view.findViewById(R.id.cpr_tv_price);
            cpr_tv_qty = view.findViewById(R.id.cpr_tv_qty);
            cpr_tv_subtotal = view.findViewById(R.id.cpr_tv_subtotal);
        }
    }
}

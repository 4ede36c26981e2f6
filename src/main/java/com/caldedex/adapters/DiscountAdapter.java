/*
 * Binds CartModal add-on items to grid cells showing the item price, the discounted price and the
 * quantity, all as the model gives them. The adapter never changes quantities itself. Plus and
 * minus pass the row's modal with "plus" or "minus" to the ProductSizeCommunicator, using the
 * two-argument actionPerformed rather than CartAdapter's action-code form. getItem lets the owner
 * read a row's model by position.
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
import com.caldedex.models.CartModal;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Add-on items in a grid: picture, name, price, discounted price and the quantity in the cart.
 * Plus and minus call actionPerformed(modal, "plus" | "minus") on the fragment.
 */
public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.ItemRowHolder> {

    private Context context;
    private List<CartModal> list;
    private ProductSizeCommunicator communicator;

    public DiscountAdapter(Context context, List<CartModal> list, ProductSizeCommunicator communicator) {
        this.context = context;
        this.list = list;
        this.communicator = communicator;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discount_row, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {
        final CartModal modal = list.get(i);

        // Glide cancels any earlier load into the same view, so recycled cells do not show another
        // item's picture.
        Glide.with(context).load(modal.getImageUrl()).into(holder.dr_img);
        holder.dr_tv_name.setText(modal.getName());
        holder.dr_tv_price.setText(modal.getItemPrice());
        holder.dr_tv_discounted.setText(modal.getDiscountedPrice());
        // Appending "" turns the numeric quantity into text rather than a resource id lookup.
        holder.dr_tv_qty.setText(modal.getQty() + "");

        holder.dr_tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured modal is the one bound to this cell. The receiver must compare
                // against these exact strings.
                communicator.actionPerformed(modal, "plus");
            }
        });
        holder.dr_tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communicator.actionPerformed(modal, "minus");
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells.
        return (null != list ? list.size() : 0);
    }

    /**
     * A position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public CartModal getItem(int position) {
        return list.get(position);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView dr_img;
        TextView dr_tv_name, dr_tv_price, dr_tv_discounted, dr_tv_qty, dr_tv_plus, dr_tv_minus;

        public ItemRowHolder(View view) {
            super(view);
            dr_img = view.findViewById(R.id.dr_img);
            dr_tv_name = view.findViewById(R.id.dr_tv_name);
            dr_tv_price = view.findViewById(R.id.dr_tv_price);
            dr_tv_discounted = view.findViewById(R.id.dr_tv_discounted);
            dr_tv_qty = view.findViewById(R.id.dr_tv_qty);
            dr_tv_plus = view.findViewById(R.id.dr_tv_plus);
            dr_tv_minus = view.findViewById(R.id.dr_tv_minus);
        }
    }
}

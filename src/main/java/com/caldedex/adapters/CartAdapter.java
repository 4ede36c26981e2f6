/*
 * Binds CartModal items to cart rows and forwards every user action to a ProductSizeCommunicator
 * instead of changing the data itself. Plus and minus send ACTION_QTY with the row's modal and a
 * CartFragment direction constant. Delete sends ACTION_DELETE with the row's current adapter
 * position. removeItem and removeAll let the owner change the shared list and redraw every row
 * afterwards.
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
import com.caldedex.fragment.CartFragment;
import com.caldedex.interfaces.ProductSizeCommunicator;
import com.caldedex.models.CartModal;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Cart rows: picture, name, price and quantity with plus and minus, and the delete control while
 * the cart is in edit mode. Every action goes back to the fragment through actionPerformed.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ItemRowHolder> {

    /**
     * Action codes passed as the first argument of actionPerformed, so the receiver can tell a
     * quantity change from a removal.
     */
    public static final int ACTION_QTY = 1;
    public static final int ACTION_DELETE = 2;

    private Context context;
    private List<CartModal> list;
    private ProductSizeCommunicator communicator;

    public CartAdapter(Context context, List<CartModal> list, ProductSizeCommunicator communicator) {
        this.context = context;
        this.list = list;
        this.communicator = communicator;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cart_row, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, int i) {
        final CartModal modal = list.get(i);

        // Glide loads the picture off the main thread and cancels any earlier load into the same
        // ImageView. A recycled row therefore does not end up with a stale picture.
        Glide.with(context).load(modal.getImageUrl()).into(holder.cr_img);
        holder.cr_tv_name.setText(modal.getName());
        holder.cr_tv_price.setText(modal.getItemPrice());
        // Appending "" turns the numeric quantity into text. A bare int passed to setText would be
        // looked up as a string resource id.
        holder.cr_tv_qty.setText(modal.getQty() + "");
        // Set on every bind because recycled holders keep their last visibility. GONE means the
        // control takes no room outside edit mode.
        holder.cr_tv_delete.setVisibility(modal.isRemoveVisible() ? View.VISIBLE : View.GONE);

        holder.cr_tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communicator.actionPerformed(ACTION_QTY, modal, CartFragment.QTY_PLUS);
            }
        });
        holder.cr_tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communicator.actionPerformed(ACTION_QTY, modal, CartFragment.QTY_MINUS);
            }
        });
        holder.cr_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured from i, so it stays
                // correct after earlier rows are removed. It can be RecyclerView.NO_POSITION (-1)
                // while the layout is being recomputed.
                communicator.actionPerformed(ACTION_DELETE, modal, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return (null != list ? list.size() : 0);
    }

    public CartModal getItem(int position) {
        return list.get(position);
    }

    /**
     * A position outside 0..size-1 throws IndexOutOfBoundsException. notifyDataSetChanged redraws
     * every row, so removals are not animated.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Clears the same list object given to the constructor, so the caller's list is emptied too.
     */
    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView cr_img;
        TextView cr_tv_name, cr_tv_price, cr_tv_qty, cr_tv_plus, cr_tv_minus, cr_tv_delete;

        public ItemRowHolder(View view) {
            super(view);
            cr_img = view.findViewById(R.id.cr_img);
            cr_tv_name = view.findViewById(R.id.cr_tv_name);
            cr_tv_price = view.findViewById(R.id.cr_tv_price);
            cr_tv_qty = view.findViewById(R.id.cr_tv_qty);
            cr_tv_plus = view.findViewById(R.id.cr_tv_plus);
            cr_tv_minus = view.findViewById(R.id.cr_tv_minus);
            cr_tv_delete = view.findViewById(R.id.cr_tv_delete);
        }
    }
}

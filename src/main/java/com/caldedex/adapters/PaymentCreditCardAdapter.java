/*
 * Lists saved credit cards and tracks the chosen one through each CreditCard's selected flag, not
 * through a field of the adapter. Rows show the card image, the masked number and the holder name,
 * plus a check mark on the selected card. A row click hides the fragment's new-card form, shows
 * its add-new section and then calls notifying, which makes the clicked card the only selected
 * one. getSelectedCard and deSelectItem later read and clear that choice, and every change to the
 * list or to the flags ends in notifyDataSetChanged so all rows redraw.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.fragment.PaymentCreditCardFragment;
import com.caldedex.interfaces.GeneralCommunicator;
import com.caldedex.models.CreditCard;
import com.bumptech.glide.Glide;

import java.util.List;

public class PaymentCreditCardAdapter extends RecyclerView.Adapter<PaymentCreditCardAdapter.ItemRowHolder> {

    private Context context;
    private List<CreditCard> list;
    private GeneralCommunicator communicator;
    private PaymentCreditCardFragment fragment;

    public PaymentCreditCardAdapter(Context context, List<CreditCard> list, PaymentCreditCardFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_credit_card_row, null);
        return new ItemRowHolder(v);
    }

    /**
     * Appends to the list given to the constructor, which the caller also holds, and then redraws
     * all rows.
     */
    public void addItem(CreditCard crditcard) {
        list.add(crditcard);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        itemRowHolder.bind(list.get(i), i);
    }

    /**
     * A linear scan that returns the first selected card, or null when none is selected. notifying
     * keeps at most one card selected.
     */
    public CreditCard getSelectedCard() {
        for (int i = 0; i < getItemCount(); i++) {
            CreditCard card = getItem(i);
            if (card.isSelected()) {
                return card;
            }
        }
        return null;
    }

    public void deSelectItem() {
        if (getSelectedCard() != null) {
            getSelectedCard().setSelected(false);
            notifyDataSetChanged();
        }
    }

    /**
     * position must be within the list, or List.remove throws IndexOutOfBoundsException. The full
     * redraw also rebinds the positions captured in the click listeners.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (null != list ? list.size() : 0);
    }

    public CreditCard getItem(int position) {
        return list.get(position);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        LinearLayout layout, layout_add;
        TextView card_number, ch_name, add_new;
        ImageView img, img_check;

        public ItemRowHolder(View view) {
            super(view);

            img_check = view.findViewById(R.id.img_check);
            img = view.findViewById(R.id.img);
            layout = view.findViewById(R.id.layout);
            card_number = view.findViewById(R.id.card_number);
            ch_name = view.findViewById(R.id.ch_name);
            add_new = view.findViewById(R.id.add_new);
        }

        public void bind(final CreditCard creditcard, int i) {

            Glide.with(context)
                    .load(creditcard.getImage())
                    .into(img);

            card_number.setText(creditcard.getXXXCardNumber());
            ch_name.setText(creditcard.getHolderName());

            // Each bind forces the card layout visible and the add-new text hidden, because a
            // recycled row keeps whatever visibility it had before.
            layout.setVisibility(View.VISIBLE);
            add_new.setVisibility(View.GONE);

            if (creditcard.isSelected()) {
                img_check.setVisibility(View.VISIBLE);
            } else {
                img_check.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (fragment != null)
                            fragment.add_new_card_content.setVisibility(View.GONE);
                        fragment.ll_add_new.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // i is the position from this bind. The full redraws after add and remove keep
                    // it current.
                    notifying(i);
                }
            });
        }
    }

    public void notifying(int i) {

        // Every card is cleared first, so the clicked card's flag is false when the branch below
        // checks it, and the branch sets it. Clicking the card that is already selected therefore
        // keeps it selected.
        for (int j = 0; j < getItemCount(); j++) {
            getItem(j).setSelected(false);
        }

        if (getItem(i).isSelected()) {
            getItem(i).setSelected(false);
        } else {
            getItem(i).setSelected(true);
        }

        notifyDataSetChanged();
    }
}

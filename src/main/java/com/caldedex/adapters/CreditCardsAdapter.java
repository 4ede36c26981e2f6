/*
 * Shows saved payment cards in rows and opens an edit screen for the tapped one. Each holder's
 * bind loads the card picture with Glide and fills the number from getXXXCardNumber, the holder
 * name and the expiry. It then sets a click listener that copies the card's fields into a JSON
 * string under the bundle key "data". That string goes to a new UpdateCreditCardFragment, which
 * the hosting MainActivity then shows.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.fragment.UpdateCreditCardFragment;
import com.caldedex.models.CreditCard;

import org.json.JSONObject;

import java.util.List;

/**
 * Saved card rows. A tap opens UpdateCreditCardFragment with the card as the "data" JSON it reads.
 */
public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.Holder> {
    /**
     * Must be a MainActivity, because the click handler casts it. Any other Context throws
     * ClassCastException, which is caught and printed, and no screen opens.
     */
    private Context context;
    private List<CreditCard> list;

    public CreditCardsAdapter(Context context, List<CreditCard> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_credit_card, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list must exist before RecyclerView asks for the count.
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView rcc_img;
        TextView rcc_tv_number, rcc_tv_name, rcc_tv_exp;

        public Holder(View view) {
            super(view);
            rcc_img = view.findViewById(R.id.rcc_img);
            rcc_tv_number = view.findViewById(R.id.rcc_tv_number);
            rcc_tv_name = view.findViewById(R.id.rcc_tv_name);
            rcc_tv_exp = view.findViewById(R.id.rcc_tv_exp);
        }

        public void bind(final CreditCard card) {
            // Glide cancels any earlier load into rcc_img, so a recycled row does not keep another
            // card's picture.
            Glide.with(context).load(card.getImage()).into(rcc_img);
            rcc_tv_number.setText(card.getXXXCardNumber());
            rcc_tv_name.setText(card.getHolderName());
            rcc_tv_exp.setText(card.getExpiryDate());
            // The listener is replaced on every bind, so a recycled row opens the card it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("cardNumber", card.getCardNumber());
                        data.put("holderName", card.getHolderName());
                        data.put("userId", card.getUserId());
                        data.put("image", card.getImage());
                        data.put("expDate", card.getExpiryDate());
                        // toString() makes the stored value text whatever getXXXCardNumber
                        // returns. If that value is null, the resulting NullPointerException is
                        // caught and printed, and no screen opens.
                        data.put("cardNumberXXX", card.getXXXCardNumber().toString());
                        Fragment fragment = new UpdateCreditCardFragment();
                        Bundle bundle = new Bundle();
                        // The keys written above must match those UpdateCreditCardFragment reads
                        // from this "data" string.
                        bundle.putString("data", data.toString());
                        fragment.setArguments(bundle);
                        ((MainActivity) context).changeFragment(300, "", fragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

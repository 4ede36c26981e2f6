/*
 * Binds a list of ProductModel items to small product cards, each showing a name, a price and an
 * image that Glide loads while a progress bar is shown. The holder does all the per-row work in
 * bind, which the adapter calls with the item at that position. Clicking a card opens a
 * ProductDetailFragment with the product's id, its name and a HomeFlag set to true. This goes
 * through the MainActivity that must be the stored context.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.fragment.ProductDetailFragment;
import com.caldedex.models.ProductModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class HomeProductListAdapter extends RecyclerView.Adapter<HomeProductListAdapter.SingleItemRowHolder> {

    private Context mContext;
    private ArrayList<ProductModel> itemsList;

    public HomeProductListAdapter(Context context, ArrayList<ProductModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout_width and layout_height of the root in XML are
        // not applied. Each holder is built once and reused for many positions.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_home_single_list_view, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder singleItemRowHolder, int i) {

        singleItemRowHolder.bind(itemsList.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        TextView name, price;
        ImageView img;
        ProgressBar progress;

        public SingleItemRowHolder(View view) {
            super(view);

            img = (ImageView) view.findViewById(R.id.chslv_image);
            name = (TextView) view.findViewById(R.id.chslv_name);
            price = (TextView) view.findViewById(R.id.chslv_price);
            progress = view.findViewById(R.id.progress);
        }

        public void bind(ProductModel modal) {

            this.name.setText(modal.getName());
            this.price.setText(modal.getPrice());

            Glide.with(HomeProductListAdapter.this.mContext)
                    .load(modal.getImage())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            SingleItemRowHolder.this.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            SingleItemRowHolder.this.progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(img);

            // The listener is replaced on each bind, so it captures the product now shown in this
            // recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Fragment detailFragment = new ProductDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", modal.getId());
                    bundle.putString("name", modal.getName());
                    bundle.putBoolean("HomeFlag", true);
                    detailFragment.setArguments(bundle);
                    ((MainActivity) HomeProductListAdapter.this.mContext).changeFragment(1100, "", detailFragment);
                }
            });
        }
    }
}

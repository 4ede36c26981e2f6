/*
 * Binds ProductPageModel items to product cards with an image, a title and a price, built by
 * MasonryView holders. The adapter hands each item and the shared ProductListener to bind. A card
 * click reports the product's id and name to that listener instead of navigating itself. Images
 * load through Glide, whose listener sets the progress bar's visibility when the load ends.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.interfaces.ProductListener;
import com.caldedex.models.ProductPageModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MasonryView> {

    private Context context;
    private List<ProductPageModel> list;
    private ProductListener listener;

    public ProductListAdapter(Context context, List<ProductPageModel> list, ProductListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent without attaching, so the card keeps its XML layout params.
        View photoView = layoutInflater.inflate(R.layout.custom_product_list, parent, false);

        return new MasonryView(photoView);
    }

    @Override
    public void onBindViewHolder(MasonryView holder, int position) {

        ProductPageModel modal = list.get(position);

        holder.bind(modal, listener);
    }

    class MasonryView extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView txtTitle, txtPrice;
        ProgressBar progress;

        public MasonryView(View itemView) {
            super(itemView);

            imgProduct = itemView.findViewById(R.id.imgProduct);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            progress = itemView.findViewById(R.id.progress);
        }

        public void bind(final ProductPageModel modal, final ProductListener listener) {

            Glide.with(ProductListAdapter.this.context).load(modal.getP_imgurl())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            MasonryView.this.progress.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            MasonryView.this.progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imgProduct);

            txtTitle.setText(modal.getP_name());
            txtPrice.setText(modal.getP_price());

            // A new listener on each bind captures the item now in this recycled card, so clicks
            // report the right id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.actionPerformed(modal.getP_id(), modal.getP_name());
                }
            });
        }
    }

    /**
     * Divides pixels by the display density; for example, 300px at density 2.0 gives 150.0dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getItemCount() {
        // list must not be null; there is no empty fallback here.
        return list.size();
    }

}

/*
 * Feeds a product grid that mixes banner rows with product cells, choosing the view type from the
 * model's id, where -1 means banner. Under a StaggeredGridLayoutManager, banners are stretched
 * across every column. Product cells show a picture, title, price and a spinner that Glide's
 * listener hides once the picture loads or fails. addProductAll appends further pages to the same
 * list and notifies only the new range, so rows already shown are not rebound.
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.caldedex.R;
import com.caldedex.interfaces.ProductListener;
import com.caldedex.models.ProductPageModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * Product grid of FragmentProduct. The model with id -1 is the banner row, which spans every
 * column; the other rows are products, and a tap hands the product's id and name to the listener.
 */
public class ProductPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_PRODUCT = 1;

    /**
     * This is the caller's list object, and addProductAll grows it in place.
     */
    private Context context;
    private List<ProductPageModel> list;
    private ProductListener listener;

    public ProductPageAdapter(Context context, List<ProductPageModel> list, ProductListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Appends the next page of products to the list shown.
     */
    public void addProductAll(List<ProductPageModel> models) {
        // start is read before addAll, so the notified range begins at the first new row. With 20
        // rows and a page of 10, positions 20 to 29 are inserted. An empty page notifies a range
        // of zero.
        int start = list.size();
        list.addAll(models);
        notifyItemRangeInserted(start, models.size());
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the only banner marker, so any other id, including 0, is drawn as a product.
        return list.get(position).getP_id() == -1 ? TYPE_BANNER : TYPE_PRODUCT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            return new BannerView(inflater.inflate(R.layout.custom_product_page_banner, parent, false));
        }
        return new ProductView(inflater.inflate(R.layout.custom_product_page_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductPageModel model = list.get(position);
        // Branching on the holder class keeps binding consistent with the holder actually created
        // for this view type.
        if (holder instanceof BannerView) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Only a StaggeredGridLayoutManager uses these params. Under any other layout manager
            // this step is skipped, and spanning is left to that manager.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            // Banners load without a spinner or click listener.
            Glide.with(context).load(model.getP_imgurl()).into(((BannerView) holder).imgBanner);
        } else {
            ((ProductView) holder).bind(model);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class BannerView extends RecyclerView.ViewHolder {
        ImageView imgBanner;

        BannerView(View itemView) {
            super(itemView);
            imgBanner = itemView.findViewById(R.id.imgBanner);
        }
    }

    class ProductView extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView txtTitle, txtPrice;
        ProgressBar progress;

        ProductView(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            progress = itemView.findViewById(R.id.progress);
        }

        void bind(final ProductPageModel model) {
            // The spinner is shown again on every bind, because a recycled cell may have hidden it
            // for an earlier picture.
            progress.setVisibility(View.VISIBLE);
            Glide.with(context).load(model.getP_imgurl())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String url, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imgProduct);
            txtTitle.setText(model.getP_name());
            txtPrice.setText(model.getP_price());
            // The listener is replaced on every bind, and the model it captures is the one this
            // cell now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Banner rows never reach this, because only ProductView sets this listener.
                    listener.actionPerformed(model.getP_id(), model.getP_name());
                }
            });
        }
    }
}

/*
 * Shows product images with left and right margins, computed from the screen width, on the first
 * and last items. Each bind builds fresh layout params, so a recycled view that was first or last
 * does not keep its margin when it moves to a middle slot. Images load through Glide with a
 * placeholder drawable.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.models.ProductPageModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.Holder> {

    List<ProductPageModel> list;
    Context context;

    public ProductGridAdapter(Context context, List<ProductPageModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_product_grid_layout, null, false);
        return new Holder(v);
    }

    public ProductPageModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {

        ProductPageModel model = list.get(i);

        Log.d("__DATA__", model.toString());

        // A one-item list takes only this branch, so its single item gets just the left margin.
        if (i == 0) {     //first item
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getMargins(), 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        } else if (i == getItemCount() - 1) {  //last item
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, getMargins(), 0);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        }
        // With a null URL no load starts, so the recycled view is cleared to the placeholder
        // instead of keeping the image of the product it last showed.
        if (model.getP_imgurl() != null) {
            Glide.with(context).load(model.getP_imgurl()).placeholder(R.drawable.dummypic).into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.dummypic);
        }
    }

    /**
     * Returns the screen width minus half of 100dp in pixels. For example, at density 2.0 100dp is
     * 200px and half of it is 100, so on a screen 1080px wide the margin is 980px.
     */
    private int getMargins() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Log.d("__DATA__", "PX : " + dipToPixels(context, 100));
        // The cast applies to the float before the division, so halving is integer division and
        // drops an odd pixel. For example, 262.5px becomes 262 and then 131.
        int margin = (int) dipToPixels(context, 100) / 2;
        margin = displayMetrics.widthPixels - margin;
        return margin;
    }

    @Override
    public int getItemCount() {
        // list must not be null; there is no empty fallback here.
        return list.size();
    }

    /**
     * Converts dp to pixels using the display density; for example, 100dp at density 3.0 gives
     * 300.0.
     */
    public static float dipToPixels(Context context, float dipValue) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView image;

        public Holder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imageCover);
        }
    }
}

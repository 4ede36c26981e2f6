/*
 * Shows home-screen category tiles, where each model holds one or two categories side by side.
 * bind loads each picture with a placeholder and gives it a click listener that calls openCategory
 * with that slot's category id. openCategory builds a FragmentProduct whose arguments carry the id
 * and the back-to-home flag, then asks MainActivity to show it. When a model has no second
 * category, the second slot is hidden but keeps its space.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.fragment.FragmentProduct;
import com.caldedex.models.HomeCategoriesModel;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Horizontal category strip of the home screen. Each item shows one or two category pictures;
 * tapping one opens that category's product list.
 */
public class HomeCategoriesAdapter extends RecyclerView.Adapter<HomeCategoriesAdapter.Holder> {

    /**
     * Must be a MainActivity, because openCategory casts it to reach changeFragment.
     */
    private Context mContext;
    private List<HomeCategoriesModel> list;

    public HomeCategoriesAdapter(Context context, List<HomeCategoriesModel> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_category, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return (null != list ? list.size() : 0);
    }

    /**
     * The "id" key and the FLAG_KEY_BACK entry must match what FragmentProduct reads from its
     * arguments.
     */
    private void openCategory(int id) {
        FragmentProduct productPage = new FragmentProduct();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt(FragmentProduct.FLAG_KEY_BACK, FragmentProduct.FLAG_BACK_TO_HOME);
        productPage.setArguments(bundle);
        ((MainActivity) mContext).changeFragment(2000, "", productPage);
    }

    public class Holder extends RecyclerView.ViewHolder {

        ImageView chc_img_first, chc_img_second;

        public Holder(View view) {
            super(view);

            chc_img_first = view.findViewById(R.id.chc_img_first);
            chc_img_second = view.findViewById(R.id.chc_img_second);
        }

        public void bind(final HomeCategoriesModel modal) {
            // The placeholder shows while the picture loads, so a recycled tile never shows the
            // previous category's picture in the meantime.
            Glide.with(mContext).load(modal.getCatImg1()).placeholder(R.drawable.dummypic).into(chc_img_first);
            chc_img_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategory(modal.getCatId1());
                }
            });

            // Both branches set visibility and the listener because holders are reused. Without
            // the else, a single-category tile could show and open the previous model's second
            // category.
            if (modal.hasSecond()) {
                chc_img_second.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(modal.getCatImg2()).placeholder(R.drawable.dummypic).into(chc_img_second);
                chc_img_second.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCategory(modal.getCatId2());
                    }
                });
            } else {
                // INVISIBLE, unlike GONE, keeps the slot's space in the layout.
                chc_img_second.setVisibility(View.INVISIBLE);
                // Drops the earlier listener and the model it captured.
                chc_img_second.setOnClickListener(null);
            }
        }
    }
}

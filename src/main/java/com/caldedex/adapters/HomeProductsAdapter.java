/*
 * Builds the home screen's vertical list of sections, where each row is a heading plus its own
 * horizontal RecyclerView of products. For each bound row it creates a fresh
 * HomeProductListAdapter over that section's product list and attaches it with a horizontal
 * LinearLayoutManager. The more icon on a row opens FragmentProduct for the section's id with the
 * back-to-home flag, through the MainActivity held as context.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.fragment.FragmentProduct;
import com.caldedex.models.HomeProductModel;
import com.caldedex.models.ProductModel;

import java.util.ArrayList;

public class HomeProductsAdapter extends RecyclerView.Adapter<HomeProductsAdapter.ItemRowHolder> {

    private ArrayList<HomeProductModel> dataList;
    private Context mContext;

    public HomeProductsAdapter(Context context, ArrayList<HomeProductModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_home_single_list, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        final String sectionName = dataList.get(i).getTitle();

        // The cast needs getProductList to return an actual ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<ProductModel> singleSectionItems = (ArrayList<ProductModel>) dataList.get(i).getProductList();

        itemRowHolder.txtHeadingTitle.setText(sectionName);

        // A new inner adapter and a new layout manager are made on every bind, so a recycled row
        // drops the previous section's items and starts again at the first product.
        HomeProductListAdapter itemListDataAdapter = new HomeProductListAdapter(mContext, singleSectionItems);

        itemRowHolder.recycler_view_list.setHasFixedSize(true);
        itemRowHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
        // With nested scrolling off, the inner horizontal list does not pass its scroll events on
        // to a scrolling parent.
        itemRowHolder.recycler_view_list.setNestedScrollingEnabled(false);

        itemRowHolder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentProduct productDetail = new FragmentProduct();
                Bundle bundle = new Bundle();

                // i is the position at bind time, so it stays correct only as long as a rebind
                // follows any change to dataList.
                Log.d("__DATA__", "" + dataList.get(i).getId());
                bundle.putInt("id", dataList.get(i).getId());
                bundle.putInt(FragmentProduct.FLAG_KEY_BACK, FragmentProduct.FLAG_BACK_TO_HOME);
                productDetail.setArguments(bundle);
                ((MainActivity) HomeProductsAdapter.this.mContext).changeFragment(2000, "", productDetail);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return (null != dataList ? dataList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView txtHeadingTitle;
        RecyclerView recycler_view_list;
        ImageView imgMore;

        public ItemRowHolder(View view) {

            super(view);

            this.txtHeadingTitle = view.findViewById(R.id.txtHeadingTitle);
            this.recycler_view_list = view.findViewById(R.id.recycler_view_list);
            this.imgMore = view.findViewById(R.id.imgMore);

        }

    }
}

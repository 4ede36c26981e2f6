/*
 * Backs a two-level home menu list. Each group is a HomeExpandableListGroupModel shown with a
 * title, an icon and an arrow, and its children are looked up in the map by that same group
 * object. getGroupView and getChildView fetch their models through getGroup and getChild, which
 * both index titleList and then the map. A group whose child list is empty navigates when clicked
 * instead of expanding, and every child click navigates. Navigation casts the stored context to
 * MainActivity and hands it a new FragmentProduct that carries the item's id.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.fragment.FragmentProduct;
import com.caldedex.models.ExpandableChildModel;
import com.caldedex.models.HomeExpandableListGroupModel;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class HomeExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<HomeExpandableListGroupModel> titleList;
    /**
     * Keyed by the group objects in titleList, so each of them needs an entry here, even if it is
     * an empty list. A missing key makes the map return null, and getChildrenCount and getChild
     * then throw a NullPointerException.
     */
    private HashMap<HomeExpandableListGroupModel, List<ExpandableChildModel>> childList;

    /**
     * The context must be a MainActivity, because the click handlers cast it to one.
     */
    public HomeExpandableListAdapter(Context context, List<HomeExpandableListGroupModel> titleList, HashMap<HomeExpandableListGroupModel, List<ExpandableChildModel>> childList) {
        this.context = context;
        this.titleList = titleList;
        this.childList = childList;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions (see getGroupId and getChildId), so they do not follow items
        // when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return titleList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(titleList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titleList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(titleList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child's position is used, so the first child of every group has id 0 and ids
        // are unique only within one group.
        return childPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        final HomeExpandableListGroupModel groupModel = (HomeExpandableListGroupModel) getGroup(groupPosition);

        // Reuses the recycled row when the list passes one, and inflates the group layout only on
        // first use.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_home_expandable_group_list, null);
        }

        TextView tvTitle = view.findViewById(R.id.chegl_tv);
        ImageView imgIcon = view.findViewById(R.id.chegl_img);
        ImageView imgIndicator = view.findViewById(R.id.imgIndicator);
        // A recycled row may carry a childless group's listener, which would stop the expanding.
        view.setOnClickListener(null);
        view.setClickable(false);

        // A group without children opens its product page directly instead of expanding
        if (getChildrenCount(groupPosition) == 0) {

            // The side arrow marks the row as a link rather than a group that expands.
            imgIndicator.setImageResource(R.drawable.home_list_left_arrow);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentProduct productPage = new FragmentProduct();
                    Bundle bundle = new Bundle();
                    // Reads the group again by position at click time rather than using the
                    // groupModel captured above; the two are the same object unless titleList
                    // changes before the click.
                    bundle.putInt("id", ((HomeExpandableListGroupModel) getGroup(groupPosition)).getId());
                    productPage.setArguments(bundle);
                    ((MainActivity) HomeExpandableListAdapter.this.context).changeFragment(2000, "", productPage);
                }
            });
        } else if (isExpanded) {

            // The up and down arrows follow the expanded state that the list view passes on each
            // redraw.
            imgIndicator.setImageDrawable(getImage(R.drawable.arrow_selector_up));
        } else {
            imgIndicator.setImageDrawable(getImage(R.drawable.arrow_selector_down));
        }

        tvTitle.setText(groupModel.getName().toUpperCase());

        // The icon comes either from a drawable resource id or from a URL that Glide loads into
        // the same ImageView.
        if (groupModel.isDrawable()) {
            imgIcon.setImageResource(groupModel.getIcon());
        } else {
            Log.e("__DATA__", groupModel.getUrl());
            Glide.with(context).load(groupModel.getUrl()).into(imgIcon);
        }

        return view;
    }

    private Drawable getImage(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        // The list view asks only for children it counted through getChildrenCount, so this
        // group's child list has an item at childPosition.
        final ExpandableChildModel modal = (ExpandableChildModel) getChild(groupPosition, childPosition);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_home_expandable_child_list, null);
        }

        TextView tvTitle = view.findViewById(R.id.checl_tv);

        tvTitle.setText(modal.getName());

        // A new listener is set on every bind and replaces the one from the row's previous child,
        // so the captured modal always matches what the row shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentProduct productPage = new FragmentProduct();
                Bundle bundle = new Bundle();
                bundle.putInt("id", modal.getId());
                // Unlike a click on a childless group, a child click also passes FLAG_BACK_TO_HOME.
                bundle.putInt(FragmentProduct.FLAG_KEY_BACK, FragmentProduct.FLAG_BACK_TO_HOME);
                productPage.setArguments(bundle);
                ((MainActivity) HomeExpandableListAdapter.this.context).changeFragment(2000, "", productPage);
            }
        });

        return view;
    }
}

/*
 * Feeds an ExpandableListView with filter groups and their child options, each drawn as a name
 * beside a CheckBox set from the model's selected flag. Groups come from groupList by position,
 * and a group's children come from childList keyed by the group object itself. Every group in
 * groupList therefore needs an entry in the map, or child lookups fail. isSelectedAny tells the
 * owner whether any child of a group is ticked.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldedex.R;
import com.caldedex.models.FilterExpandableChildModel;
import com.caldedex.models.FilterExpandableListGroupModel;

import java.util.HashMap;
import java.util.List;

/**
 * Groups and children of FragmentFilterLevelTwo, each with a tick for its selected flag. Children
 * are looked up in childList by the group model itself.
 */
public class FilterLevelTwoAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FilterExpandableListGroupModel> groupList;
    /**
     * Lookups use the group model's equals and hashCode, so a key must match the object held at
     * that position in groupList.
     */
    private HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> childList;

    public FilterLevelTwoAdapter(Context context, List<FilterExpandableListGroupModel> groupList,
                                 HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    /**
     * True when at least one child of the group is selected.
     */
    public boolean isSelectedAny(int groupPosition) {
        // A group with no map entry makes get return null and the loop throw NullPointerException.
        // An empty child list returns false.
        for (FilterExpandableChildModel child : childList.get(groupList.get(groupPosition))) {
            if (child.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This throws NullPointerException the same way when the group has no map entry.
        return childList.get(groupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. hasStableIds returning false tells the list not to rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated only when none is recycled. Every field is set below, so a reused
        // view never shows another row's name or tick.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_filter_level_two_group, parent, false);
        }
        FilterExpandableListGroupModel model = groupList.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.fl2_group_name)).setText(model.getName());
        ((CheckBox) convertView.findViewById(R.id.fl2_group_check)).setChecked(model.isSelected());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_filter_level_two_child, parent, false);
        }
        // Goes through getChild, so the group-then-child lookup lives in one place.
        FilterExpandableChildModel model = (FilterExpandableChildModel) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.fl2_child_name)).setText(model.getName());
        ((CheckBox) convertView.findViewById(R.id.fl2_child_check)).setChecked(model.isSelected());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take clicks, so the owner's child click handling can run.
        return true;
    }
}

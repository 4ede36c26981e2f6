/*
 * Holds one selectable filter option: the key it stands for, its label, and a selected flag that
 * is the only field changed after construction.
 */
package com.caldedex.models;

/** A child of a second-level filter group; getBackId() is the category key it stands for. */
public class FilterExpandableChildModel {
    private String backId;
    private String name;
    private boolean selected;

    public FilterExpandableChildModel(String backId, String name, boolean selected) {
        this.backId = backId;
        this.name = name;
        this.selected = selected;
    }

    public String getBackId() {
        return backId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

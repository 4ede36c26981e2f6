/*
 * One filter group row with a selected flag. Which of the two keys is meaningful depends on the
 * constructor used.
 */
package com.caldedex.models;

/** A group of the second filter level: a price band (getPrice() its range key) or an id'd group. */
public class FilterExpandableListGroupModel {
    private String price = "";
    private int id = -1;
    private String name;
    private boolean selected;

    /**
     * Price constructor: id keeps its initial -1.
     */
    public FilterExpandableListGroupModel(String price, String name, boolean selected) {
        this.price = price;
        this.name = name;
        this.selected = selected;
    }

    /**
     * Id constructor: price keeps its initial value, and only name and selected are shared with
     * the other form.
     */
    public FilterExpandableListGroupModel(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getPrice() {
        return price;
    }

    public int getId() {
        return id;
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

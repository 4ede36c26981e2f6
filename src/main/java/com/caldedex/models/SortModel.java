/*
 * Holds one sort choice; the name and int value are fixed at construction, and setSelected changes
 * only the selected flag.
 */
package com.caldedex.models;

/** A sort choice: its label, whether it is chosen, and the sort value stored for it. */
public class SortModel {
    private String name;
    private boolean selected;
    private int value;

    public SortModel(String name, boolean selected, int value) {
        this.name = name;
        this.selected = selected;
        this.value = value;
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

    public int getValue() {
        return value;
    }
}

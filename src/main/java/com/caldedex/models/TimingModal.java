/*
 * Holds one delivery slot: the label and value are fixed when built, and only the selected flag
 * changes afterwards, through setSelected. The value is kept as a string, unchanged.
 */
package com.caldedex.models;

/** A delivery time slot: its label, the value sent for it, and whether it is chosen. */
public class TimingModal {
    private String label;
    private String value;
    private boolean selected;

    public TimingModal(String label, String value, boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

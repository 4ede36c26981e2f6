/*
 * Immutable title and a single pre-joined string of the chosen option names, shown together as one
 * row.
 */
package com.caldedex.models;

/** A row of the filter screen: the filter's title and the names chosen under it. */
public class FilterModel {
    private String title;
    private String selectedNames;

    public FilterModel(String title, String selectedNames) {
        this.title = title;
        this.selectedNames = selectedNames;
    }

    public String getTitle() {
        return title;
    }

    public String getSelectedNames() {
        return selectedNames;
    }
}

/*
 * Immutable pair of category id and display name for one row under a home list group.
 */
package com.caldedex.models;

/** A child row of the home category list. */
public class ExpandableChildModel {
    private int id;
    private String name;

    public ExpandableChildModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

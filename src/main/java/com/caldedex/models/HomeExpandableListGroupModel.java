/*
 * Holds a group's name, id and icon source. isDrawable tells readers whether getIcon or getUrl is
 * the one that was set.
 */
package com.caldedex.models;

/** A group of the home category list: its icon is a URL or a bundled drawable. */
public class HomeExpandableListGroupModel {
    private String name;
    private String url;
    private int icon;
    private int id = -1;
    private boolean drawable;

    /**
     * URL constructor: drawable stays false and icon stays 0.
     */
    public HomeExpandableListGroupModel(String name, String url, int id) {
        this.name = name;
        this.url = url;
        this.id = id;
    }

    /**
     * Both drawable constructors leave url null; this two-argument form also leaves id at -1.
     */
    public HomeExpandableListGroupModel(String name, int icon) {
        this.name = name;
        this.icon = icon;
        this.drawable = true;
    }

    public HomeExpandableListGroupModel(String name, int icon, int id) {
        this(name, icon);
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public boolean isDrawable() {
        return drawable;
    }
}

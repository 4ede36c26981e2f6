/*
 * Immutable drawer entry that pairs display data with a Fragment instance created when the entry
 * is built.
 */
package com.caldedex.models;

import androidx.fragment.app.Fragment;

/** One drawer menu entry: category id (-1 for fixed entries), label, icon and the screen it opens. */
public class NavigationMenuModel {
    private int id;
    private String name;
    private int icon;
    private Fragment fragment;

    public NavigationMenuModel(int id, String name, int icon, Fragment fragment) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.fragment = fragment;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Returns that same Fragment instance on every call, never a new one.
     */
    public Fragment getFragment() {
        return fragment;
    }
}

/*
 * One method that turns the drawer on or off by boolean.
 */
package com.caldedex.interfaces;

public interface DrawerLocker {
    void setDrawerEnabled(boolean enabled);
}

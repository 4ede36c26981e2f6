/*
 * Untyped varargs callback; receivers must know the order of the objects.
 */
package com.caldedex.interfaces;

public interface GeneralCommunicator {
    void communicate(Object... objects);
}

/*
 * Untyped varargs callback; sender and receiver must agree on the argument order.
 */
package com.caldedex.interfaces;

public interface ProductSizeCommunicator {
    void actionPerformed(Object... objects);
}

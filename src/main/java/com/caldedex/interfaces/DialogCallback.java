/*
 * One-method callback, success(), with no arguments and no result.
 */
package com.caldedex.interfaces;

public interface DialogCallback {
    void success();
}

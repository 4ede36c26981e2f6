/*
 * Callback that reports through one boolean whether an action completed.
 */
package com.caldedex.interfaces;

public interface DialogCommunicator {
    void onActionComplete(boolean isComplete);
}

/*
 * Callback that receives an int id together with a name string.
 */
package com.caldedex.interfaces;

public interface ProductListener {
    void actionPerformed(int id, String name);
}

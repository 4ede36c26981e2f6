/*
 * Callback that hands over a URL string together with an int id.
 */
package com.caldedex.interfaces;

public interface VideoListener {
    void changeURL(String url, int id);
}

/*
 * Two callbacks: one for name, email and profile, one for errors.
 */
package com.caldedex.interfaces;

public interface FacebookLoginListener {
    void facebookLoginAction(String name, String email, String profile);

    void facebookLoginError(String msg);
}

/*
 * Callback that receives the GoogleSignInAccount from a completed Google sign-in.
 */
package com.caldedex.interfaces;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GooglePlusLoginListener {
    void googleLoginAction(GoogleSignInAccount account);
}

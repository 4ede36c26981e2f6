/*
 * Wraps Google sign-in around a GoogleApiClient that requests the user's email and is auto-managed
 * by the given FragmentActivity, with this object receiving connection failures. signIn launches
 * the sign-in screen with request code RESULT_CODE, so the result comes back to the activity's
 * onActivityResult. SignInResult then reports a successful account to the listener. signOut and
 * revokeAccess act on the same client; signOut logs its status and revokeAccess drops it.
 */
package com.caldedex.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.caldedex.interfaces.GooglePlusLoginListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GooglePlusLogin implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code passed to startActivityForResult; match it in onActivityResult to recognise the
     * sign-in result.
     */
    public static final int RESULT_CODE = 200;
    private FragmentActivity fragmentActivity;
    private Context context;
    private GoogleApiClient client;
    private GoogleSignInOptions options;
    private GooglePlusLoginListener listener;

    /**
     * An activity can auto-manage only one client at a time. Building a second instance on the
     * same activity before destroye has run makes enableAutoManage throw IllegalStateException.
     */
    public GooglePlusLogin(Context ctx, FragmentActivity fa) {
        context = ctx;
        fragmentActivity = fa;
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        client = new GoogleApiClient.Builder(ctx)
                .enableAutoManage(fa, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();

    }

    public GooglePlusLogin(Context ctx, FragmentActivity fa, GooglePlusLoginListener listener) {
        this.listener = listener;
        context = ctx;
        fragmentActivity = fa;
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        client = new GoogleApiClient.Builder(ctx)
                .enableAutoManage(fa, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. Right after the intent
     * is launched, the client is released from the activity and disconnected.
     */
    public void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
        ((Activity) context).startActivityForResult(signInIntent, RESULT_CODE);
        destroye();
    }

    public void signOut() {
        try {
            Auth.GoogleSignInApi.signOut(client).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Log.d("__DATA__", status.toString());
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(client).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * Stops auto-management, so the activity no longer connects or disconnects the client, then
     * disconnects it; this frees the activity for another auto-managed client.
     */
    public void destroye() {
        client.stopAutoManage(fragmentActivity);
        client.disconnect();
    }

    /**
     * Only a successful result reaches the listener; a failure is only logged. The listener is set
     * only by the three-argument constructor; an instance built without one only logs the result.
     */
    public void SignInResult(GoogleSignInResult result) {
        Log.d("__DATA__", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("__DATA__", "display name: " + acct.getDisplayName());

            String personName = acct.getDisplayName();
            // A missing photo URL becomes an empty string instead of null.
            String personPhotoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "";
            String email = acct.getEmail();

            Log.e("__DATA__", "Name: " + personName + ", email: " + email
                    + ", Image: " + personPhotoUrl);
            if (listener != null)
                listener.googleLoginAction(acct);

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}

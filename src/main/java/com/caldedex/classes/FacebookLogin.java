/*
 * Wraps the Facebook SDK's login. The constructor initializes the SDK once and registers a result
 * handler on a new CallbackManager. login() starts the SDK's login screen, and the hosting
 * activity must forward onActivityResult to callbackManager for the result to arrive. On success,
 * a profile request fetches name, e-mail and picture and passes them to the listener; errors pass
 * a message instead. sendOrderData separately logs a placed order as a purchase event.
 */
package com.caldedex.classes;

import android.app.Activity;
import android.os.Bundle;

import com.caldedex.interfaces.FacebookLoginListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

/**
 * Facebook login through the SDK: on success it reads name, e-mail and picture and hands them to
 * the listener. Also logs placed orders as purchases with the SDK's event logger.
 */
public class FacebookLogin {

    /**
     * Public so the hosting activity can forward onActivityResult to it. Without that, no login
     * result ever reaches the callbacks.
     */
    public CallbackManager callbackManager;

    private Activity activity;
    private FacebookLoginListener listener;

    public FacebookLogin(Activity activity, FacebookLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Initializes the SDK only if it is not already initialized, so creating several instances
        // does not repeat setup.
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // LoginManager is a shared singleton, and this registers the handler on this instance's
        // own callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile means the request failed. The SDK's error message is used
                        // when there is one, otherwise a fixed message.
                        if (object == null) {
                            FacebookLogin.this.listener.facebookLoginError(response.getError() == null
                                    ? "Facebook login failed" : response.getError().getErrorMessage());
                            return;
                        }
                        // The picture URL sits under picture.data.url. A missing level yields ""
                        // instead of an exception, and optString already gives "" for a missing
                        // name or e-mail.
                        JSONObject picture = object.optJSONObject("picture");
                        JSONObject data = picture == null ? null : picture.optJSONObject("data");
                        FacebookLogin.this.listener.facebookLoginAction(object.optString("name"), object.optString("email"),
                                data == null ? "" : data.optString("url"));
                    }
                });
                Bundle parameters = new Bundle();
                // Without an explicit field list the profile request returns only basic fields.
                // picture.type(large) asks for the large picture.
                parameters.putString("fields", "name,email,picture.type(large)");
                request.setParameters(parameters);
                // Runs off the calling thread; the listener hears back in onCompleted.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                FacebookLogin.this.listener.facebookLoginError(error.getMessage());
            }
        });
    }

    /** Starts the login; the result comes back through callbackManager in onActivityResult. */
    public void login() {
        // The e-mail permission is what lets the profile request return an e-mail address.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /** Logs the placed order (the final-checkout answer as a Bundle) as a purchase. */
    public void sendOrderData(Bundle order) {
        try {
            // Everything but digits and dots is removed first. For example, "AED 1,250.50" becomes
            // "1250.50", and a missing total becomes "0". A total left empty or with two dots
            // makes BigDecimal throw, which the catch absorbs.
            BigDecimal amount = new BigDecimal(order.getString("total", "0").replaceAll("[^0-9.]", ""));
            // The currency defaults to AED. An unknown currency code makes Currency.getInstance
            // throw, which the catch absorbs. The whole order bundle goes along as the event's
            // parameters.
            AppEventsLogger.newLogger(activity).logPurchase(amount, Currency.getInstance(order.getString("currency", "AED")), order);
        } catch (Exception e) {
            // The order is placed already: a logging failure must not stop what follows it.
            e.printStackTrace();
        }
    }
}

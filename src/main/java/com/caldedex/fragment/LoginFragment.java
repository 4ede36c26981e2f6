/*
 * Shows the sign-in options and sends each one to its flow. onCreateView sets a centred Login
 * toolbar, picks the back target from the stored back history, and calls setChoices on its own
 * layout. setChoices is static and takes the activity as a parameter, so another screen's view can
 * be wired the same way. E-mail sign in and sign up open new fragments, while Google and Facebook
 * call the activity's login and fbLogin objects, which must exist when a choice is tapped.
 */
package com.caldedex.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;

/**
 * The login choices: e-mail sign in, sign up, Google and Facebook. MyAccountFragment shows the
 * same choices (layout_login_choices) when nobody is signed in and wires them with setChoices.
 */
public class LoginFragment extends Fragment {

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        final MainActivity activity = (MainActivity) getActivity();
        activity.changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Login");
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                toolbar_title.setLayoutParams(params);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checkout sent the customer here: back returns to the cart.
                        if (new Prefs(activity).getBackHistory().equals("back_to_cart")) {
                            activity.backTO(activity, new CartFragment());
                        } else {
                            // The history is read when back is tapped, not when the screen opens,
                            // so a value stored in between still counts. Any value other than
                            // back_to_cart takes the plain backTO.
                            activity.backTO(activity);
                        }
                    }
                });
            }
        });
        setChoices(view, activity);
        return view;
    }

    /**
     * Wires the four choices of layout_login_choices found inside view.
     */
    public static void setChoices(View view, final MainActivity activity) {
        // One listener serves all four views and tells them apart by id; any other id does
        // nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_tv_signin:
                        activity.changeFragment(1000, "", new SignInFragment());
                        break;
                    case R.id.login_tv_signup:
                        activity.changeFragment(1000, "", new SignUpFragment());
                        break;
                    case R.id.login_tv_google:
                        // Both social choices call fields of the activity rather than of this
                        // fragment, so they work the same whichever screen's view was passed in.
                        activity.login.signIn();
                        break;
                    case R.id.login_tv_facebook:
                        activity.fbLogin.login();
                        break;
                }
            }
        };
        // The view must contain all four ids. findViewById returns null for a missing one, and the
        // setOnClickListener call on it would then throw.
        view.findViewById(R.id.login_tv_signin).setOnClickListener(listener);
        view.findViewById(R.id.login_tv_signup).setOnClickListener(listener);
        view.findViewById(R.id.login_tv_google).setOnClickListener(listener);
        view.findViewById(R.id.login_tv_facebook).setOnClickListener(listener);
    }
}

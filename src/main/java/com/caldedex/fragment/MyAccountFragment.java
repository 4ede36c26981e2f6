/*
 * Shows one of two account panels based on the sign-in state kept in Prefs. onCreateView sets up
 * the host activity's toolbar, drawer and bottom tab, and hands the login panel to
 * LoginFragment.setChoices. It then wires the four account rows to onClick and calls showState.
 * showState alone decides which panel is visible, and sign-out calls it again so the screen
 * switches in place without navigating. The host must be MainActivity, since every activity call
 * goes through a cast.
 */
package com.caldedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldedex.R;
import com.caldedex.activity.MainActivity;
import com.caldedex.classes.Prefs;

/**
 * My Account. Signed out it offers the login choices; signed in it shows the customer's name and
 * e-mail and opens Order History, Address Book and Saved Cards, or signs out.
 */
public class MyAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Two alternative panels; after showState exactly one of them is VISIBLE and the other GONE.
     */
    View ma_ll_login, ma_ll_account;
    TextView ma_tv_name, ma_tv_email;

    public MyAccountFragment() {
    }

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        // The cast throws ClassCastException if this fragment is ever attached to an activity
        // other than MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.changeToolbar(R.layout.toolbar, true, null);
        activity.setDrawarListener();
        activity.changeTab(R.id.bottom_nav_ll_myaccount);
        // The drawer header follows a sign-in that ends here.
        activity.setLoginInfo();

        ma_ll_login = view.findViewById(R.id.ma_ll_login);
        ma_ll_account = view.findViewById(R.id.ma_ll_account);
        ma_tv_name = view.findViewById(R.id.ma_tv_name);
        ma_tv_email = view.findViewById(R.id.ma_tv_email);
        // The login choices are wired before showState runs, so they are ready whichever panel
        // ends up visible.
        LoginFragment.setChoices(ma_ll_login, activity);
        view.findViewById(R.id.ma_ll_order_history).setOnClickListener(this);
        view.findViewById(R.id.ma_ll_address_book).setOnClickListener(this);
        view.findViewById(R.id.ma_ll_saved_cards).setOnClickListener(this);
        view.findViewById(R.id.ma_ll_sign_out).setOnClickListener(this);
        showState();
        return view;
    }

    /**
     * Reads Prefs anew on each call rather than caching the state, so a second call after a logout
     * sees the new state.
     */
    private void showState() {
        Prefs prefs = new Prefs(getActivity());
        if (prefs.isLoggedIn()) {
            ma_tv_name.setText(prefs.getFullName());
            ma_tv_email.setText(prefs.getEmail());
            ma_ll_login.setVisibility(View.GONE);
            ma_ll_account.setVisibility(View.VISIBLE);
        } else {
            // A login started from here returns here, not to a cart left earlier.
            prefs.setBackHistory("");
            ma_ll_account.setVisibility(View.GONE);
            ma_ll_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
            case R.id.ma_ll_order_history:
                activity.changeFragment(300, "", new OrderHistory());
                break;
            case R.id.ma_ll_address_book:
                activity.changeFragment(300, "", new AddressBookFragment());
                break;
            case R.id.ma_ll_saved_cards:
                activity.changeFragment(300, "", new CreditCardsFragment());
                break;
            // Order matters: Prefs is cleared and the sign-in client signed out before
            // setLoginInfo and showState read the state, so the drawer header and this screen both
            // show the signed-out view.
            case R.id.ma_ll_sign_out:
                new Prefs(activity).logout();
                activity.login.signOut();
                activity.setLoginInfo();
                showState();
                break;
        }
    }
}

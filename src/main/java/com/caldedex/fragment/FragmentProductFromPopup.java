/*
 * Subclasses FragmentProduct without changing any behaviour, so only its type differs from the
 * parent; newInstance returns a new instance with no arguments.
 */
package com.caldedex.fragment;

/**
 * The product list opened from the product page's promo popup. MainActivity.changeFragment(Fragment)
 * adds it over the page instead of replacing the page.
 */
public class FragmentProductFromPopup extends FragmentProduct {

    public static FragmentProductFromPopup newInstance() {
        return new FragmentProductFromPopup();
    }
}

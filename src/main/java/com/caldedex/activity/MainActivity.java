/*
 * Runs the app's single-activity shell: a navigation drawer, a swappable toolbar, a bottom tab bar
 * with a cart badge, and one frame that holds every screen fragment. Screens change through the
 * changeFragment overloads, which set the shared static navItemIndex and CURRENT_TAG and then post
 * a fragment transaction to the main-thread Handler, so the swap runs after the caller returns.
 * The drawer is built from three fixed entries, then categories fetched from the web service, then
 * four trailing entries, and each item's menu id is its index in list_menu. The activity also
 * receives results from PayPal, Google sign-in, Facebook and the image picker. It sends the
 * checkout, cart-clearing and social-login requests, and their replies update Prefs and move the
 * user to the next screen.
 */
package com.caldedex.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caldedex.R;
import com.caldedex.classes.CustomDialog;
import com.caldedex.classes.CustomDialogCall;
import com.caldedex.classes.FacebookLogin;
import com.caldedex.classes.FilterStorage;
import com.caldedex.classes.GooglePlusLogin;
import com.caldedex.classes.ImagePicker;
import com.caldedex.classes.MarshMallowPermission;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.ToolbarActionListener;
import com.caldedex.classes.VResponse;
import com.caldedex.fragment.AddressBookFragment;
import com.caldedex.fragment.AlgoleaSearchFragment;
import com.caldedex.fragment.CartFragment;
import com.caldedex.fragment.CurrencyFragment;
import com.caldedex.fragment.FAQFragment;
import com.caldedex.fragment.FragmentProduct;
import com.caldedex.fragment.FragmentProductFromPopup;
import com.caldedex.fragment.HomeFragment;
import com.caldedex.fragment.LoginFragment;
import com.caldedex.fragment.MoreDetailsFragment;
import com.caldedex.fragment.MyAccountFragment;
import com.caldedex.fragment.OrderProcessedFragment;
import com.caldedex.fragment.PaymentMethodFragment;
import com.caldedex.fragment.ProductDetailFragment;
import com.caldedex.fragment.ReviewsFragment;
import com.caldedex.fragment.SearchFragment;
import com.caldedex.interfaces.DialogCallback;
import com.caldedex.interfaces.DrawerLocker;
import com.caldedex.interfaces.FacebookLoginListener;
import com.caldedex.interfaces.GooglePlusLoginListener;
import com.caldedex.models.NavigationMenuModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer-lock, Google and Facebook login and dialog callbacks itself, so helper
 * objects created with this as their listener report straight back into the methods below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, DrawerLocker, GooglePlusLoginListener, FacebookLoginListener, DialogCallback {
    /**
     * Shared index of the current screen. Values from 0 to list_menu.size()-1 are drawer entries
     * and equal the drawer item id. The bottom tabs and a few flows use 100, 200, 300 and 400
     * instead. Any value other than 0 makes Back return to the home entry.
     */
    public static int navItemIndex;
    ImageView bottom_nav_img_home, bottom_nav_img_cart, bottom_nav_img_search, bottom_nav_img_myaccount, bottom_nav_img_more;
    TextView bottom_nav_tv_home, bottom_nav_tv_cart, bottom_nav_tv_search, bottom_nav_tv_myaccount, bottom_nav_tv_more;
    /**
     * Tag for the next posted transaction. It is static and read inside the posted runnables only
     * when they run, so a second changeFragment call made before the first one runs also changes
     * the tag the first transaction uses.
     */
    public static String CURRENT_TAG;
    private Handler mHandler;
    public GooglePlusLogin login;
    public FacebookLogin fbLogin;
    CoordinatorLayout includeLayout;
    public Toolbar toolbar, toolbar1;
    public LinearLayout tab_bar_layout;
    public DrawerLayout drawer;
    /**
     * While this is true, Back from any screen whose navItemIndex is not 0 goes to the home entry
     * instead of leaving the activity.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;
    LinearLayout bottom_nav_ll_home, bottom_nav_ll_more, bottom_nav_ll_search, bottom_nav_ll_myaccount;
    LinearLayout bottom_nav_ll_cart_badge, bottom_view;
    TextView bottom_nav_tv_cart_items;
    ActionBarDrawerToggle actionBarDrawerToggle;
    private NavigationView navigationView;
    private View navHeader;
    /**
     * Drawer entries in menu-id order. list_menu.get(id) must return the fragment for drawer item
     * id, so entries are appended here in the same order their items are added to drawerMenu. The
     * fragment instances are stored once and reused every time their entry is picked.
     */
    List<NavigationMenuModel> list_menu = new ArrayList<>();
    FrameLayout frame, bottom_nav_ll_cart;
    ImagePicker imagePicker;
    Menu drawerMenu;
    CircleImageView dh_img_profile;
    LinearLayout dh_login_content, dh_non_login_content;
    TextView dh_tv_email, dh_tv_name;
    Prefs prefs;

    /**
     * Path of the bundled loading GIF, written as an android_asset file URL so it can be passed
     * wherever a URL string is loaded.
     */
    public static final String LOADER_IMAGE = "file:///android_asset/loading.gif";

    LinearLayout flipperContent;

    /**
     * Runtime-permission helper shared by the profile-photo dialog; success() and the call flow
     * create their own instance.
     */
    MarshMallowPermission permission;


    /**
     * Returns false for null or empty text; otherwise the whole text must match the platform email
     * pattern. The popup's subscribe button uses it before sending anything.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Lower-cases the text, then upper-cases the first letter of each word split on single spaces.
     * Runs of spaces produce empty pieces, which are skipped. Each word is prefixed with a space,
     * so "red  ROSES" becomes " Red Roses", and callers trim the result. A null argument throws.
     */
    public String toCapitalize(String str) {
        String lowStr = str.toLowerCase();
        String strArray[] = lowStr.split(" ");
        String newStr = "";
        for (String s : strArray) {
            if (s.isEmpty()) continue;
            String charCap = s.substring(0, 1).toUpperCase();
            String remStr = s.substring(1);
            newStr += (" " + charCap + remStr);
        }
        return newStr;
    }

    /**
     * Builds the shell in a fixed order. View lookups come first because later steps attach
     * listeners to those views. Then come the helpers, the drawer header and menu, the fetched
     * categories, the selection listener, the first screen and the toolbar. The toolbar call
     * matters here because it creates the drawer toggle that setDrawerEnabled depends on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById();
        permission = new MarshMallowPermission(MainActivity.this);
        prefs = new Prefs(getApplicationContext());
        login = new GooglePlusLogin(this, this);
        fbLogin = new FacebookLogin(this, this);
        mHandler = new Handler();
        imagePicker = new ImagePicker(this);
        drawer = findViewById(R.id.drawer_layout);
        flipperContent = findViewById(R.id.layout_flipper);
        navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps each item icon's own colours, including the bitmaps downloaded
        // later for the category items.
        navigationView.setItemIconTintList(null);
        // hide the scrollbar of the navigation menu
        NavigationMenuView navMenu = (NavigationMenuView) navigationView.getChildAt(0);
        navMenu.setVerticalScrollBarEnabled(false);
        // Header view 0 holds both the logged-in and the logged-out panels that setLoginInfo
        // switches between.
        navHeader = navigationView.getHeaderView(0);
        navHeader.findViewById(R.id.navigation_img_backarrow).setOnClickListener(this);
        navHeader.findViewById(R.id.header_btn_signup).setOnClickListener(this);
        dh_login_content = navHeader.findViewById(R.id.dh_login_content);
        dh_non_login_content = navHeader.findViewById(R.id.dh_non_login_content);
        dh_tv_email = navHeader.findViewById(R.id.dh_tv_email);
        dh_tv_name = navHeader.findViewById(R.id.dh_tv_name);
        dh_img_profile = navHeader.findViewById(R.id.dh_img_profile);
        setLoginInfo();
        drawerMenu = navigationView.getMenu();
        // The three fixed entries take indices 0, 1 and 2. The web-service categories start at 3,
        // and the four trailing entries follow the last category.
        list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Home).toUpperCase(), R.drawable.home, new HomeFragment()));
        list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Currency).toUpperCase(), R.drawable.currency, new CurrencyFragment()));
        list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_MyAccount).toUpperCase(), R.drawable.myacc, new MyAccountFragment()));

        int i = 0;
        for (NavigationMenuModel temp : list_menu) {
            // Item id i equals the entry's list_menu index, which is how the selection listener
            // finds the fragment. Every item uses order 0, so items stay in insertion order and
            // selectNavMenu can look them up by position.
            drawerMenu.add(0, i, 0, temp.getName())
                    .setIcon(temp.getIcon());
            i++;
        }

        // Asynchronous: category and trailing items are appended when the reply arrives, so until
        // then the drawer shows only the three fixed entries.
        setMenuFromWebService();
        setUpNavigationView();
        // Only on a fresh start. After recreation the fragment manager restores the frame's
        // fragment, and a second replace would override it.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            loadHomeFragment();
        }
        // This first toolbar setup creates the ActionBarDrawerToggle, because
        // actionBarDrawerToggle is still null.
        changeToolbar(R.layout.toolbar, true, null);

        bottom_nav_ll_home.setOnClickListener(this);
        bottom_nav_ll_cart.setOnClickListener(this);
        bottom_nav_ll_search.setOnClickListener(this);
        bottom_nav_ll_myaccount.setOnClickListener(this);
        bottom_nav_ll_more.setOnClickListener(this);
        dh_img_profile.setOnClickListener(this);
        // With no argument the badge only shows the count already stored in Prefs, which carries
        // the cart size over from earlier sessions.
        updateCartBadge();
    }

    /**
     * Shows either the logged-out panel or the name, email and picture stored in Prefs. It runs at
     * start and again each time the drawer finishes opening, so a login or picture change made on
     * another screen appears the next time the drawer is shown.
     */
    public void setLoginInfo() {

        Prefs prefs = new Prefs(getApplicationContext());
        if (!prefs.isLoggedIn()) {
            dh_login_content.setVisibility(View.GONE);
            dh_non_login_content.setVisibility(View.VISIBLE);
        } else {
            dh_tv_email.setText(prefs.getEmail());
            dh_tv_name.setText(prefs.getFName());
            dh_login_content.setVisibility(View.VISIBLE);
            dh_non_login_content.setVisibility(View.GONE);
            // A missing or empty picture path clears any pending Glide request on the view before
            // setting the placeholder, so a slower earlier load cannot replace the placeholder
            // afterwards.
            if (prefs.getProfilePicture() != null && !prefs.getProfilePicture().isEmpty()) {
                Glide.with(getApplicationContext()).load(prefs.getProfilePicture()).error(R.drawable.profile_placeholder).into(dh_img_profile);
            } else {
                Glide.clear(dh_img_profile);
                dh_img_profile.setImageResource(R.drawable.profile_placeholder);
            }
        }
    }


    /**
     * Replaces whatever is in the app bar with a freshly inflated toolbar, makes it the action
     * bar, and lets the caller wire its buttons through mListener. The drawer toggle is rebuilt on
     * the home screen or when none exists yet, because a toggle stays bound to the toolbar it was
     * created with. This variant always shows the bottom tab bar again.
     */
    public void changeToolbar(int toolbar_layout, boolean navigation, ToolbarActionListener mListener) {
        AppBarLayout viewGroup = findViewById(R.id.appbar);
        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        Toolbar tool;
        tool = (Toolbar) inflater.inflate(toolbar_layout, viewGroup, false);
        // Removing the old views first keeps exactly one toolbar at index 0 of the app bar.
        viewGroup.removeAllViews();
        toolbar = tool;
        viewGroup.addView(toolbar, 0);

        setSupportActionBar(toolbar);
        // Clears the action bar's own title so only the views inside the inflated layout show
        // text.
        setTitle("");

        if (navItemIndex == 0 || actionBarDrawerToggle == null) {
            setDrawarListener();
        }
        setDrawerEnabled(navigation);

        if (mListener != null) {
            mListener.actionPerformed(tool);
        }
        showBottomMenu();
    }

    /**
     * Same toolbar swap, but the toggle is rebuilt only when navItemIndex is 0, and the bottom bar
     * is never shown again here; passing true hides it. setDrawerEnabled uses the existing toggle,
     * so this variant relies on an earlier call having created one, as onCreate does.
     */
    public void changeToolbar(int toolbar_layout, boolean navigation, ToolbarActionListener mListener, boolean hide_bottom_menu) {
        AppBarLayout viewGroup = findViewById(R.id.appbar);
        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        Toolbar tool;
        tool = (Toolbar) inflater.inflate(toolbar_layout, viewGroup, false);
        viewGroup.removeAllViews();
        toolbar = tool;
        viewGroup.addView(toolbar, 0);

        setSupportActionBar(toolbar);
        setTitle("");
        if (navItemIndex == 0) {
            setDrawarListener();
        }
        setDrawerEnabled(navigation);
        if (mListener != null)
            mListener.actionPerformed(tool);

        if (hide_bottom_menu) hideBottomMenu();
    }

    /**
     * Bottom-bar views are looked up inside the included app_bar layout, while bottom_view and the
     * frame come from the activity root. Everything else that touches these fields runs after
     * this.
     */
    private void findViewById() {
        includeLayout = findViewById(R.id.app_bar);
        tab_bar_layout = includeLayout.findViewById(R.id.tab_bar_layout);
        bottom_nav_ll_home = includeLayout.findViewById(R.id.bottom_nav_ll_home);
        bottom_nav_ll_cart = includeLayout.findViewById(R.id.bottom_nav_ll_cart);
        bottom_nav_ll_search = includeLayout.findViewById(R.id.bottom_nav_ll_search);
        bottom_nav_ll_myaccount = includeLayout.findViewById(R.id.bottom_nav_ll_myaccount);
        bottom_nav_ll_more = includeLayout.findViewById(R.id.bottom_nav_ll_more);

        bottom_nav_img_home = includeLayout.findViewById(R.id.bottom_nav_img_home);
        bottom_nav_img_cart = includeLayout.findViewById(R.id.bottom_nav_img_cart);
        bottom_nav_img_search = includeLayout.findViewById(R.id.bottom_nav_img_search);
        bottom_nav_img_myaccount = includeLayout.findViewById(R.id.bottom_nav_img_myaccount);
        bottom_nav_img_more = includeLayout.findViewById(R.id.bottom_nav_img_more);

        bottom_nav_tv_home = includeLayout.findViewById(R.id.bottom_nav_tv_home);
        bottom_nav_tv_cart = includeLayout.findViewById(R.id.bottom_nav_tv_cart);
        bottom_nav_tv_search = includeLayout.findViewById(R.id.bottom_nav_tv_search);
        bottom_nav_tv_myaccount = includeLayout.findViewById(R.id.bottom_nav_tv_myaccount);
        bottom_nav_tv_more = includeLayout.findViewById(R.id.bottom_nav_tv_more);

        bottom_nav_ll_cart_badge = includeLayout.findViewById(R.id.bottom_nav_ll_cart_badge);
        bottom_nav_tv_cart_items = includeLayout.findViewById(R.id.bottom_nav_tv_cart_items);
        bottom_view = findViewById(R.id.bottom_view);
        frame = findViewById(R.id.frame);
    }

    /**
     * Sets only the shared tag; no transaction is made, so it affects the next posted replace that
     * reads CURRENT_TAG.
     */
    public void updateTag(String tag) {
        CURRENT_TAG = tag;
    }

    /**
     * Replaces the frame's content with frag, sliding it in from the right. Only FragmentProduct,
     * ProductDetailFragment and HomeFragment get a fixed tag. For any other class CURRENT_TAG
     * keeps its previous value, so the new fragment is added under the last tag used.
     */
    public void changeFragment(final int index, String title, final Fragment frag) {
        navItemIndex = index;
        if (frag instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (frag instanceof HomeFragment) {
            CURRENT_TAG = "HomeFragment";
        }

        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentTransaction.replace(R.id.frame, frag, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();

            }
        };
        // Posting defers the commit to a later pass of the main loop. commitAllowingStateLoss lets
        // the commit go through even after the activity state has been saved, but such a
        // transaction is not kept if the activity is then recreated.
        mHandler.post(pendingRunnable);
    }

    /**
     * Opens a product detail on top of the product list instead of replacing it. The list tagged
     * FragmentProduct is hidden, not destroyed, so its loaded items and position survive. The
     * detail is added under the tag that changeFragment(Fragment) later looks up to remove it.
     */
    public void changeFragmentState(Fragment frag) {
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                Fragment fragmentApp = getSupportFragmentManager().findFragmentByTag("FragmentProduct");
                if (fragmentApp != null) {
                    fragmentTransaction.hide(fragmentApp);
                }
                fragmentTransaction.add(R.id.frame, frag, "ProductDetailFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(pendingRunnable);
    }

    /**
     * Handles going back from a detail screen, with left-to-right animations. A
     * FragmentProductFromPopup is stacked on top while the detail is only hidden. Any other
     * fragment removes the detail and shows the kept product list again. When no product list is
     * kept, it falls back to backTO(frag), which posts a separate replace.
     */
    public void changeFragment(final Fragment frag) {
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                Fragment fragmentDetail = getSupportFragmentManager().findFragmentByTag("ProductDetailFragment");
                if (frag instanceof FragmentProductFromPopup) {
                    // A fragment that has not been added yet has a null tag, so the popup product
                    // screen goes in untagged.
                    fragmentTransaction.add(R.id.frame, frag, frag.getTag());
                    if (fragmentDetail instanceof ProductDetailFragment)
                        fragmentTransaction.hide(fragmentDetail);
                } else {
                    if (fragmentDetail != null)
                        fragmentTransaction.remove(fragmentDetail);

                    Fragment fragmentApp = getSupportFragmentManager().findFragmentByTag("FragmentProduct");

                    if (fragmentApp != null) {

                        if (fragmentApp instanceof FragmentProduct) {
                            // toolbarSet lets the product list put its own toolbar back, since the
                            // detail screen had replaced the app bar's toolbar.
                            fragmentTransaction.show(fragmentApp);
                            ((FragmentProduct) fragmentApp).toolbarSet();
                        } else backTO(frag);
                    } else {
                        backTO(frag);
                    }
                }

                // The detail's removal commits in both branches. The backTO fallback is posted
                // again and runs as its own transaction after this one.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(pendingRunnable);
    }

    /**
     * Plain replace with no animation. CURRENT_TAG starts from frag.getTag(), which is null for a
     * fragment not yet added, and is then overridden for the three known classes. Bottom-tab
     * screens such as CartFragment therefore go in untagged.
     */
    public void changeFragment(final int index, final Fragment frag) {
        CURRENT_TAG = frag.getTag();
        if (frag instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (frag instanceof HomeFragment) {
            CURRENT_TAG = "HomeFragment";
        }
        navItemIndex = index;
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, frag, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(pendingRunnable);
    }

    /**
     * Replace with caller-chosen enter and exit animations. Here only FragmentProduct and
     * ProductDetailFragment get fixed tags; other fragments, HomeFragment included, keep
     * frag.getTag().
     */
    public void changeFragment(final int index, String title, final Fragment frag, final int inAnim, final int outAnim) {
        CURRENT_TAG = frag.getTag();
        if (frag instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }

        navItemIndex = index;
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(inAnim, outAnim);
                fragmentTransaction.replace(R.id.frame, frag, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(pendingRunnable);
    }

    /**
     * isBack picks the direction. true slides the new screen in from the left, which the backTO
     * helpers use; false slides it in from the right, as a forward move does.
     */
    public void changeFragment(final int index, String title, final Fragment frag, final boolean isBack) {
        CURRENT_TAG = frag.getTag();
        if (frag instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        navItemIndex = index;
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (isBack)
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                else
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

                fragmentTransaction.replace(R.id.frame, frag, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(pendingRunnable);
    }

    /**
     * Shows the drawer entry at navItemIndex, which is not always home, using that entry's stored
     * fragment instance. If that same instance is already in the frame under the computed tag,
     * only the drawer is closed. The posted runnable reads navItemIndex and list_menu again when
     * it runs, so it uses whatever index is current at that moment.
     */
    private void loadHomeFragment() {
        selectNavMenu();

        Fragment fragment = list_menu.get(navItemIndex).getFragment();
        CURRENT_TAG = fragment.getTag();
        if (fragment instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (fragment instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }

        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) == fragment) {
            drawer.closeDrawers();
            return;
        }
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = list_menu.get(navItemIndex).getFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(pendingRunnable);
        closeDrawer();
    }

    private void selectNavMenu() {
        // Unchecks the item at position navItemIndex. That value must be a drawer position, so
        // onBackPressed sets it to 0 before calling loadHomeFragment, and the selection listener
        // passes a real item id.
        navigationView.getMenu().getItem(navItemIndex).setChecked(false);
    }

    private void setUpNavigationView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Both branches uncheck the item, so drawer items never stay highlighted after a
                // tap.
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(false);
                }

                drawer.closeDrawers();

                // The item id is used directly as the list_menu index, which relies on ids and
                // list positions being kept equal when items are added.
                navItemIndex = menuItem.getItemId();

                loadHomeFragment();

                return true;
            }
        });
    }

    /**
     * Removes the previous toggle before adding a new one, so only one toggle listens to the
     * drawer and the hamburger follows the current toolbar. Refreshing the login panel once the
     * drawer is fully open keeps the header in step with Prefs.
     */
    public void setDrawarListener() {
        if (actionBarDrawerToggle != null) drawer.removeDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setLoginInfo();
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.addDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * Invalidating the options menu makes the current toolbar rebuild its menu after the drawer
     * closes.
     */
    public void closeDrawer() {
        drawer.closeDrawers();

        // refresh toolbar menu
        invalidateOptionsMenu();
    }

    /**
     * Back is handled in this order. An open drawer is closed first. Any screen whose navItemIndex
     * is not 0 returns to home, so Back from the cart (index 100) sets the index to 0 and shows
     * the home entry. Only on home does the default behaviour run.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // when user is in other fragment than home
        if (shouldLoadHomeFragOnBackPress) {
            // checking if user is on other navigation menu
            // rather than home
            if (navItemIndex != 0) {
                navItemIndex = 0;

                loadHomeFragment();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * The tab highlight changes first, using the clicked view's id; ids that are not bottom tabs
     * leave the tab colours as they were. Every bottom tab clears FilterStorage before switching
     * screens.
     */
    @Override
    public void onClick(View view) {
        int tab_pos = view.getId();

        changeTab(tab_pos);

        switch (view.getId()) {
            case R.id.bottom_nav_ll_home:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(0, new HomeFragment());
                break;

            case R.id.bottom_nav_ll_cart:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(100, new CartFragment());
                break;

            // The search tab opens the search screen with FLAG_BACK_TO_SEARCH, while the drawer's
            // OCCASION entry opens the same fragment with FLAG_BACK_TO_HOME.
            case R.id.bottom_nav_ll_search:
                new FilterStorage(getApplicationContext()).removeAll();
                AlgoleaSearchFragment algoleaSearchFragment = new AlgoleaSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(SearchFragment.FLAG_KEY_BACK, SearchFragment.FLAG_BACK_TO_SEARCH);
                algoleaSearchFragment.setArguments(bundle);
                changeFragment(200, algoleaSearchFragment);
                break;

            case R.id.bottom_nav_ll_myaccount:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(300, new MyAccountFragment());
                break;


            case R.id.bottom_nav_ll_more:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(400, new MoreDetailsFragment());
                break;

            case R.id.navigation_img_backarrow:
                closeDrawer();
                break;

            case R.id.header_btn_signup:

                // The login screen reuses index 100, so Back from it goes to home rather than to
                // the screen that opened it.
                changeFragment(100, "", new LoginFragment());
                closeDrawer();
                break;

            case R.id.dh_img_profile:
                // Builds a full-width sheet at the bottom of the screen with a transparent window
                // background, offering library, camera and cancel. Each option dismisses the sheet
                // first.
                View layoutView = getLayoutInflater().inflate(R.layout.dialog_profile_image, null);
                final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
                dialog.setContentView(layoutView);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView dpi_tv_cancel = layoutView.findViewById(R.id.dpi_tv_cancel);
                TextView dpi_tv_photo_library = layoutView.findViewById(R.id.dpi_tv_photo_library);
                TextView dpi_tv_take_photo = layoutView.findViewById(R.id.dpi_tv_take_photo);
                dpi_tv_photo_library.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!permission.checkPermissionForCamera()) {
                                permission.requestPermissionForCamera();
                            }
                        }

                        imagePicker.start(ImagePicker.PICK_FROM_LIBRARY);

                    }
                });

                dpi_tv_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        // On Android M and above the camera picker starts only when the storage
                        // permission is already held. Otherwise the permission is requested, and
                        // the user has to tap again after granting it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!permission.checkPermissionForExternalStorage()) {
                                permission.requestPermissionForExternalStorage();
                            } else imagePicker.start(ImagePicker.PICK_FROM_CAMERA);
                        } else {
                            imagePicker.start(ImagePicker.PICK_FROM_CAMERA);
                        }

                    }
                });

                dpi_tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code: PayPal, then the Google sign-in code, then any
        // Facebook code. Every other code is treated as an image-picker result. A PayPal result
        // other than RESULT_OK does nothing.
        if (requestCode == PaymentMethodFragment.PAYPAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        // The confirmation is turned into JSON text and parsed again; only its
                        // nested response object is checked and forwarded. toUpperCase makes the
                        // state check case-insensitive, so "approved" and "APPROVED" both go on to
                        // checkout.
                        String json = confirm.toJSONObject().toString(4);
                        JSONObject jsonObject = new JSONObject(json).getJSONObject("response");
                        if (jsonObject.getString("state").toUpperCase().equals("APPROVED")) {
                            sendFinalCheckout("PayPal", jsonObject.toString());
                        }
                        else errorDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorDialog();
                    }

                } else errorDialog();
            }
        } else if (requestCode == GooglePlusLogin.RESULT_CODE) {
            // A separate GooglePlusLogin built on the application context handles the sign-in
            // result and reports back through this activity's googleLoginAction. Login type 0 is
            // stored whatever the outcome.
            GooglePlusLogin login1 = new GooglePlusLogin(getApplicationContext(), this, this);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            login1.SignInResult(result);
            prefs.setLoginType(0);
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // The Facebook SDK's callback manager finishes the login and calls facebookLoginAction
            // or facebookLoginError; login type 1 is stored first.
            fbLogin.callbackManager.onActivityResult(requestCode, resultCode, data);
            prefs.setLoginType(1);
        } else {
            // A non-empty path returned by the picker is stored as the profile image, so
            // setLoginInfo shows it the next time the drawer opens.
            String imgPath = imagePicker.setImage(requestCode, data, dh_img_profile);
            if (imgPath != null && !imgPath.isEmpty()) prefs.setProfileImage(imgPath);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // This is the second half of success(): once the call permission is granted, the call
        // dialog opens. A denial or an empty result array shows nothing.
        if (requestCode == MarshMallowPermission.CALL_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CustomDialogCall dialogCall = new CustomDialogCall(this);
                dialogCall.show();
            }
        }


    }

    /**
     * One fixed message is used for every payment or checkout failure, including parse errors of
     * the server reply.
     */
    private void errorDialog() {
        CustomDialog dialog = new CustomDialog(MainActivity.this);
        dialog.setTitle(getResources().getString(R.string.dialog_title));
        dialog.setMessage("Some information are not valid, please check the card details again.");
        dialog.show();
    }

    /**
     * For the tapped tab, the label gets the selected colour and the icon switches to its tab_
     * variant. The other four labels and icons go back to the default colour and icons. An id that
     * is not a bottom tab matches no case and changes nothing.
     */
    public void changeTab(int pos) {
        int selTab = ContextCompat.getColor(getApplicationContext(), R.color.selected_tab_color);
        int unSelTab = ContextCompat.getColor(getApplicationContext(), R.color.welcome_black);

        switch (pos) {
            case R.id.bottom_nav_ll_home:
                bottom_nav_tv_home.setTextColor(selTab);
                bottom_nav_tv_cart.setTextColor(unSelTab);
                bottom_nav_tv_search.setTextColor(unSelTab);
                bottom_nav_tv_myaccount.setTextColor(unSelTab);
                bottom_nav_tv_more.setTextColor(unSelTab);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.tab_home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));


                break;

            case R.id.bottom_nav_ll_cart:
                bottom_nav_tv_home.setTextColor(unSelTab);
                bottom_nav_tv_cart.setTextColor(selTab);
                bottom_nav_tv_search.setTextColor(unSelTab);
                bottom_nav_tv_myaccount.setTextColor(unSelTab);
                bottom_nav_tv_more.setTextColor(unSelTab);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.tab_cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));

                break;

            case R.id.bottom_nav_ll_search:
                bottom_nav_tv_home.setTextColor(unSelTab);
                bottom_nav_tv_cart.setTextColor(unSelTab);
                bottom_nav_tv_search.setTextColor(selTab);
                bottom_nav_tv_myaccount.setTextColor(unSelTab);
                bottom_nav_tv_more.setTextColor(unSelTab);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.tab_search));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;

            case R.id.bottom_nav_ll_myaccount:
                bottom_nav_tv_home.setTextColor(unSelTab);
                bottom_nav_tv_cart.setTextColor(unSelTab);
                bottom_nav_tv_search.setTextColor(unSelTab);
                bottom_nav_tv_myaccount.setTextColor(selTab);
                bottom_nav_tv_more.setTextColor(unSelTab);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.tab_myaccont));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;

            case R.id.bottom_nav_ll_more:
                bottom_nav_tv_home.setTextColor(unSelTab);
                bottom_nav_tv_cart.setTextColor(unSelTab);
                bottom_nav_tv_search.setTextColor(unSelTab);
                bottom_nav_tv_myaccount.setTextColor(unSelTab);
                bottom_nav_tv_more.setTextColor(selTab);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.tab_more));
                break;

        }
    }


    private Drawable getImage(int img) {
        return ContextCompat.getDrawable(getApplicationContext(), img);
    }

    /**
     * Passing false locks the drawer closed and hides the hamburger indicator; true unlocks both.
     * This needs actionBarDrawerToggle to exist, which the first changeToolbar call makes sure of.
     */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * All three helpers go back with index 0 and the left-to-right animation, so the next Back
     * press leaves the activity. The Context overloads cast to MainActivity and throw
     * ClassCastException for any other context.
     */
    public void backTO(Context mContext) {
        ((MainActivity) mContext).changeFragment(0, getResources().getString(R.string.tab_title_home), new HomeFragment(), true);
    }

    public void backTO(Context mContext, Fragment fragment) {
        ((MainActivity) mContext).changeFragment(0, "", fragment, true);
    }

    public void backTO(Fragment fragment) {
        changeFragment(0, "", fragment, true);
    }

    /**
     * Fetches the drawer categories, phone numbers and promo popup in one request. The categories
     * are appended after the three fixed items, and the four trailing entries always come last,
     * even when parsing fails. Menu ids are chosen so that they keep matching list_menu positions.
     */
    private void setMenuFromWebService() {
        new Network(this).execute(0, Network.M_HOME_NAVIGATION, null, Network.RESPONSE_JOBJECT, "http://api.shop.example/appapis/webservices.php", new VResponse() {
            @Override
            public void output(String response) {
                int menuLength = 0;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jArr = object.optJSONArray("popup_image");
                    JSONArray jArrNumbers = object.optJSONArray("phone_numbers");
                    // The phone numbers are stored in Prefs before the popup is built, because
                    // showStickyPopupMenu reads them back from there.
                    prefs.setPhoneNumbers(jArrNumbers.toString());

                    if (jArr != null) {
                        try {
                            // Only the first popup element is used. The inner try keeps a
                            // malformed popup from stopping the category menu from being built.
                            JSONObject jObj = jArr.getJSONObject(0);
                            if (jObj.getString("is_popup_on").equalsIgnoreCase("true")) {
                                showStickyPopupMenu(jObj.optString("popup_heading"), jObj.optString("popup_description"), jObj.optString("popup_url"), jObj.optString("popup_url_Title"), jObj.optString("image_path"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // getJSONArray throws when left_menu is missing, which jumps to the catch
                    // below and skips every category.
                    JSONArray jsonArray = object.getJSONArray("left_menu");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Name example: "  red roses " is trimmed, becomes " Red Roses" through
                        // toCapitalize, is trimmed again to "Red Roses", and ends as "RED ROSES"
                        // after toUpperCase.
                        String name = toCapitalize(jsonObject.getString("cat_name").trim()).trim().toUpperCase();
                        String icon = jsonObject.getString("cat_img");
                        Fragment fragment;

                        // The OCCASION category opens the search screen with a flag for returning
                        // home. Every other category opens a product list for its cat_id.
                        if (name.toUpperCase().equals("OCCASION")) {
                            fragment = new AlgoleaSearchFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt(SearchFragment.FLAG_KEY_BACK, SearchFragment.FLAG_BACK_TO_HOME);
                            fragment.setArguments(bundle);
                        } else {
                            fragment = new FragmentProduct();
                            Bundle bundle = new Bundle();
                            // A cat_id that is not numeric makes parseInt throw. Categories added
                            // before that point stay, and the catch below continues the numbering.
                            bundle.putInt("id", Integer.parseInt(jsonObject.getString("cat_id")));
                            fragment.setArguments(bundle);
                        }
                        // The model keeps the home drawable as its icon; the drawer item's real
                        // icon is downloaded separately by loadMenuIcon.
                        list_menu.add(new NavigationMenuModel(Integer.parseInt(jsonObject.getString("cat_id")), name, R.drawable.home, fragment));

                        // Category i gets id i+3, which is its list_menu index behind the three
                        // fixed entries.
                        MenuItem temp = drawerMenu.add(0, i + 3, 0, name);
                        loadMenuIcon(temp, icon);
                    }
                    // Example: 5 categories take ids 3 to 7, so menuLength is 8.
                    menuLength = jsonArray.length() + 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure, list_menu.size() is the next free index. With no categories
                    // added it is 3, so the trailing items get ids 3 to 6.
                    menuLength = list_menu.size();
                }

                // The trailing entries are added to list_menu in the same order as the drawer
                // items below, so their ids keep matching their positions.
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Address).toUpperCase(), R.drawable.address, new AddressBookFragment()));
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_FAQs).toUpperCase(), R.drawable.icon_faq, new FAQFragment()));
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Settings).toUpperCase(), R.drawable.settings, new MoreDetailsFragment()));
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Reviews).toUpperCase(), R.drawable.review, new ReviewsFragment()));


                // Post-increment gives consecutive ids. Continuing the example with menuLength 8:
                // Address 8, FAQs 9, Settings 10, Reviews 11, which are exactly their list_menu
                // indices.
                drawerMenu.add(0, menuLength++, 0, getResources().getString(R.string.m_Address).toUpperCase()).setIcon(R.drawable.address);
                drawerMenu.add(0, menuLength++, 0, getResources().getString(R.string.m_FAQs).toUpperCase()).setIcon(R.drawable.icon_faq);
                drawerMenu.add(0, menuLength++, 0, getResources().getString(R.string.m_Settings).toUpperCase()).setIcon(R.drawable.settings);
                drawerMenu.add(0, menuLength, 0, getResources().getString(R.string.m_Reviews).toUpperCase()).setIcon(R.drawable.review);

            }

        }, true);
    }

    /**
     * Converts dp to pixels with the screen density; at density 2.0, 40 dp is 80 px.
     */
    private float dp2Px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows the promo dialog with a picture, an optional link, the stored phone numbers and an
     * email sign-up form.
     */
    private void showStickyPopupMenu(String title, String desc, final String popUrl, String link, String img) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_sticky_popup_v2);
        View v = dialog.getWindow().getDecorView();

        v.setBackgroundColor(Color.TRANSPARENT);

        // Touches outside the dialog are switched off below, so cancelling means the Back key, and
        // that finishes the whole activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        TextView tv_title = v.findViewById(R.id.tv_title);
        ImageView img_popup_desc = v.findViewById(R.id.img_popup_desc);
        final TextView tv_link = v.findViewById(R.id.tv_link);
        TextView tv_contact = v.findViewById(R.id.tv_contact);
        final TextView tv_thank_you = v.findViewById(R.id.tv_thank_you);
        final EditText et_email = v.findViewById(R.id.et_email);
        final Button btn_submit = v.findViewById(R.id.btn_submit);
        int dialogWidth, dialogHeight;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080 px wide screen at density 2.625 gives 1080 - 105 - 70 = 905 px of width.
        dialogWidth = displayMetrics.widthPixels - ((int) dp2Px(40)) - 70;

        // The picture keeps a 2019:1626 width-to-height ratio. Multiplying before dividing keeps
        // integer precision: 905 * 1626 / 2019 = 728 px.
        dialogHeight = (dialogWidth * 1626 / 2019);
        img_popup_desc.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, dialogHeight));

        tv_title.setText(title);
        // The description argument is loaded as the picture's URL, with a placeholder shown while
        // it loads.
        Glide.with(this).load(desc).placeholder(R.drawable.popup_logo).into(img_popup_desc);

        // The link row appears only when popUrl is a valid URL; its text is the link title,
        // underlined along its whole length.
        if (URLUtil.isValidUrl(popUrl)) {
            tv_link.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(link);
            content.setSpan(new UnderlineSpan(), 0, link.length(), 0);

            tv_link.setText(content);
        } else {
            tv_link.setVisibility(View.GONE);
        }

        // Each number is followed by " or <br />", then the last 9 characters are cut. With one
        // number 123 the text becomes "Call Us: <b>123</b> ", which Html.fromHtml renders with the
        // number in bold.
        List<String> tel = prefs.getPhoneNumbers();
        String num = "Call Us: ";
        for (String phone : tel) {
            num += ("<b>" + phone + "</b> or <br />");
        }

        if (tel.size() > 0)
            num = num.substring(0, num.length() - 9);

        tv_contact.setText(Html.fromHtml(num));

        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the link is wrapped in a try, so a device with no app to handle the URL
                // logs the error instead of crashing.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(popUrl));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String email = et_email.getText().toString().trim();

                // An invalid email stops here with a toast, and no request is sent.
                if (!isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
                    return;
                }
                // The email is appended to the action string as an extra query parameter.
                new Network(MainActivity.this).execute(0, Network.M_USER_HOME_POPUP_EMAIL + "&email_address=" + email, null, Network.RESPONSE_JOBJECT, "http://api.shop.example/appapis/webservices.php", new VResponse() {
                    @Override
                    public void output(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean success = jObj.getBoolean("result");
                            // On success the field and button are disabled and the thank-you text
                            // is shown, so the same dialog cannot submit twice. A reply that
                            // cannot be parsed shows a toast instead.
                            if (success) {
                                et_email.setText("");
                                et_email.setEnabled(false);
                                btn_submit.setEnabled(false);
                                tv_thank_you.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Response Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Downloads the category icon as a bitmap and sets it on the menu item once it is ready. The
     * item has no icon until then, and keeps none if the load never completes.
     */
    private void loadMenuIcon(final MenuItem menuItem, String icon) {
        Glide.with(this).load(icon).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
                menuItem.setIcon(ob);
            }

            // Swaps the window background, runs the flipping animator on flipperContent, and
            // restores the white background 700 ms later.
            public void animateWindow(Context context) {
                MainActivity.this.getWindow().setBackgroundDrawableResource(R.drawable.window_background);
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flipping);
                set.setTarget(((MainActivity) context).flipperContent);
                set.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                    }
                }, 700L);
            }
        });
    }

    /**
     * Stores the given count and refreshes the badge. Passing 0 hides it, as clearCart does after
     * an order.
     */
    public void updateCartBadge(int items) {
        updateBadge(items);
    }

    /**
     * Adjusts the stored count: with 3 stored, (2, true) gives 5 and (2, false) gives 1. The
     * stored value must parse as an int.
     */
    public void updateCartBadge(int itemCount, boolean incDec) {
        int count = Integer.parseInt(new Prefs(getApplicationContext()).getCartCount());
        int itemCnt = incDec ? count + itemCount : count - itemCount;
        updateBadge(itemCnt);
    }

    public void updateCartBadge() {
        updateBadge(-1);
    }

    /**
     * -1 is a sentinel for "redisplay only": the count is stored only for other values. The badge
     * is hidden exactly when the stored text is "0".
     */
    private void updateBadge(int items) {
        if (items != -1) {
            prefs.setCartCount(items);
        }
        String count = prefs.getCartCount();
        if (count.equals("0")) {
            bottom_nav_ll_cart_badge.setVisibility(View.GONE);
        } else {
            bottom_nav_ll_cart_badge.setVisibility(View.VISIBLE);
            bottom_nav_tv_cart_items.setText(count);
        }
    }

    private void uploadImage() {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_UPLOAD_IMAGE);
        params.put("img_name", "");
        params.put("LoggedInUserID", "");
        params.put("img", "");
        new Network(MainActivity.this).execute(params, new VResponse() {
            @Override
            public void output(String response) {

            }
        });
    }


    /**
     * Hides the bottom bar and drops the frame's bottom margin, so the screen's content fills the
     * space the bar used.
     */
    private void hideBottomMenu() {
        bottom_view.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        frame.setLayoutParams(params);
    }

    /**
     * Acts only when the bar is gone, so repeated calls don't reset the layout. The 50 dp margin
     * keeps content clear of the bar; at density 2.0 that is 100 px.
     */
    private void showBottomMenu() {
        if (bottom_view.getVisibility() == View.GONE) {
            bottom_view.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            params.setMargins(0, 0, 0, px);
            frame.setLayoutParams(params);
        }
    }


    /**
     * Clears the server-side cart after an order. Only on a true result does it zero the badge and
     * show the order-processed screen under index 100, so Back from there goes home.
     */
    private void clearCart() {
        Prefs prefs = new Prefs(this);
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_CLEAR_CART);
        params.put("customer_id", prefs.getUID());
        params.put("customer_type", prefs.getCustomerType());
        new Network(this).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(jObj.getString("result"));
                    if (result) {
                        updateCartBadge(0);
                        OrderProcessedFragment processedFragment = new OrderProcessedFragment();
                        changeFragment(100, processedFragment);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and sends the final order. It reads the delivery address and delivery details from
     * Prefs, adds the payment method's raw response, and on success records the order and clears
     * the cart. It is called from onActivityResult after a PayPal approval, and it is public for
     * other payment flows.
     */
    public void sendFinalCheckout(String method, String PPresponse) {

        List<String> billAdd = prefs.getDeliveryAddress();
        List<String> deliveryAdd = prefs.getDelivery();

        // Fixed positions in the stored address list: 0 name, 1 relationship, 2 location, 3
        // street, 4 suburb, 5 city, 7 mobile. The list needs at least 8 entries, or get throws.
        String sendto_firstname = billAdd.get(0);
        String sendto_streetaddress = billAdd.get(3);
        String sendto_suburb = billAdd.get(4);
        String sendto_city = billAdd.get(5);
        String sendto_location = billAdd.get(2);
        String sendto_relationship = billAdd.get(1);
        String sendto_mobile = billAdd.get(7);

        // Fixed positions in the stored delivery list: 0 date, 1 time, 3 message, 4 signature, 5
        // occasion. It needs at least 6 entries.
        String delivery_date = deliveryAdd.get(0);
        String ajkx_time = deliveryAdd.get(1);
        String occasion = deliveryAdd.get(5);
        String yourMessage = deliveryAdd.get(3);
        String yourSignature = deliveryAdd.get(4);
        String sendAnonymously = prefs.isAnno() ? "Y" : "N";

        String couponCode = prefs.getCouponCode();

        Map<String, String> postData = new HashMap<>();
        postData.put("action", Network.M_FINAL_CHECKOUT);
        postData.put("customer_id", prefs.getUID());
        postData.put("sendtoaddress", "0");
        postData.put("cur", prefs.getCurrencySymbol());
        postData.put("customer_type", "1");
        postData.put("custfirstname", "");
        postData.put("custlastname", "");
        postData.put("custcountry", "221");
        postData.put("custtelephone", "");
        postData.put("email_address", "");
        postData.put("firstname", sendto_firstname);
        postData.put("lastname", "");
        postData.put("street_address", sendto_streetaddress);
        postData.put("suburb", sendto_suburb);
        postData.put("postcode", "");
        postData.put("city", sendto_city);
        postData.put("location", sendto_location);
        postData.put("relationship", sendto_relationship);
        postData.put("country", "221");
        postData.put("telephone", "");
        postData.put("mobile", sendto_mobile);
        postData.put("delivery_date", delivery_date);
        postData.put("ajkx_time", ajkx_time);
        postData.put("occasion", occasion);
        postData.put("yourMessage", yourMessage);
        postData.put("yourSignature", yourSignature);
        postData.put("sendAnonymously", sendAnonymously);
        postData.put("payment_method", method);
        postData.put("ip_addr", "");
        postData.put("product_objects", "");
        postData.put("country_id", "221");
        postData.put("delivery_time", ajkx_time);
        // The delivery date must be dash-separated with the year first and the month second, as in
        // yyyy-mm-dd; a date with no dash throws here.
        postData.put("delivery_year", delivery_date.split("-")[0]);
        postData.put("delivery_month", delivery_date.split("-")[1]);
        postData.put("discount_coupon", couponCode);
        postData.put("billing", "");
        postData.put("firstname2", "");
        postData.put("lastname2", "");
        postData.put("street_address2", "");
        postData.put("suburb2", "");
        postData.put("postcode2", "");
        postData.put("city2", "");
        postData.put("location2", "");
        postData.put("relationship2", "");
        postData.put("country2", "221");
        postData.put("telephone2", "");
        postData.put("mobile2", "");
        postData.put("os", "android");
        // Only "PayPal" and "ppc" attach their response text, each under its own key. Any other
        // method sends the order without one.
        if (method.equals("PayPal")) {
            postData.put("paypal_response", PPresponse);
        } else if (method.equals("ppc")) {
            postData.put("checkout_response", PPresponse);
        }

        new Network(MainActivity.this).execute(postData, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(jObj.getString("result"));
                    if (result) {
                        // On success, every field of the reply is passed to fbLogin as strings,
                        // order_id and customer_points are saved, and clearCart then moves to the
                        // order-processed screen. A false result or a parse error shows the
                        // payment error dialog.
                        Bundle bundle = jsonToBundle(jObj);
                        fbLogin.sendOrderData(bundle);
                        prefs.setOrders(jObj.getString("order_id"), jObj.getString("customer_points"));
                        clearCart();
                    } else errorDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                    errorDialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A Google account with no photo sends an empty profile string.
     */
    @Override
    public void googleLoginAction(GoogleSignInAccount acct) {
        sendLoginDetails(acct.getDisplayName(), acct.getEmail(), acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "");
    }

    /**
     * Registers or logs in a social-login user with the server. The device id serves as both
     * device_token and device_id.
     */
    public void sendLoginDetails(final String name, final String email, final String profile) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_FB_GP_LOGIN);
        params.put("firstname", name);
        params.put("lastname", "");
        params.put("email_address", email);
        params.put("subscribe", "1");
        params.put("device_token", Prefs.getDeviceId(getApplicationContext()));
        params.put("mobile_type", "1");
        params.put("device_id", Prefs.getDeviceId(getApplicationContext()));
        params.put("cur", prefs.getCurrencySymbol());

        new Network(MainActivity.this).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(jObj.getString("result"));
                    if (result) {
                        // On success the user id, email and profile fields are saved, which makes
                        // prefs.isLoggedIn true for setLoginInfo and facebookLoginAction.
                        prefs.setUserId(Integer.parseInt(jObj.getString("user_id")));
                        prefs.setEmail(email);
                        prefs.setUserInfo(jObj.getString("first_name"), jObj.getString("last_name"),
                                jObj.getString("default_address_id"), jObj.getString("telephone"), profile,
                                Integer.parseInt(jObj.getString("country_id")), jObj.getString("country_name"));
                        // The stored back history decides where a successful login goes:
                        // "back_to_cart" returns to the cart, anything else to My Account.
                        if (prefs.getBackHistory().equals("back_to_cart")) {
                            backTO(new CartFragment());
                        } else {
                            backTO(new MyAccountFragment());
                        }
                    }
                    // The server's response message is shown whether or not the login succeeded. A
                    // missing field or number parse error skips the dialog and only prints the
                    // stack trace.
                    CustomDialog dialog = new CustomDialog(MainActivity.this);
                    dialog.setTitle(getResources().getString(R.string.dialog_title));
                    dialog.setMessage(jObj.getString("response"));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ignored when someone is already logged in, so a repeated Facebook callback does not send a
     * second login.
     */
    @Override
    public void facebookLoginAction(String name, String email, String profile) {
        if (!prefs.isLoggedIn()) {
            prefs.setLoginType(1);
            sendLoginDetails(name, email, profile);
        }
    }

    @Override
    public void facebookLoginError(String msg) {

        CustomDialog dialog = new CustomDialog(MainActivity.this);
        dialog.setTitle(getResources().getString(R.string.dialog_title));
        dialog.setMessage(msg);
        dialog.show();
    }


    /**
     * Copies every top-level field as a string. getString turns numbers, booleans and nested
     * objects into their text forms, so {"order_id":12} gives "12". A JSON null becomes "null".
     */
    public Bundle jsonToBundle(JSONObject jsonObject) throws Exception {
        Bundle bundle = new Bundle();
        Iterator iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = jsonObject.getString(key);

            bundle.putString(key, value);
        }
        return bundle;
    }

    /**
     * Toggles the top tab bar from the included layout. A failure only prints the stack trace and
     * is not passed on to the caller.
     */
    public void showTab(boolean show) {
        try {
            if (show) {
                tab_bar_layout.setVisibility(View.VISIBLE);
            } else {
                tab_bar_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the call permission if it is missing. The call dialog then opens from
     * onRequestPermissionsResult once the permission is granted. When the permission is already
     * held, nothing else happens here.
     */
    @Override
    public void success() {
        MarshMallowPermission permission = new MarshMallowPermission(this);
        if (!permission.checkPermissionForCall()) {
            permission.requestPermissionForCall();
        }
    }
}

/*
 * Robolectric tests that drive the app's main activity through its shell: the navigation drawer
 * and its header, the bottom tab bar, the newsletter popup, the home screen's lists, banners and
 * buttons, chat, and the cart badge. Each test starts the activity with launch(), then clicks real
 * views or calls activity methods, and waits with waitFor, waitForFragment or idle for the main
 * looper and the stub server before it asserts. The methods launch, idle, waitFor,
 * waitForFragment, current, header and menuItem, and the activity and controller fields, come from
 * AppTestBase, so every helper below needs launch() to have run first. Tests that need the popup
 * switch it on in ShopServer before launching.
 */
package com.caldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldedex.classes.CustomDialogCall;
import com.caldedex.classes.Prefs;
import com.caldedex.fragment.AddressBookFragment;
import com.caldedex.fragment.AlgoleaSearchFragment;
import com.caldedex.fragment.CartFragment;
import com.caldedex.fragment.ChatFragment;
import com.caldedex.fragment.CurrencyFragment;
import com.caldedex.fragment.FAQFragment;
import com.caldedex.fragment.FragmentContactUs;
import com.caldedex.fragment.FragmentProduct;
import com.caldedex.fragment.HomeFragment;
import com.caldedex.fragment.LoginFragment;
import com.caldedex.fragment.MoreDetailsFragment;
import com.caldedex.fragment.MyAccountFragment;
import com.caldedex.fragment.ProductDetailFragment;
import com.caldedex.fragment.ReviewsFragment;
import com.caldedex.fragment.SearchFragment;
import com.caldedex.fragment.SignInFragment;
import com.caldedex.stub.ShopServer;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class ShellTest extends AppTestBase {

    /**
     * Expected drawer titles in order; each title's index is also its expected item id, and
     * menu().size() reaching this count is how the tests know the drawer has been filled.
     */
    private static final List<String> DRAWER = Arrays.asList("HOME", "CURRENCY", "MY ACCOUNT", "FLOWERS", "CAKES",
            "CUPCAKES", "3D THEMED CAKES", "OCCASION", "ADDRESS", "FAQS", "SETTINGS", "REVIEWS");

    /**
     * Base64 image bytes written out as the photo "picked" in the header test; the header must be
     * able to decode them for the placeholder to go away.
     */
    private static final String PNG_1X1 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    // ---------------------------------------------------------------- features

    @Test
    public void startShowsToolbarWhoseToggleOpensTheDrawerAndNoBadgeAtZero() {
        launch();
        // The drawer menu is filled after start, so the test waits for all twelve items before
        // checking anything else.
        waitFor(() -> menu().size() == DRAWER.size());
        // The popup is left switched off here, so start must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.toolbar.getNavigationIcon());
        assertFalse(drawerOpen());
        tapDrawerToggle();
        assertTrue(drawerOpen());
        // No cart count is stored before this launch, so the badge must stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_nav_ll_cart_badge).getVisibility());
    }

    @Test
    public void drawerCategoriesOpenTheirProductListAndOccasionOpensTheOccasionSearch() {
        launch();
        waitFor(() -> menu().size() == DRAWER.size());
        // The ids checked here are the same ones the home screen's category cells, section header
        // and banners must open, so drawer and home lead to the same product lists.
        Fragment cakes = tapMenu("CAKES", FragmentProduct.class);
        assertEquals(50649, cakes.getArguments().getInt("id"));
        assertEquals(94, tapMenu("FLOWERS", FragmentProduct.class).getArguments().getInt("id"));
        Fragment occasion = tapMenu("OCCASION", AlgoleaSearchFragment.class);
        // Opened from the drawer the search gets goBack 1, while the search tab and the home
        // search button give it 2.
        assertEquals(1, occasion.getArguments().getInt("goBack"));
    }

    /**
     * Robolectric's legacy graphics (the only mode on Linux Arm) has no ImageDecoder, which
     * ImageView.setImageURI uses; this shadow loads the file with BitmapFactory instead.
     */
    @Implements(ImageView.class)
    public static class ShadowFileImageView extends ShadowView {
        @RealObject
        ImageView real;

        @Implementation
        protected void setImageURI(Uri uri) {
            // uri.getPath() names a readable file only for file: URIs such as the one Uri.fromFile
            // builds in the header test; a content: URI would not be loaded by this shadow.
            real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    /**
     * The shadow is applied to this test only, through its Config annotation.
     */
    @Test
    @Config(shadows = ShadowFileImageView.class)
    public void drawerHeaderFollowsSignInKeepsThePickedPhotoAndFollowsSignOut() throws Exception {
        launch();
        // This header view belongs to the first activity; after the relaunch below the test calls
        // header() again to get the new one.
        View header = header();
        assertEquals(View.VISIBLE, header.findViewById(R.id.dh_non_login_content).getVisibility());
        // Sign-in path: the header's sign-up button opens the login screen, its sign-in link opens
        // the form, and a successful sign-in ends on the account screen.
        header.findViewById(R.id.header_btn_signup).performClick();
        waitForFragment(LoginFragment.class).getView().findViewById(R.id.login_tv_signin).performClick();
        View signIn = waitForFragment(SignInFragment.class).getView();
        ((EditText) signIn.findViewById(R.id.login_et_email)).setText("demo@shop.example");
        ((EditText) signIn.findViewById(R.id.login_et_password)).setText("secret123");
        signIn.findViewById(R.id.tv_signin).performClick();
        waitForFragment(MyAccountFragment.class);

        // Back on the home tab before the drawer is opened, where the header must now show the
        // signed-in content.
        tab(R.id.bottom_nav_ll_home, HomeFragment.class);
        tapDrawerToggle();
        assertTrue(drawerOpen());
        assertEquals(View.VISIBLE, header.findViewById(R.id.dh_login_content).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.dh_non_login_content).getVisibility());
        assertEquals("Demo", text(header, R.id.dh_tv_name));
        assertEquals("demo@shop.example", text(header, R.id.dh_tv_email));

        ImageView photo = header.findViewById(R.id.dh_img_profile);
        // A fresh account starts with the placeholder photo; tapping it opens a sheet offering
        // camera, library and cancel.
        assertTrue(isPlaceholder(photo));
        photo.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.dpi_tv_take_photo));
        assertNotNull(sheet.findViewById(R.id.dpi_tv_cancel));
        // Choosing the library must close the sheet and start a GET_CONTENT request for a result.
        sheet.findViewById(R.id.dpi_tv_photo_library).performClick();
        assertFalse(sheet.isShowing());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked image is faked by writing the bytes into the cache directory and returning
        // that file's URI as a successful result.
        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(Base64.getDecoder().decode(PNG_1X1));
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // The pick must be saved as a path in Prefs that points to an existing file, and the
        // header must show it in place of the placeholder.
        String saved = new Prefs(activity).getProfilePicture();
        assertFalse(saved.isEmpty());
        assertTrue(new File(saved).exists());
        assertFalse(isPlaceholder(photo));

        // Full teardown and a new launch: the saved path must survive in Prefs, and the new header
        // loads the photo again, possibly later, hence the wait.
        controller.pause().stop().destroy();
        launch();
        ImageView again = header().findViewById(R.id.dh_img_profile);
        assertEquals(saved, new Prefs(activity).getProfilePicture());
        waitFor(() -> !isPlaceholder(again));

        // Signing out from the account tab must switch the header back to its signed-out content.
        View account = tab(R.id.bottom_nav_ll_myaccount, MyAccountFragment.class).getView();
        account.findViewById(R.id.ma_ll_sign_out).performClick();
        idle();
        assertEquals(View.GONE, header().findViewById(R.id.dh_login_content).getVisibility());
        assertEquals(View.VISIBLE, header().findViewById(R.id.dh_non_login_content).getVisibility());

        // A different account signing in, with an empty third argument, must see the placeholder,
        // not the photo the previous account picked.
        activity.facebookLoginAction("Nora Field", "nora@mail.example", "");
        waitFor(() -> header().findViewById(R.id.dh_login_content).getVisibility() == View.VISIBLE);
        assertTrue(isPlaceholder(again));
    }

    @Test
    public void promoPopupShowsItsContentAndSendsAValidEmail() {
        // The popup switch must be set before launch() for the popup to show.
        ShopServer.setPopupOn(true);
        launch();
        Dialog popup = popup();
        assertEquals("Join our newsletter and get 10% off", text(popup, R.id.tv_title));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tv_link).getVisibility());
        assertEquals("See this week's offers", text(popup, R.id.tv_link));
        // The contact line joins both shop numbers; the first one is also where the chat screen
        // sends its SMS.
        assertTrue(text(popup, R.id.tv_contact).startsWith("Call Us: +971 4 000 0000 or"));
        assertTrue(text(popup, R.id.tv_contact).contains("+971 50 000 0000"));
        ImageView image = popup.findViewById(R.id.img_popup_desc);
        // The popup image is loaded after the dialog appears, so the test waits for a drawable.
        waitFor(() -> image.getDrawable() != null);

        EditText email = popup.findViewById(R.id.et_email);
        // Spaces around the address must not make it invalid; after a good submit the field is
        // cleared, the button is disabled and the popup stays open with its thank-you text.
        email.setText("  new.reader@shop.example ");
        popup.findViewById(R.id.btn_submit).performClick();
        View thanks = popup.findViewById(R.id.tv_thank_you);
        waitFor(() -> thanks.getVisibility() == View.VISIBLE);
        assertEquals("", email.getText().toString());
        assertFalse(popup.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(popup.isShowing());
    }

    @Test
    public void bottomTabsOpenTheirScreensAndColourTheirTab() {
        launch();
        // Each pair is a tab's clickable layout and its label; the screens list below is
        // index-aligned with it.
        int[][] tabs = {{R.id.bottom_nav_ll_cart, R.id.bottom_nav_tv_cart}, {R.id.bottom_nav_ll_search, R.id.bottom_nav_tv_search},
                {R.id.bottom_nav_ll_myaccount, R.id.bottom_nav_tv_myaccount}, {R.id.bottom_nav_ll_more, R.id.bottom_nav_tv_more},
                {R.id.bottom_nav_ll_home, R.id.bottom_nav_tv_home}};
        List<Class<? extends Fragment>> screens = Arrays.asList(CartFragment.class, AlgoleaSearchFragment.class,
                MyAccountFragment.class, MoreDetailsFragment.class, HomeFragment.class);
        int selected = ContextCompat.getColor(activity, R.color.selected_tab_color);
        for (int i = 0; i < tabs.length; i++) {
            Fragment f = tab(tabs[i][0], screens.get(i));
            if (f instanceof AlgoleaSearchFragment) assertEquals(2, f.getArguments().getInt("goBack"));
            // After each tap, exactly the tapped tab's label must be in the selected colour and
            // every other label must not.
            for (int[] t : tabs)
                assertEquals(t == tabs[i], ((TextView) activity.findViewById(t[1])).getCurrentTextColor() == selected);
        }
        tab(R.id.bottom_nav_ll_cart, CartFragment.class);
        // recreate() builds a new activity instance, so the field is reassigned; the cart screen
        // must be showing again in it.
        controller.recreate();
        activity = controller.get();
        waitForFragment(CartFragment.class);
    }

    @Test
    public void homeContentOpensCategoriesSectionsProductsAndBanners() {
        launch();
        View home = homeView();
        ImageView middle = home.findViewById(R.id.img_banner);
        // The middle banner image loads after the content, so the test waits for a drawable.
        waitFor(() -> middle.getDrawable() != null);

        RecyclerView strip = home.findViewById(R.id.recycler_view_category_list);
        // Both images of the first strip cell open product lists, with the same ids as the
        // drawer's FLOWERS and CAKES items.
        assertEquals(94, open(strip.getChildAt(0).findViewById(R.id.chc_img_first), FragmentProduct.class));
        assertEquals(50649, open(strip.getChildAt(0).findViewById(R.id.chc_img_second), FragmentProduct.class));

        // open() left the home screen, so homeView() taps the home tab again and returns the new
        // view before each block.
        home = homeView();
        RecyclerView sections = home.findViewById(R.id.recyclerView_category);
        View flowers = sections.getChildAt(0);
        assertEquals("Flowers", text(flowers, R.id.txtHeadingTitle));
        assertEquals(94, open(flowers.findViewById(R.id.imgMore), FragmentProduct.class));
        RecyclerView products = flowers.findViewById(R.id.recycler_view_list);
        // The first product of the Flowers section opens its detail screen with its product id.
        assertEquals(38001, open(products.getChildAt(0), ProductDetailFragment.class));

        home = homeView();
        ExpandableListView list = home.findViewById(R.id.categories_listing);
        assertEquals(2 + 6, list.getExpandableListAdapter().getGroupCount());
        // The first group view is built with no view to reuse, then another is built for group 3
        // reusing a view built for group 0; its title must be rebound to the new group.
        View cupcakes = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("CUPCAKES", text(cupcakes, R.id.chegl_tv));
        View recycled = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        View customized = list.getExpandableListAdapter().getGroupView(3, false, recycled, list);
        assertEquals("CUSTOMIZED CAKES", text(customized, R.id.chegl_tv));
        // Tapping CUSTOMIZED CAKES must not navigate: the home screen stays current.
        customized.performClick();
        idle();
        assertTrue(current() instanceof HomeFragment);
        // The CUPCAKES view built directly from the adapter still opens its product list when
        // clicked.
        assertEquals(50650, open(cupcakes, FragmentProduct.class));

        // Banner 0 opens a product detail and banner 1 a product list; banner 2 must leave the
        // same fragment instance showing.
        assertEquals(38001, open(banner(homeView(), 0), ProductDetailFragment.class));
        assertEquals(50649, open(banner(homeView(), 1), FragmentProduct.class));
        View home2 = homeView();
        Fragment before = current();
        banner(home2, 2).performClick();
        idle();
        assertSame(before, current());
    }

    @Test
    public void homeButtonsOpenSearchOccasionsAndCallDialog() {
        launch();
        // Calling success() makes the activity ask for CALL_PHONE.
        activity.success();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        View home = homeView();
        home.findViewById(R.id.img_search_button).performClick();
        assertEquals(2, waitForFragment(AlgoleaSearchFragment.class).getArguments().getInt("goBack"));

        homeView().findViewById(R.id.home_img_category_viewall).performClick();
        // Compares the exact class, so a subclass of SearchFragment would not satisfy this wait.
        waitFor(() -> current() != null && current().getClass() == SearchFragment.class);

        // Without the permission, the call button only asks for it again and shows no call dialog.
        homeView().findViewById(R.id.lineCall).performClick();
        idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialogCall);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered as the answer to request code 6, after which the call dialog must
        // appear.
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogCall);
        ShadowDialog.getLatestDialog().dismiss();
        // With the permission held, the button shows the call dialog straight away.
        homeView().findViewById(R.id.lineCall).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chatOpensFromHomeSendsTheMessageToTheFirstShopNumberAndGoesBackWhereItCameFrom() {
        launch();
        homeView().findViewById(R.id.lineChat).performClick();
        View chat = waitForFragment(ChatFragment.class).getView();
        ((EditText) chat.findViewById(R.id.chat_et_message)).setText("  Is same-day delivery possible?  ");
        chat.findViewById(R.id.chat_btn_send).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+971 4 000 0000", sms.getData().toString());
        assertEquals("Is same-day delivery possible?", sms.getStringExtra("sms_body"));
        // The toolbar's back button returns to the screen chat was opened from: home here, the
        // contact screen below.
        activity.toolbar.findViewById(R.id.linereview_Back).performClick();
        waitForFragment(HomeFragment.class);

        tab(R.id.bottom_nav_ll_more, MoreDetailsFragment.class).getView().findViewById(R.id.more_ll_contact).performClick();
        waitForFragment(FragmentContactUs.class).getView().findViewById(R.id.lineHelp).performClick();
        waitForFragment(ChatFragment.class);
        activity.toolbar.findViewById(R.id.linereview_Back).performClick();
        waitForFragment(FragmentContactUs.class);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void drawerOrderIdsAndFixedItemsOpenTheirScreens() {
        launch();
        waitFor(() -> menu().size() == DRAWER.size());
        // Titles must appear in DRAWER order, and each item's id must equal its position.
        for (int i = 0; i < DRAWER.size(); i++) {
            assertEquals(DRAWER.get(i), menu().getItem(i).getTitle().toString());
            assertEquals(i, menu().getItem(i).getItemId());
        }
        tapMenu("CURRENCY", CurrencyFragment.class);
        tapMenu("MY ACCOUNT", MyAccountFragment.class);
        tapMenu("ADDRESS", AddressBookFragment.class);
        tapMenu("FAQS", FAQFragment.class);
        tapMenu("SETTINGS", MoreDetailsFragment.class);
        tapMenu("REVIEWS", ReviewsFragment.class);
        // Going back home through the drawer rebuilds the category strip, which must hold three
        // cells.
        RecyclerView strip = tapMenu("HOME", HomeFragment.class).getView().findViewById(R.id.recycler_view_category_list);
        waitFor(() -> strip.getAdapter() != null);
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    @Test
    public void popupEmailCheckRejectsInvalidAddressesWithAToast() {
        ShopServer.setPopupOn(true);
        launch();
        Dialog popup = popup();
        EditText email = popup.findViewById(R.id.et_email);
        // Empty, blank, no @, no domain dot and a space in place of @ must each be rejected.
        for (String bad : new String[]{"", "   ", "reader", "reader@shop", "reader shop.example"}) {
            // Cleared each round so the toast read below can only come from this submit.
            ShadowToast.reset();
            email.setText(bad);
            popup.findViewById(R.id.btn_submit).performClick();
            idle();
            assertEquals(bad, "Please enter valid email address", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, popup.findViewById(R.id.tv_thank_you).getVisibility());
            assertTrue(email.isEnabled());
        }
    }

    @Test
    public void cartBadgeHiddenAtZeroElseShowsTheCount() {
        // Stored before launch, so the badge shows the count from the start.
        new Prefs(RuntimeEnvironment.getApplication()).setCartCount(2);
        launch();
        View badge = activity.findViewById(R.id.bottom_nav_ll_cart_badge);
        TextView count = activity.findViewById(R.id.bottom_nav_tv_cart_items);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", count.getText().toString());
        // Worked example: stored 2, add 3 with true gives 5; then 5 with false brings it to 0,
        // which hides the badge; updateCartBadge(1) sets 1, shows the badge and stores "1" as a
        // string in Prefs.
        activity.updateCartBadge(3, true);
        assertEquals("5", count.getText().toString());
        activity.updateCartBadge(5, false);
        assertEquals(View.GONE, badge.getVisibility());
        activity.updateCartBadge(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", count.getText().toString());
        assertEquals("1", new Prefs(activity).getCartCount());
    }

    // ---------------------------------------------------------------- helpers

    private boolean drawerOpen() {
        // The drawer opens from the start edge.
        return activity.drawer.isDrawerOpen(GravityCompat.START);
    }

    private void tapDrawerToggle() {
        // The toggle button has no id, so it is found as the toolbar's ImageButton holding the
        // very drawable the toolbar uses as its navigation icon.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++)
            if (activity.toolbar.getChildAt(i) instanceof ImageButton
                    && ((ImageButton) activity.toolbar.getChildAt(i)).getDrawable() == activity.toolbar.getNavigationIcon()) {
                activity.toolbar.getChildAt(i).performClick();
                settleDrawer();
                return;
            }
        // Fails the test when the toolbar has no such button.
        throw new AssertionError("no drawer toggle in the toolbar");
    }

    /** Runs the drawer's slide to its end (Robolectric does not draw, so nothing calls computeScroll). */
    private void settleDrawer() {
        // 40 steps of 25 ms give one second of looper time, and each step calls computeScroll so
        // the slide moves on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            activity.drawer.computeScroll();
        }
        idle();
    }

    private Menu menu() {
        // Read again at each call, because the drawer menu is filled after start.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private <T extends Fragment> T tapMenu(String title, Class<T> screen) {
        MenuItem item = menuItem(menu(), title);
        if (item == null) throw new AssertionError("no drawer item " + title);
        // Runs the item's action as a tap would, with no flags, then waits for the expected
        // screen.
        menu().performIdentifierAction(item.getItemId(), 0);
        return waitForFragment(screen);
    }

    private <T extends Fragment> T tab(int id, Class<T> screen) {
        activity.findViewById(id).performClick();
        return waitForFragment(screen);
    }

    private Dialog popup() {
        // Waits for a dialog holding the email field, so another dialog showing first is not taken
        // for the popup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_email) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The home screen, opened by its tab if another screen is showing, once its content is in. */
    private View homeView() {
        // current() is read only after the home tab has brought HomeFragment back.
        if (!(current() instanceof HomeFragment)) tab(R.id.bottom_nav_ll_home, HomeFragment.class);
        View home = current().getView();
        RecyclerView sections = home.findViewById(R.id.recyclerView_category);
        // Returns only when both the sections list and the category strip have laid out at least
        // one child.
        waitFor(() -> sections.getChildCount() > 0 && ((RecyclerView) home.findViewById(R.id.recycler_view_category_list)).getChildCount() > 0);
        return home;
    }

    private View banner(View home, int position) {
        // The carousel's first child is taken to be its ViewPager; the wait holds until its
        // adapter has three pages.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.carouselView)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Builds the page for the position directly from the adapter instead of swiping to it.
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Taps the view and returns the "id" argument of the screen it opens. */
    private int open(View view, Class<? extends Fragment> screen) {
        Fragment before = current();
        view.performClick();
        // Needs a different fragment instance of the expected class; a tap that opens nothing
        // keeps this wait unmet.
        waitFor(() -> current() != before && screen.isInstance(current()));
        idle();
        return current().getArguments().getInt("id");
    }

    private static boolean isPlaceholder(ImageView image) {
        Drawable d = image.getDrawable();
        // Placeholder means no drawable or a drawable made from the placeholder resource; a bitmap
        // set from a file has no such resource id.
        return d == null || shadowOf(d).getCreatedFromResId() == R.drawable.profile_placeholder;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A Dialog is not a View, so it needs its own overload.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

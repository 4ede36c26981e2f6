/*
 * Robolectric tests that drive the account screens the way a customer would: login choices,
 * sign-in, sign-up, password reset, My Account, addresses, saved cards, orders, currency and the
 * help screens. Each test calls launch(), taps and types by view id, waits for the expected
 * fragment or dialog text, and checks both the screen and what Prefs stored. Setup shortcuts write
 * a signed-in customer straight into Prefs and place orders through post(), so a test need not
 * walk the whole flow. Tests that switch offline() on check that a failed request leaves the
 * screen and stored state as they were.
 */
package com.caldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.classes.Prefs;
import com.caldedex.fragment.AddressBookFragment;
import com.caldedex.fragment.ChangeOrCancelOrder;
import com.caldedex.fragment.ChatFragment;
import com.caldedex.fragment.CreditCardsFragment;
import com.caldedex.fragment.CurrencyFragment;
import com.caldedex.fragment.FAQFragment;
import com.caldedex.fragment.ForgotPasswordFragment;
import com.caldedex.fragment.FragmentContactUs;
import com.caldedex.fragment.HomeFragment;
import com.caldedex.fragment.LoginFragment;
import com.caldedex.fragment.MoreDetailsFragment;
import com.caldedex.fragment.MyAccountFragment;
import com.caldedex.fragment.OrderHistory;
import com.caldedex.fragment.OrderHistoryDetailFragment;
import com.caldedex.fragment.OrderListFragment;
import com.caldedex.fragment.ReviewsFragment;
import com.caldedex.fragment.SignInFragment;
import com.caldedex.fragment.SignUpFragment;
import com.caldedex.fragment.UpdateAddressBookFragment;
import com.caldedex.fragment.UpdateCreditCardFragment;
import com.caldedex.fragment.UpdateOrderDetailFragment;
import com.caldedex.fragment.VideosFragment;
import com.caldedex.models.CreditCard;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * Extends AppTestBase, which supplies the activity field and the launch, click, type, wait and
 * dialog helpers used throughout.
 */
public class AccountTest extends AppTestBase {

    // ---- login choices

    @Test
    public void loginChoicesOpenSignInSignUpAndSignInWithGoogleAndFacebook() {
        launch();
        // The drawer header's sign-up button opens the login chooser; the same route is used again
        // below after returning home.
        header().findViewById(R.id.header_btn_signup).performClick();
        waitForFragment(LoginFragment.class);
        click(R.id.login_tv_signin);
        waitForFragment(SignInFragment.class);
        // The back image on the sign-in and sign-up forms is expected to return to the chooser,
        // which the waits after each tap require.
        click(R.id.login_img_back);
        waitForFragment(LoginFragment.class);
        click(R.id.login_tv_signup);
        waitForFragment(SignUpFragment.class);
        click(R.id.login_img_back);
        waitForFragment(LoginFragment.class);
        click(R.id.login_tv_signin);
        waitForFragment(SignInFragment.class);
        // The toolbar's linereview_Back, unlike the form's own back image, is expected to leave
        // the login flow for HomeFragment.
        activity.toolbar.findViewById(R.id.linereview_Back).performClick();
        waitForFragment(HomeFragment.class);

        header().findViewById(R.id.header_btn_signup).performClick();
        waitForFragment(LoginFragment.class);
        click(R.id.login_tv_google);
        // The Google choice must start an activity for a result; the test then passes an account
        // straight to googleLoginAction instead of finishing that activity.
        assertEquals(200, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.googleLoginAction(GoogleSignInAccount.fromAccount(new Account("demo@shop.example", "com.google")));
        waitForFragment(MyAccountFragment.class);
        // the activity's own client has no listener and takes a result without failing
        activity.login.SignInResult(new GoogleSignInResult(
                GoogleSignInAccount.fromAccount(new Account("demo@shop.example", "com.google")), Status.RESULT_SUCCESS));
        // The account's full name on My Account and the welcome dialog show that googleLoginAction
        // completed the sign-in, and the later SignInResult call did not change it.
        assertEquals("Demo Customer", text(R.id.ma_tv_name));
        assertEquals("Welcome, Demo.", dialogMessage());

        // Signing out shows the login choices on My Account itself, so the Facebook option is
        // tapped without navigating anywhere.
        click(R.id.ma_ll_sign_out);
        click(R.id.login_tv_facebook);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // The name and email passed to facebookLoginAction must reach My Account; waitFor allows
        // for the screen updating after the call returns.
        activity.facebookLoginAction("Nora Field", "nora@mail.example", "");
        waitFor(() -> "Nora Field".equals(text(R.id.ma_tv_name)));
        assertEquals("nora@mail.example", text(R.id.ma_tv_email));
    }

    // ---- sign in

    @Test
    public void signInFromMyAccountStoresTheCustomerAndShowsMyAccount() {
        launch();
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.login_tv_signin);
        waitForFragment(SignInFragment.class);
        // Offline, the sign-in must fail with the retry dialog and store no login, so a failed
        // request leaves Prefs untouched.
        offline(true);
        signIn("demo@shop.example", "secret123");
        waitFor(() -> "Sign in could not be completed, please try again.".equals(dialogMessage()));
        assertFalse(new Prefs(activity).isLoggedIn());
        // Back online, the same details succeed: user id 1 is stored, My Account shows the full
        // name, and the drawer header shows only the first name.
        offline(false);
        signIn("demo@shop.example", "secret123");
        waitForFragment(MyAccountFragment.class);
        assertEquals("Welcome back, Demo.", dialogMessage());
        assertEquals("Demo Customer", text(R.id.ma_tv_name));
        assertEquals(1, new Prefs(activity).getUserId());
        assertEquals("Demo", ((TextView) header().findViewById(R.id.dh_tv_name)).getText().toString());
    }

    // ---- sign up

    @Test
    public void signUpCreatesTheAccountAndSignsTheCustomerIn() {
        launch();
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.login_tv_signup);
        waitForFragment(SignUpFragment.class);
        type(R.id.login_et_email, "new@mail.example");
        type(R.id.login_et_password, "newpass1");
        // tv_signin is the submit button on both forms; on the sign-up form it creates the account
        // and also logs the customer in, as isLoggedIn confirms.
        click(R.id.tv_signin);
        waitForFragment(MyAccountFragment.class);
        assertEquals("Your account has been created.", dialogMessage());
        assertEquals("new@mail.example", text(R.id.ma_tv_email));
        assertTrue(new Prefs(activity).isLoggedIn());
    }

    // ---- forgot password

    @Test
    public void forgotPasswordChecksTheEmailAndReturnsToSignIn() {
        launch();
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.login_tv_signin);
        waitForFragment(SignInFragment.class);
        click(R.id.login_tv_forgot_password);
        waitForFragment(ForgotPasswordFragment.class);
        // An empty field is refused with a prompt before any request; a filled address is sent,
        // and on success the screen returns to SignInFragment with a dialog naming that address.
        click(R.id.tv_reset_password);
        assertEquals("Please enter email address", dialogMessage());
        type(R.id.login_et_email, "demo@shop.example");
        click(R.id.tv_reset_password);
        waitForFragment(SignInFragment.class);
        assertEquals("We have sent a link to reset your password to demo@shop.example.", dialogMessage());
    }

    // ---- my account

    @Test
    public void myAccountOffersLoginThenOpensTheCustomerScreensAndSignsOut() {
        launch();
        click(R.id.bottom_nav_ll_myaccount);
        waitForFragment(MyAccountFragment.class);
        // Before login, My Account shows the login block and hides the account block; signInAsDemo
        // then writes Prefs directly, and the tab is tapped again before the stored email is read.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ma_ll_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ma_ll_account).getVisibility());

        signInAsDemo();
        click(R.id.bottom_nav_ll_myaccount);
        assertEquals("demo@shop.example", text(R.id.ma_tv_email));
        click(R.id.ma_ll_order_history);
        waitForFragment(OrderHistory.class);
        click(R.id.linereview_Back);
        waitForFragment(MyAccountFragment.class);
        click(R.id.ma_ll_address_book);
        waitForFragment(AddressBookFragment.class);
        // Leaves the address book by the bottom tab, because the next tap needs My Account on
        // screen.
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.ma_ll_saved_cards);
        waitForFragment(CreditCardsFragment.class);
        click(R.id.linereview_Back);
        waitForFragment(MyAccountFragment.class);

        // Sign-out must clear the login in Prefs and show the logged-out parts on both My Account
        // and the drawer header.
        click(R.id.ma_ll_sign_out);
        assertFalse(new Prefs(activity).isLoggedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ma_ll_login).getVisibility());
        assertEquals(View.VISIBLE, header().findViewById(R.id.dh_non_login_content).getVisibility());
    }

    // ---- address book

    @Test
    public void addressBookEditsASavedAddressOnTheServer() {
        launch();
        signInAsDemo();
        drawer(R.string.m_Address);
        waitForFragment(AddressBookFragment.class);
        // Each saved address is listed as the recipient name followed by the location type in
        // brackets.
        assertTrue(texts(activity.findViewById(R.id.frame)).contains("Sara Customer (Home)"));
        // Offline, the edit screen still opens and the city picker still works locally; pressing
        // done without picking keeps the picker's starting city.
        offline(true);
        firstRow(R.id.recycler_view).performClick();
        waitForFragment(UpdateAddressBookFragment.class);
        click(R.id.et_city);
        dialogClick(R.id.btn_done);
        assertEquals("Dubai", text(R.id.et_city));
        // Back online, cancel returns to the list, and the row is reopened only once the list has
        // rows; idle() lets pending work finish before the edit screen is checked.
        offline(false);
        click(R.id.btn_cancel);
        waitFor(() -> firstRow(R.id.recycler_view) != null);
        firstRow(R.id.recycler_view).performClick();
        idle();
        waitForFragment(UpdateAddressBookFragment.class);
        assertEquals("Jumeirah 1", text(R.id.et_address_2));

        // An empty name is refused with a dialog before any request is made.
        type(R.id.et_name, "");
        click(R.id.btn_save);
        assertEquals("Please Enter Name", dialogMessage());
        type(R.id.et_name, "Sara Green");
        // Two city picks in a row must leave the later one, and choosing the location afterwards
        // must not disturb the city field.
        click(R.id.et_city);
        pick("Fujairah");
        dialogClick(R.id.btn_done);
        assertEquals("Fujairah", text(R.id.et_city));
        click(R.id.et_city);
        pick("Abu Dhabi");
        dialogClick(R.id.btn_done);
        click(R.id.et_location);
        pick("Office");
        dialogClick(R.id.btn_done);
        assertEquals("Abu Dhabi", text(R.id.et_city));
        click(R.id.btn_save);
        waitFor(() -> "Your address has been updated.".equals(dialogMessage()));
        dialogClick(R.id.dialog_btn_ok);

        drawer(R.string.m_Address);
        waitFor(() -> texts(activity.findViewById(R.id.frame)).contains("Sara Green (Office)"));
        assertTrue(texts(activity.findViewById(R.id.frame)).contains("Villa 12, Street 5, Jumeirah 1, Abu Dhabi"));
    }

    // ---- saved cards

    @Test
    public void savedCardGetsANewExpiryAndIsDeleted() {
        launch();
        signInAsDemo();
        // Stores one card in Prefs before opening the list, so the list has a first row; its
        // expiry text must appear unchanged on the update screen.
        new Prefs(activity).setCreditCard(new CreditCard("4242424242424242", "Demo Customer", "January, 2099", "1", "123"));
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.ma_ll_saved_cards);
        waitForFragment(CreditCardsFragment.class);
        firstRow(R.id.recycler_view).performClick();
        idle();
        waitForFragment(UpdateCreditCardFragment.class);
        assertEquals("January, 2099", text(R.id.tv_exp_date));

        click(R.id.tv_exp_date);
        // Next year is used so the new expiry lies in the future whatever day the test runs; the
        // picker must offer that year as a row.
        String year = "" + (Calendar.getInstance().get(Calendar.YEAR) + 1);
        pick("May");
        pick(year);
        dialogClick(R.id.btn_done);
        click(R.id.btn_update);
        // The update dialog is read at once, with no wait; after OK the list must show the new
        // expiry as the month name, a comma and the year.
        assertEquals("You have successfully updated your card.", dialogMessage());
        dialogClick(R.id.dialog_btn_ok);
        waitForFragment(CreditCardsFragment.class);
        assertTrue(texts(activity.findViewById(R.id.frame)).contains("May, " + year));

        firstRow(R.id.recycler_view).performClick();
        waitForFragment(UpdateCreditCardFragment.class);
        // Confirming delete must leave the list showing its empty text and the Prefs card lookup
        // for the same id empty.
        click(R.id.btn_delete);
        dialogClick(R.id.dialog_btn_ok);
        waitForFragment(CreditCardsFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cc_tv_empty).getVisibility());
        assertTrue(new Prefs(activity).getCreditCard("1").isEmpty());
    }

    // ---- order history

    @Test
    public void orderHistoryListsOrdersShowsADetailAndTracksAnOrder() {
        launch();
        signInAsDemo();
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.ma_ll_order_history);
        waitForFragment(OrderHistory.class);
        // With no open orders, the open list shows a notice, and dismissing it returns to
        // OrderHistory.
        click(R.id.rr_open_order);
        waitForFragment(OrderListFragment.class);
        waitFor(() -> "You have no open orders.".equals(dialogMessage()));
        dialogClick(R.id.dialog_btn_ok);
        waitForFragment(OrderHistory.class);

        // Past orders load from the server; the first row must carry the order number, and its
        // detail must show the delivered status and the gift message.
        click(R.id.rr_past_order);
        waitForFragment(OrderListFragment.class);
        waitFor(() -> firstRow(R.id.recycler_view) != null);
        assertTrue(texts(firstRow(R.id.recycler_view)).contains("100001"));
        firstRow(R.id.recycler_view).performClick();
        waitForFragment(OrderHistoryDetailFragment.class);
        waitFor(() -> "Delivered".equals(text(R.id.od_tv_order_status)));
        assertEquals("Happy birthday, Sara!", text(R.id.od_tv_message));
        // Back goes up one level at a time: from the detail to the list, then to OrderHistory.
        click(R.id.linereview_Back);
        waitForFragment(OrderListFragment.class);
        click(R.id.linereview_Back);
        waitForFragment(OrderHistory.class);

        // An empty track field is refused locally; with an order number the result panel
        // layout_content_2 becomes visible with the status and destination.
        click(R.id.btn_track);
        assertEquals("Please enter Track number", dialogMessage());
        type(R.id.et_search, "100001");
        click(R.id.btn_track);
        waitFor(() -> activity.findViewById(R.id.layout_content_2).getVisibility() == View.VISIBLE);
        assertEquals("Delivered", text(R.id.tv_status));
        assertEquals("Jumeirah 1, Dubai", text(R.id.tv_destination));
        // Back from OrderHistory ends at My Account; changeFragment is then called directly to
        // check that OrderHistory can also be opened that way.
        click(R.id.linereview_Back);
        waitForFragment(MyAccountFragment.class);
        activity.changeFragment(300, "", OrderHistory.newInstance());
        waitForFragment(OrderHistory.class);
    }

    // ---- change an open order

    @Test
    public void openOrderIsChangedThroughChangeOrCancel() throws Exception {
        launch();
        signInAsDemo();
        // placeOpenOrder creates the order first, so the open list has a row to tap.
        String orderId = placeOpenOrder();
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.ma_ll_order_history);
        click(R.id.rr_open_order);
        waitFor(() -> firstRow(R.id.recycler_view) != null);
        // Offline, confirming change-or-cancel must leave the detail screen showing instead of
        // opening ChangeOrCancelOrder.
        offline(true);
        firstRow(R.id.recycler_view).performClick();
        waitForFragment(OrderHistoryDetailFragment.class);
        click(R.id.od_tv_change_or_cancel);
        dialogClick(R.id.dialog_btn_ok);
        assertTrue(current() instanceof OrderHistoryDetailFragment);
        offline(false);
        // Online again, the helper walks the whole route back in and reaches ChangeOrCancelOrder
        // with the order still Processing.
        openChangeOrCancel(orderId);
        assertEquals("Processing", text(R.id.coc_tv_status));
        click(R.id.coc_btn_change);
        waitForFragment(UpdateOrderDetailFragment.class);
        assertEquals("Sara Customer", text(R.id.uo_et_name));
        // Only the message is changed; after saving, the change screen must show it at once, and
        // the detail screen must show it once it refreshes after back.
        type(R.id.uo_et_message, "See you soon!");
        click(R.id.uo_btn_save);
        waitFor(() -> "Order successfully updated".equals(dialogMessage()));
        dialogClick(R.id.dialog_btn_ok);
        waitForFragment(ChangeOrCancelOrder.class);
        assertEquals("See you soon!", text(R.id.coc_tv_message));
        click(R.id.linereview_Back);
        waitForFragment(OrderHistoryDetailFragment.class);
        waitFor(() -> "See you soon!".equals(text(R.id.od_tv_message)));
    }

    // ---- currency

    @Test
    public void currencyPickedInTheDrawerIsStoredAndUsedForPrices() {
        launch();
        // The home screen starts with no text containing USD, so the later wait proves that the
        // pick changed the shown prices.
        assertFalse(texts(activity.findViewById(R.id.frame)).stream().anyMatch(t -> t.contains("USD")));
        drawer(R.string.m_Currency);
        waitForFragment(CurrencyFragment.class);
        // The radio button must store the currency in Prefs at once, before the screen is left.
        click(R.id.cur_rb_usd);
        assertEquals("USD", new Prefs(activity).getCurrency());
        click(R.id.currency_img_backarrow);
        waitForFragment(HomeFragment.class);
        waitFor(() -> texts(activity.findViewById(R.id.frame)).stream().anyMatch(t -> t.contains("USD")));
    }

    // ---- more

    @Test
    public void moreOpensContactUsAndVideos() {
        launch();
        // The Settings drawer entry opens MoreDetailsFragment; the contact screen's back arrow
        // uses the currency screen's view id and must return to More.
        drawer(R.string.m_Settings);
        waitForFragment(MoreDetailsFragment.class);
        click(R.id.more_ll_contact);
        waitForFragment(FragmentContactUs.class);
        click(R.id.currency_img_backarrow);
        waitForFragment(MoreDetailsFragment.class);
        click(R.id.more_ll_videos);
        waitForFragment(VideosFragment.class);
    }

    // ---- contact us

    @Test
    public void contactUsCallsEmailsAndOpensHelp() {
        launch();
        click(R.id.bottom_nav_ll_more);
        click(R.id.more_ll_contact);
        waitForFragment(FragmentContactUs.class);

        // Calling first asks for CALL_PHONE; the test grants it and replays the permission result
        // by hand, and the dialog that follows must show the shop's phone number.
        click(R.id.lineCall);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("+971 4 000 0000"));
        ShadowDialog.getLatestDialog().dismiss();

        // Email opens a chooser wrapping an ACTION_SEND intent addressed to the app's email string
        // resource.
        click(R.id.lineEmail);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(R.id.lineHelp);
        waitForFragment(ChatFragment.class);
    }

    // ---- FAQ

    @Test
    public void faqShowsTheShopsAnswersAndGoesBackHome() {
        launch();
        drawer(R.string.m_FAQs);
        waitForFragment(FAQFragment.class);
        // The answer is compared with the app's own string resource, so the check follows any
        // change to that text.
        assertTrue(texts(activity.findViewById(R.id.frame)).contains(activity.getString(R.string.faq_a_change)));
        click(R.id.linereview_Back);
        waitForFragment(HomeFragment.class);
    }

    // ---- reviews

    @Test
    public void reviewsOpensTheStorePageAndGoesBackHome() {
        launch();
        drawer(R.string.m_Reviews);
        waitForFragment(ReviewsFragment.class);
        // The review button must open an ACTION_VIEW intent for the app's store page, identified
        // by its package name.
        click(R.id.rev_btn_review);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.caldedex", store.getDataString());
        click(R.id.linereview_Back);
        waitForFragment(HomeFragment.class);
    }

    // ---- rules

    @Test
    public void signInAndSignUpCheckTheirFieldsAndShowTheServersRefusals() {
        launch();
        // The same four failing cases run on the sign-in form and the sign-up form, which share
        // the email, password and tv_signin ids.
        for (int choice : new int[]{R.id.login_tv_signin, R.id.login_tv_signup}) {
            click(R.id.bottom_nav_ll_myaccount);
            click(choice);
            waitFor(() -> activity.findViewById(R.id.tv_signin) != null);
            // Cases cover an empty email, an email without a full domain, an empty password, and a
            // padded password whose raw length is seven yet still gets the length message.
            String[][] cases = {{"", "secret123", "Please enter email address"},
                    {"demo@shop", "secret123", "Please enter valid email address"},
                    {"demo@shop.example", "", "Please enter password"},
                    {"demo@shop.example", " 12345 ", "Password must be greater then six characters"}};
            for (String[] c : cases) {
                signIn(c[0], c[1]);
                assertEquals(c[2], dialogMessage());
            }
        }
        // After the loop the sign-up form is still open, so these valid details reach the server
        // and are refused because the account already exists.
        signIn("demo@shop.example", "secret123");
        waitFor(() -> "An account for demo@shop.example already exists. Please sign in.".equals(dialogMessage()));

        // A wrong password on the sign-in form must get the server's refusal and store no login.
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.login_tv_signin);
        waitForFragment(SignInFragment.class);
        signIn("demo@shop.example", "wrong-pass");
        waitFor(() -> "Incorrect e-mail address or password.".equals(dialogMessage()));
        assertFalse(new Prefs(activity).isLoggedIn());
    }

    @Test
    public void updateOrderChecksItsFieldsBeforeSaving() throws Exception {
        launch();
        signInAsDemo();
        openChangeOrCancel(placeOpenOrder());
        click(R.id.coc_btn_change);
        waitForFragment(UpdateOrderDetailFragment.class);
        // Each case sets one field, saves, expects its message, then dismisses the dialog and
        // restores the field, so each case meets only its own error; eight digits is an invalid
        // mobile, and a lone space is an empty message.
        String[][] cases = {{"uo_et_name", "", "Please enter recipient name"},
                {"uo_et_address_1", "", "Please enter address 1"},
                {"uo_et_address_2", "", "Please enter address 2"},
                {"uo_et_date", "", "Please enter delivery date"},
                {"uo_et_mobile", "", "Please enter mobile number"},
                {"uo_et_mobile", "12345678", "Please enter valid mobile number"},
                {"uo_et_message", " ", "Please enter gift message"}};
        for (String[] c : cases) {
            // getIdentifier looks the view id up by its name, which lets the cases be kept as
            // plain strings.
            int id = activity.getResources().getIdentifier(c[0], "id", activity.getPackageName());
            String before = text(id);
            type(id, c[1]);
            click(R.id.uo_btn_save);
            assertEquals(c[2], dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
            type(id, before);
        }
    }

    @Test
    public void cancelMovesAnOpenOrderToTheCancelledList() throws Exception {
        launch();
        signInAsDemo();
        String orderId = placeOpenOrder();
        openChangeOrCancel(orderId);
        // Cancel asks for confirmation and then shows a success dialog; after OK the screen moves
        // to an order list whose first row must be the cancelled order.
        click(R.id.coc_btn_cancel);
        dialogClick(R.id.dialog_btn_ok);
        waitFor(() -> "Order successfully cancelled".equals(dialogMessage()));
        dialogClick(R.id.dialog_btn_ok);
        waitForFragment(OrderListFragment.class);
        waitFor(() -> firstRow(R.id.recycler_view) != null);
        assertTrue(texts(firstRow(R.id.recycler_view)).contains(orderId));

        // Back in OrderHistory, the open list must again be empty, proving the order left the open
        // orders.
        click(R.id.linereview_Back);
        waitForFragment(OrderHistory.class);
        click(R.id.rr_open_order);
        waitFor(() -> "You have no open orders.".equals(dialogMessage()));
    }

    // ---- helpers

    private void signIn(String email, String password) {
        // Fills both fields and submits without waiting, so callers wait or read the dialog
        // themselves; it works on either form because both use these ids.
        type(R.id.login_et_email, email);
        type(R.id.login_et_password, password);
        click(R.id.tv_signin);
    }

    /** Setup shortcut: the demo customer as a sign-in stores it. */
    private void signInAsDemo() {
        // No request is made, so this works offline; customer id 1 matches the customer_id that
        // placeOpenOrder sends.
        Prefs prefs = new Prefs(activity);
        prefs.setUserId(1);
        prefs.setEmail("demo@shop.example");
        prefs.setUserInfo("Demo", "Customer", "1", "0501234567", "", 221, "United Arab Emirates");
    }

    private void drawer(int title) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The title is upper-cased before menuItem looks it up; the wait lets the menu fill before
        // the item is looked up again and run.
        String name = activity.getString(title).toUpperCase();
        waitFor(() -> menuItem(nav.getMenu(), name) != null);
        nav.getMenu().performIdentifierAction(menuItem(nav.getMenu(), name).getItemId(), 0);
        // idle() runs the work queued by the menu action before the caller waits for the fragment.
        idle();
    }

    private View firstRow(int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Null covers both a screen without this list and a list with no rows yet, which is what
        // the waitFor calls poll for.
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /** Taps the row showing text in the open bottom sheet. */
    private void pick(String text) {
        // Looks only in the newest dialog, so the sheet must be open; a missing row fails with its
        // text in the message.
        View row = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no row " + text, row);
        row.performClick();
    }

    /** My Account, Order History, Open Orders, the order, and yes to change or cancel. */
    private void openChangeOrCancel(String orderId) {
        // Requires the order to be the first open row and still Processing before asking to change
        // it; dialog OK answers the change-or-cancel prompt.
        click(R.id.bottom_nav_ll_myaccount);
        click(R.id.ma_ll_order_history);
        waitForFragment(OrderHistory.class);
        click(R.id.rr_open_order);
        waitFor(() -> firstRow(R.id.recycler_view) != null);
        assertTrue(texts(firstRow(R.id.recycler_view)).contains(orderId));
        firstRow(R.id.recycler_view).performClick();
        waitForFragment(OrderHistoryDetailFragment.class);
        waitFor(() -> "Processing".equals(text(R.id.od_tv_order_status)));
        click(R.id.od_tv_change_or_cancel);
        dialogClick(R.id.dialog_btn_ok);
        waitForFragment(ChangeOrCancelOrder.class);
    }

    /** Setup shortcut: a cash-on-delivery order for the demo customer, placed by direct calls to the stub. */
    private String placeOpenOrder() throws Exception {
        // Starts three days ahead and steps forward while the day matches either month-day pair in
        // the condition; && binds before ||, so each pair is tested as a whole.
        LocalDate day = LocalDate.now().plusDays(3);
        while (day.getMonthValue() == 1 && day.getDayOfMonth() == 1 || day.getMonthValue() == 12 && day.getDayOfMonth() == 2)
            day = day.plusDays(1);
        // Puts one product in customer 1's cart before the checkout call for the same customer.
        post("action", "add_to_cart", "customer_type", "1", "customer_id", "1",
                "cart_object", "[{\"product_id\":\"38003\",\"qty\":\"1\"}]");
        String reply = post("action", "final_checkout", "customer_type", "1", "customer_id", "1",
                "payment_method", "Cash On Delivery", "delivery_date", day.toString(), "firstname", "Sara Customer",
                "location", "Home", "street_address", "Villa 12, Street 5", "suburb", "Jumeirah 1", "city", "Dubai",
                "mobile", "0507654321", "yourMessage", "Enjoy");
        // The reply must be JSON holding an order_id string; without it getString throws
        // JSONException and the test fails.
        return new org.json.JSONObject(reply).getString("order_id");
    }
}

/*
 * Drives the shopping app through Robolectric, from the cart tab to a placed order, and checks
 * each screen and each rule that can stop a checkout. Tests set up state in two ways: they post
 * forms straight to the stub server as customer 1 (addToCart, finishingPlus), and they write Prefs
 * directly (signIn, setRecipient, toSummary). Then they launch the activity and act on its views.
 * The flow helpers chain these shortcuts so a test can start partway through checkout. Cart and
 * order state is read back from the server to check what a screen did, and the offline switch is
 * turned on around steps whose data must not arrive.
 */
package com.caldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.caldedex.classes.Prefs;
import com.caldedex.fragment.CartFragment;
import com.caldedex.fragment.CashOnDeliveryFragment;
import com.caldedex.fragment.DeliveryAddressesFragment;
import com.caldedex.fragment.DeliveryFragment;
import com.caldedex.fragment.DiscountFragment;
import com.caldedex.fragment.HomeFragment;
import com.caldedex.fragment.LoginFragment;
import com.caldedex.fragment.OrderProcessedFragment;
import com.caldedex.fragment.OrderSummary;
import com.caldedex.fragment.PaymentCreditCardFragment;
import com.caldedex.fragment.PaymentMethodFragment;
import com.caldedex.fragment.ProductDetailFragment;
import com.caldedex.fragment.SavedAddressesFragment;
import com.caldedex.fragment.SignInFragment;
import com.caldedex.models.CreditCard;
import com.caldedex.stub.ShopServer;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.Arrays;
import java.util.List;

/** The cart and checkout, from the cart to a placed order, against the stub server. */
public class CheckoutTest extends AppTestBase {

    /**
     * The prices in these comments add up to the totals asserted below. For example, one lily plus
     * AED 20 shipping gives the AED 210.00 that toSummary waits for.
     */
    private static final String LILY = "38002";      // AED 190
    private static final String BALLOON = "38502";   // add-on, AED 25 as an add-on
    private static final String TEDDY = "38501";     // add-on, AED 49 as an add-on
    /**
     * This number passes every check in cardDetailsAreChecked and is the one charged in the card
     * tests. A number that differs only in its last digit is refused.
     */
    private static final String VISA = "4242424242424242";

    // ------------------------------------------------------------------ features

    @Test
    public void cartTabShowsTheServersItemsOrTheEmptyDialog() {
        // No one is signed in and the cart is empty, so the cart tab opens only the empty-cart
        // dialog. OK on that dialog returns to home.
        launch();
        click(R.id.bottom_nav_ll_cart);
        assertEquals("Your Shopping Cart is empty", dialogMessage());
        dialogClick(R.id.dialog_btn_ok);
        waitForFragment(HomeFragment.class);

        // The product screen is opened directly by id. Adding to cart from it moves straight on to
        // the add-on screen, not to the cart.
        Bundle args = new Bundle();
        args.putInt("id", Integer.parseInt(LILY));
        ProductDetailFragment product = new ProductDetailFragment();
        product.setArguments(args);
        activity.changeFragment(100, product);
        waitForFragment(ProductDetailFragment.class);
        click(R.id.pd_ll_add_to_cart);
        waitForFragment(DiscountFragment.class);

        click(R.id.bottom_nav_ll_cart);
        CartFragment cart = waitForFragment(CartFragment.class);
        List<String> shown = texts(cart.getView());
        // The cart row must show the name, unit price and quantity, plus an item count, and the
        // badge then reads 1.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("White Lily Arrangement", "AED 190.00", "1", "1 items")));
        assertEquals("AED 190.00", text(R.id.cart_tv_sub_total));
        assertEquals("1", badge());
    }

    @Test
    public void cartEditsQuantitiesDeletesAndClears() {
        signIn();
        launch();
        offline(true);   // the cart never loads: Edit has nothing to act on
        click(R.id.bottom_nav_ll_cart);
        waitForFragment(CartFragment.class);
        // The label check shows the tap left edit mode off.
        click(R.id.toolbar_tv_edit);
        assertEquals("Edit", text(R.id.toolbar_tv_edit));
        offline(false);

        // Setup is one lily plus two of the second product. The plus on row 0 raises the lily to 2
        // and the badge to 4. After the minus, the AED 360 subtotal is 190 plus 170, so the second
        // product costs AED 85 each.
        addToCart(LILY, 1);
        addToCart("38301", 2);
        openCart();
        rowClick(0, R.id.cr_tv_plus);
        waitFor(() -> "4".equals(badge()) && "2".equals(rowText(0, R.id.cr_tv_qty)));
        rowClick(0, R.id.cr_tv_minus);
        waitFor(() -> "3".equals(badge()) && "AED 360.00".equals(text(R.id.cart_tv_sub_total)));

        // In edit mode the clear control appears. Deleting the lily row leaves the two AED 85
        // items, so the badge reads 2 and the subtotal AED 170.
        click(R.id.toolbar_tv_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_clear).getVisibility());
        rowClick(0, R.id.cr_tv_delete);
        waitFor(() -> "2".equals(badge()) && "AED 170.00".equals(text(R.id.cart_tv_sub_total)));
        assertFalse(texts(current().getView()).contains("White Lily Arrangement"));

        // Clearing asks for confirmation. After OK, the empty-cart dialog appears, the badge
        // hides, and the server's cart for customer 1 answers with a false result.
        click(R.id.toolbar_tv_edit);
        click(R.id.toolbar_clear);
        assertEquals("Do you really want to clear Cart ?", dialogMessage());
        dialogClick(R.id.dialog_btn_ok);
        waitFor(() -> "Your Shopping Cart is empty".equals(dialogMessage()));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_nav_ll_cart_badge).getVisibility());
        assertTrue(post("action", "get_cart", "customer_id", "1", "customer_type", "1").contains("\"result\":\"false\""));
    }

    @Test
    public void checkoutSignedOutGoesThroughLoginBackToCartThenAddOns() {
        // The lily goes into the guest cart, keyed by device id with customer type 0. No user id
        // is set, so checkout must go through login first.
        Prefs prefs = prefs();
        post("action", "add_to_cart", "customer_id", Prefs.getDeviceId(RuntimeEnvironment.getApplication()),
                "customer_type", "0", "cart_object", "[{\"product_id\":\"" + LILY + "\",\"qty\":\"1\"}]");
        openCart();
        click(R.id.cart_btn_checkout);
        waitForFragment(LoginFragment.class);
        click(R.id.login_tv_signin);
        waitForFragment(SignInFragment.class);
        type(R.id.login_et_email, "demo@shop.example");
        type(R.id.login_et_password, "secret123");
        click(R.id.tv_signin);
        // After sign-in the app returns to the cart, not home. The lily must still be listed
        // before checkout is tried again, and this time it reaches the add-ons.
        CartFragment cart = waitForFragment(CartFragment.class);
        assertTrue(prefs.isLoggedIn());
        waitFor(() -> texts(cart.getView()).contains("White Lily Arrangement"));
        click(R.id.cart_btn_checkout);
        waitForFragment(DiscountFragment.class);
    }

    @Test
    public void addOnsShowCartQuantitiesChangeTheBadgeAndLeadOnOrBack() {
        signIn();
        // The lily plus one balloon added as an add-on makes a cart of 2. On the add-on screen,
        // plus takes the badge to 3. Two minus steps then take the balloon from 2 to 0 and the
        // badge to 1.
        addToCart(LILY, 1);
        finishingPlus(BALLOON);
        openCart();
        click(R.id.cart_btn_checkout);
        DiscountFragment addOns = waitForFragment(DiscountFragment.class);
        assertEquals("Add a finishing touch to your gift", text(R.id.heading));
        // The balloon is found by name because its position in the add-on list is not fixed.
        int balloon = rowIndex("Balloon Bunch");
        assertEquals("1", rowText(balloon, R.id.dr_tv_qty));
        assertEquals("AED 25.00", rowText(balloon, R.id.dr_tv_discounted));
        rowClick(balloon, R.id.dr_tv_plus);
        waitFor(() -> "3".equals(badge()));
        rowClick(balloon, R.id.dr_tv_minus);
        rowClick(balloon, R.id.dr_tv_minus);
        waitFor(() -> "1".equals(badge()));
        assertEquals("0", rowText(balloon, R.id.dr_tv_qty));

        // The add-on screen's continue control uses the product screen's add-to-cart id. Back from
        // the recipient form returns to the add-ons, and back again returns to the cart.
        click(R.id.pd_ll_add_to_cart);
        waitForFragment(DeliveryAddressesFragment.class);
        click(R.id.linereview_Back);
        waitForFragment(DiscountFragment.class);
        click(R.id.linereview_Back);
        waitForFragment(CartFragment.class);
    }

    @Test
    public void recipientFormStoresTheAddressOrTakesASavedOne() {
        toRecipient();
        // Location and city come from sheets. Pressing Done without touching them gives Office and
        // Dubai here, which is what the stored address holds.
        type(R.id.da_et_name, "Mona");
        type(R.id.da_et_relationship, "Friend");
        click(R.id.da_et_location);
        dialogClick(R.id.btn_done);
        click(R.id.da_et_city);
        dialogClick(R.id.btn_done);
        type(R.id.da_et_add_1, "Tower 3, Flat 201");
        type(R.id.da_et_add_2, "Marina");
        type(R.id.da_et_mobile, "0501112222");
        click(R.id.da_btn_continue);
        waitForFragment(DeliveryFragment.class);
        // getDeliveryAddress returns eight entries: the seven stored fields, with an empty entry
        // between city and mobile.
        assertEquals(Arrays.asList("Mona", "Friend", "Office", "Tower 3, Flat 201", "Marina", "Dubai", "", "0501112222"),
                prefs().getDeliveryAddress());

        // Going back refills the form from the stored address. Picking the only saved address from
        // the server then replaces the name, first line and mobile.
        click(R.id.linereview_Back);
        waitForFragment(DeliveryAddressesFragment.class);
        assertEquals("Mona", text(R.id.da_et_name));
        click(R.id.da_tv_saved);
        waitForFragment(SavedAddressesFragment.class);
        waitFor(() -> ((RecyclerView) find(R.id.recycler_view)).getChildCount() == 1);
        ((RecyclerView) find(R.id.recycler_view)).getChildAt(0).performClick();
        waitForFragment(DeliveryAddressesFragment.class);
        assertEquals("Sara Customer", text(R.id.da_et_name));
        assertEquals("Villa 12, Street 5", text(R.id.da_et_add_1));
        assertEquals("0507654321", text(R.id.da_et_mobile));
    }

    @Test
    public void deliveryDetailsNeedADateAndTimeThenOpenTheSummary() {
        signIn();
        addToCart(LILY, 1);
        setRecipient();
        launch();
        offline(true);   // no occasions arrive: Done in the occasion sheet chooses nothing
        activity.changeFragment(100, new DeliveryFragment());
        waitForFragment(DeliveryFragment.class);
        click(R.id.et_occasion);
        dialogClick(R.id.btn_done);
        assertEquals("", text(R.id.et_occasion));
        offline(false);
        // A fresh DeliveryFragment is started while online, so the occasions load this time.
        activity.changeFragment(100, new DeliveryFragment());
        waitForFragment(DeliveryFragment.class);
        // Send checks the date before the time, and the time picker refuses to open until a date
        // is set.
        click(R.id.relative_send);
        assertEquals("Please Select Date.", dialogMessage());
        click(R.id.et_time);
        assertEquals("Please Select Delivery Date First", dialogMessage());

        // deliveryDate gives a date at least three days ahead that is outside its skip list, so
        // the picker accepts it.
        String date = deliveryDate();
        click(R.id.et_date);
        pickDate(LocalDate.parse(date));
        assertEquals(date, text(R.id.et_date));
        click(R.id.relative_send);
        assertEquals("Please Select Time.", dialogMessage());
        // The slot listed as 09:00 AM - 12:00 PM is stored and shown as 09-12 after Done.
        click(R.id.et_time);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view) != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("09:00 AM - 12:00 PM"));
        dialogClick(R.id.btn_done);
        assertEquals("09-12", text(R.id.et_time));
        click(R.id.et_occasion);
        dialogClick(R.id.btn_done);
        String occasion = text(R.id.et_occasion);
        assertFalse(occasion.isEmpty());
        // Ticking the anonymous box replaces the signature with ANONYMOUS and makes isAnno true.
        type(R.id.et_gift_message, "Happy birthday");
        ((android.widget.CheckBox) find(R.id.chk_anno)).setChecked(true);
        assertEquals("ANONYMOUS", text(R.id.et_sign));
        click(R.id.relative_send);
        waitForFragment(OrderSummary.class);
        // getDelivery is read at indices 0, 1, 3, 4 and 5, which hold date, slot, message,
        // signature and occasion. Index 2 is not compared.
        List<String> delivery = prefs().getDelivery();
        assertEquals(Arrays.asList(date, "09-12", "Happy birthday", "ANONYMOUS", occasion),
                Arrays.asList(delivery.get(0), delivery.get(1), delivery.get(3), delivery.get(4), delivery.get(5)));
        assertTrue(prefs().isAnno());
    }

    @Test
    public void orderSummaryShowsTotalsCouponsRewardsAndProceeds() {
        // toSummary sets up one lily, the stored recipient and a 12-15 slot, so the summary shows
        // that slot after the date.
        toSummary(deliveryDate());
        List<String> shown = texts(current().getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Mona", "Tower 3, Flat 201", "0501112222",
                deliveryDate() + ", 12-15", "Happy birthday", "Love, Ali", "White Lily Arrangement", "Review products (1)")));
        // Subtotal 190 plus shipping 20 makes the 210 total. The VAT line is shown on its own and
        // is not added in.
        assertEquals("AED 190.00", text(R.id.tv_subtotal_amount));
        assertEquals("AED 20.00", text(R.id.tv_shipping_amount));
        assertEquals("AED 210.00", text(R.id.tv_total_amount));
        assertEquals("AED 10.00", text(R.id.tv_vat_amount));

        // An empty coupon is refused with a prompt. An unknown code is refused by the server and
        // leaves the total at 210.
        click(R.id.tab_ll_coupon);
        click(R.id.tab_content_btn_coupon);
        assertEquals("Please enter Coupon Code", dialogMessage());
        type(R.id.tab_content_et_coupon, "NOPE");
        click(R.id.tab_content_btn_coupon);
        waitFor(() -> "Sorry, the coupon code NOPE is not valid.".equals(dialogMessage()));
        assertEquals("AED 210.00", text(R.id.tv_total_amount));

        // Redeeming the 250-point balance, worth AED 25, brings 210 down to 185. The same button,
        // relabelled, gives the points back and restores 210.
        click(R.id.tab_ll_rewards);
        assertEquals("Balance : 250 points worth AED 25", text(R.id.tab_content_tv_reward));
        click(R.id.btn_tab_reward);
        waitFor(() -> "AED 185.00".equals(text(R.id.tv_total_amount)));
        assertEquals("Refund to account", text(R.id.btn_tab_reward));
        click(R.id.btn_tab_reward);
        waitFor(() -> "AED 210.00".equals(text(R.id.tv_total_amount)));

        click(R.id.os_btn_send);
        waitForFragment(PaymentMethodFragment.class);
    }

    @Test
    public void paymentChoiceOpensCashCardOrPayPal() {
        toPaymentChoice();
        // Cash and card each open their screen, and back returns to the choice. PayPal instead
        // starts the SDK's PaymentActivity, which is read from Robolectric's record of started
        // activities.
        click(R.id.pm_ll_cod);
        waitForFragment(CashOnDeliveryFragment.class);
        click(R.id.linereview_Back);
        waitForFragment(PaymentMethodFragment.class);
        click(R.id.pm_ll_card);
        waitForFragment(PaymentCreditCardFragment.class);
        click(R.id.linereview_Back);
        waitForFragment(PaymentMethodFragment.class);
        click(R.id.pm_ll_paypal);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cashOnDeliveryWithRewardsPlacesTheOrderForTheOtherAddress() {
        // Rewards bring the total to 185 before payment. The cash screen must show that total, the
        // rewards label and the 190 product total.
        toSummary(deliveryDate());
        click(R.id.tab_ll_rewards);
        click(R.id.btn_tab_reward);
        waitFor(() -> "AED 185.00".equals(text(R.id.tv_total_amount)));
        click(R.id.os_btn_send);
        waitForFragment(PaymentMethodFragment.class);
        offline(true);   // no cities arrive: Done in the city sheet chooses nothing
        click(R.id.pm_ll_cod);
        waitForFragment(CashOnDeliveryFragment.class);
        click(R.id.cod_et_city);
        dialogClick(R.id.btn_done);
        // The city already holds Dubai from the stored recipient, so an empty sheet leaves it
        // unchanged.
        assertEquals("Dubai", text(R.id.cod_et_city));
        offline(false);
        // Leaving and re-entering while online reloads the cash screen so its totals arrive.
        click(R.id.linereview_Back);
        waitForFragment(PaymentMethodFragment.class);
        click(R.id.pm_ll_cod);
        waitForFragment(CashOnDeliveryFragment.class);
        waitFor(() -> "AED 185.00".equals(text(R.id.cod_tv_order_total)));
        assertEquals("Rewards Discount", text(R.id.tv_discount_text));
        assertEquals("AED 190.00", text(R.id.tv_product_total_amount));
        assertEquals("Tower 3, Flat 201", text(R.id.cod_et_add_1));

        // The second tab takes a different address. Submit checks the name first. Later, Fujairah
        // is tapped in the city sheet before Done.
        click(R.id.tab_2);
        click(R.id.btn_submit);
        assertEquals("Please enter name", dialogMessage());
        type(R.id.cod_et_name, "Omar");
        type(R.id.cod_et_loc, "Home");
        type(R.id.cod_et_add_1, "Villa 9, Street 2");
        type(R.id.cod_et_add_2, "Al Barsha");
        click(R.id.cod_et_city);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fujairah").performClick();
        dialogClick(R.id.btn_done);
        assertEquals("Fujairah", text(R.id.cod_et_city));
        type(R.id.cod_et_mobile, "0503334444");
        click(R.id.btn_submit);
        // The order is read back from the server by the id in Prefs. It must carry the other
        // address's name and street and the 185 value, and afterwards the cart must be empty and
        // the badge hidden.
        OrderProcessedFragment done = waitForFragment(OrderProcessedFragment.class);
        String orderId = prefs().getOrderId();
        String order = post("action", "get_open_order_detail", "customer_id", "1", "order_id", orderId);
        assertTrue(order, order.contains("\"delivered_to\":\"Omar\""));
        assertTrue(order, order.contains("\"delivery_street_addr\":\"Villa 9, Street 2\""));
        assertTrue(order, order.contains("\"order_value\":\"AED 185.00\""));
        assertTrue(texts(done.getView()).contains("Your order number is " + orderId));
        assertTrue(cartIsEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_nav_ll_cart_badge).getVisibility());
    }

    @Test
    public void cardPaymentWithAnApprovedChargePlacesTheOrderAndSavesTheCard() {
        // A card stored for customer 1 must appear masked on the card screen, showing only its
        // last four digits.
        prefs().setCreditCard(new CreditCard("5555555555554444", "Demo Customer", "March, 2031", "1", "321"));
        finishingPlus(TEDDY);
        finishingPlus(BALLOON);
        // The items come to 190 + 49 + 25 = 264, and 20 shipping gives 284. SAVE10 takes 10% of
        // the 264 subtotal, which is 26.40, leaving 257.60.
        toSummary(deliveryDate(), "AED 284.00");
        click(R.id.tab_ll_coupon);
        type(R.id.tab_content_et_coupon, "SAVE10");
        click(R.id.tab_content_btn_coupon);
        waitFor(() -> "AED 257.60".equals(text(R.id.tv_total_amount)));   // a total with cents: 25760 fils to charge
        click(R.id.os_btn_send);
        waitForFragment(PaymentMethodFragment.class);
        // This test turns on charge approval here. The declined-charge test never makes this call.
        ShopServer.setChargesApproved(true);
        click(R.id.pm_ll_card);
        waitForFragment(PaymentCreditCardFragment.class);
        assertTrue(texts(current().getView()).contains("XXXX XXXX XXXX 4444"));
        // A new card is entered instead of the stored one. The switch asks for it to be saved, and
        // isCCStored confirms that for customer 1.
        click(R.id.ll_add_new);
        enterCard(VISA, "Demo Customer", "123");
        ((android.widget.CompoundButton) find(R.id.et_switch)).setChecked(true);
        click(R.id.btn_use_card);
        waitForFragment(OrderProcessedFragment.class);
        // The new order id must appear in the open orders.
        assertTrue(post("action", "get_open_order", "customer_id", "1").contains("\"order_id\":\"" + prefs().getOrderId() + "\""));
        assertTrue(prefs().isCCStored(VISA, "1"));
        assertTrue(cartIsEmpty());
    }

    @Test
    public void payPalStartsTheSdkAndItsResultPlacesTheOrderOrShowsTheError() throws Exception {
        // The amounts are compared as BigDecimal because compareTo ignores scale, so the JSON may
        // write the same value differently from the stored string.
        toPaymentChoice();
        click(R.id.pm_ll_paypal);
        Intent started = shadowOf(activity).getNextStartedActivity();
        PayPalPayment payment = started.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals("57.18", prefs().getPAYPALCheckoutAmout());
        assertEquals(0, new BigDecimal("57.18").compareTo(new BigDecimal(payment.toJSONObject().getString("amount"))));

        // Results are sent back against the same start intent. A confirmation in the created state
        // shows the error and keeps the cart. One in the approved state places an order paid by
        // PayPal.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, payPalResult(payment, "created"));
        idle();
        assertEquals("Some information are not valid, please check the card details again.", dialogMessage());
        assertFalse(cartIsEmpty());

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, payPalResult(payment, "approved"));
        waitForFragment(OrderProcessedFragment.class);
        assertTrue(post("action", "get_open_order_detail", "customer_id", "1", "order_id", prefs().getOrderId())
                .contains("\"payment_method\":\"PayPal\""));

        // An approved payment whose final checkout gets no answer shows the error.
        ShadowDialog.reset();
        // Dialogs were reset just before, so the message read after idle must come from this
        // attempt.
        offline(true);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, payPalResult(payment, "approved"));
        idle();
        assertEquals("Some information are not valid, please check the card details again.", dialogMessage());
    }

    @Test
    public void orderProcessedShowsNumberAndPointsAndGoesBackToShopping() {
        launch();
        // setOrders takes the order number, then the points, and the screen shows each in its own
        // line. Continue returns to home.
        prefs().setOrders("100777", "210");
        activity.changeFragment(100, new OrderProcessedFragment());
        waitForFragment(OrderProcessedFragment.class);
        assertEquals("Your order number is 100777", text(R.id.op_tv_order_no));
        assertEquals("You earned 210 reward points", text(R.id.op_tv_points));
        click(R.id.op_btn_continue);
        waitForFragment(HomeFragment.class);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void checkoutNeedsTheMinimumOrderValue() {
        // The balloon alone is AED 25, under the AED 50 minimum, so checkout stays on the cart.
        // One more makes exactly 50, which passes.
        signIn();
        finishingPlus(BALLOON);
        openCart();
        click(R.id.cart_btn_checkout);
        assertEquals("Value of your shopping cart is below minimum order limit of AED 50.00 . Please add more products to your shopping cart.",
                dialogMessage());
        assertTrue(current() instanceof CartFragment);
        rowClick(0, R.id.cr_tv_plus);
        waitFor(() -> "AED 50.00".equals(text(R.id.cart_tv_sub_total)));
        click(R.id.cart_btn_checkout);
        waitForFragment(DiscountFragment.class);
    }

    @Test
    public void recipientFormNeedsEveryField() {
        toRecipient();
        // Each round clicks continue, expects the message for the first empty field, then fills
        // that field with x. The messages therefore must stay in the same order as the fields.
        String[] messages = {"Please enter name", "Please enter relationship", "Please select location", "Please enter address 1",
                "Please enter address 2", "Please select city", "Please enter mobile number"};
        int[] fields = {R.id.da_et_name, R.id.da_et_relationship, R.id.da_et_location, R.id.da_et_add_1, R.id.da_et_add_2,
                R.id.da_et_city, R.id.da_et_mobile};
        for (int i = 0; i < fields.length; i++) {
            click(R.id.da_btn_continue);
            assertEquals(messages[i], dialogMessage());
            type(fields[i], "x");
        }
        // Once all seven fields are filled, even with x, the form moves on.
        click(R.id.da_btn_continue);
        waitForFragment(DeliveryFragment.class);
    }

    @Test
    public void cardDetailsAreChecked() {
        toPaymentChoice();
        click(R.id.pm_ll_card);
        waitForFragment(PaymentCreditCardFragment.class);
        // The checks run in this order: holder, number, card type, number validity, CVV. Each is
        // tripped in turn, and the screen never leaves.
        click(R.id.btn_use_card);
        assertEquals("Please Enter Card Holder Name", dialogMessage());
        type(R.id.et_card_holder_name, "Demo Customer");
        click(R.id.btn_use_card);
        assertEquals("Please Enter Card Number", dialogMessage());
        enterCard("9111111111111111", "Demo Customer", "123");
        click(R.id.btn_use_card);
        assertEquals("Sorry, we only accept Visa, Master Card, American Express and Discover cards.", dialogMessage());
        // This number differs from VISA only in its last digit and is refused.
        type(R.id.et_card_number, "4242424242424241");
        click(R.id.btn_use_card);
        assertEquals("Some information are not valid, please check the card details again.", dialogMessage());
        type(R.id.et_card_number, VISA);
        // A two-digit CVV with a good number is refused with the same message.
        type(R.id.et_card_cvv, "12");
        click(R.id.btn_use_card);
        assertEquals("Some information are not valid, please check the card details again.", dialogMessage());
        assertTrue(current() instanceof PaymentCreditCardFragment);
    }

    @Test
    public void couponChangesTheTotals() {
        // SAVE10 takes 19, a tenth of the 190 subtotal, giving 191. The code is stored in Prefs
        // and still applies after going to payment and back.
        toSummary(deliveryDate());
        click(R.id.tab_ll_coupon);
        type(R.id.tab_content_et_coupon, "SAVE10");
        click(R.id.tab_content_btn_coupon);
        waitFor(() -> "AED 191.00".equals(text(R.id.tv_total_amount)));
        assertEquals("Coupon SAVE10 applied: you save AED 19.00.", dialogMessage());
        assertEquals("-AED 19.00", text(R.id.tv_discount_amount));
        assertEquals("SAVE10", prefs().getCouponCode());

        click(R.id.os_btn_send);
        waitForFragment(PaymentMethodFragment.class);
        click(R.id.linereview_Back);
        waitForFragment(OrderSummary.class);
        waitFor(() -> "AED 191.00".equals(text(R.id.tv_total_amount)));
        // FLAT25 needs an order of 200 and the subtotal is 190, so it is refused. The total
        // returns to 210 with the discount line hidden, so SAVE10 no longer applies either.
        type(R.id.tab_content_et_coupon, "FLAT25");
        click(R.id.tab_content_btn_coupon);
        waitFor(() -> "The coupon FLAT25 needs an order of AED 200.00 or more.".equals(dialogMessage()));
        assertEquals("AED 210.00", text(R.id.tv_total_amount));
        assertEquals(View.GONE, find(R.id.tv_discount_amount).getVisibility());
    }

    @Test
    public void aClosedDeliveryDateIsRefusedAtProceed() {
        // January 1 of next year is always in the future. deliveryDate skips it, and here it is
        // refused at proceed.
        LocalDate newYear = LocalDate.of(LocalDate.now().getYear() + 1, 1, 1);
        toSummary(newYear.toString());
        click(R.id.os_btn_send);
        waitFor(() -> dialogMessage().startsWith("We are closed on New Year's Day"));
        assertTrue(current() instanceof OrderSummary);
    }

    @Test
    public void aDeclinedChargeShowsTheErrorAndPlacesNoOrder() {
        // Charges are not approved in this test. The screen stays, the cart keeps its item, and
        // the open-orders reply is unchanged.
        toPaymentChoice();
        click(R.id.pm_ll_card);
        waitForFragment(PaymentCreditCardFragment.class);
        String ordersBefore = post("action", "get_open_order", "customer_id", "1");
        enterCard(VISA, "Demo Customer", "123");
        click(R.id.btn_use_card);
        waitFor(() -> "Some information are not valid, please check the card details again.".equals(dialogMessage()));
        assertTrue(current() instanceof PaymentCreditCardFragment);
        assertFalse(cartIsEmpty());
        assertEquals(ordersBefore, post("action", "get_open_order", "customer_id", "1"));

        // The error dialog is closed before trying again.
        dialogClick(R.id.dialog_btn_ok);
        offline(true);   // the gateway cannot be reached: the failure still closes the spinner and says so
        click(R.id.btn_use_card);
        waitFor(() -> "Some information are not valid, please check the card details again.".equals(dialogMessage()));
    }

    // ------------------------------------------------------------------ flow helpers

    /** Signed in as the demo user, one lily in the cart, through the cart and the add-ons to the recipient form. */
    private void toRecipient() {
        signIn();
        addToCart(LILY, 1);
        openCart();
        click(R.id.cart_btn_checkout);
        waitForFragment(DiscountFragment.class);
        click(R.id.pd_ll_add_to_cart);
        waitForFragment(DeliveryAddressesFragment.class);
    }

    /**
     * Default total: one lily at 190 plus 20 shipping.
     */
    private void toSummary(String date) {
        toSummary(date, "AED 210.00");
    }

    /** Setup shortcut: what the recipient and delivery screens store, then the order summary with this total. */
    private void toSummary(String date, String total) {
        // The recipient and delivery details go straight into Prefs, skipping their screens. The
        // summary is then opened directly, and the wait ends only once the expected total has
        // loaded.
        signIn();
        addToCart(LILY, 1);
        setRecipient();
        // The arguments are date, slot, a third value, occasion, message, signature and the
        // anonymous flag. The readers return the occasion last.
        prefs().setDelivery(date, "12-15", "1", "Birthday", "Happy birthday", "Love, Ali", false);
        launch();
        activity.changeFragment(100, new OrderSummary());
        waitForFragment(OrderSummary.class);
        waitFor(() -> total.equals(text(R.id.tv_total_amount)));
    }

    private void toPaymentChoice() {
        // The shortest route to the payment choice: a seeded summary, then proceed.
        toSummary(deliveryDate());
        click(R.id.os_btn_send);
        waitForFragment(PaymentMethodFragment.class);
    }

    private void setRecipient() {
        // These are the same values the recipient form stores, so later screens can show them.
        prefs().setDeliveryAddress("Mona", "Friend", "Office", "Tower 3, Flat 201", "Marina", "Dubai", "0501112222");
    }

    private void openCart() {
        // The activity is launched only if none exists yet, so callers that already launched keep
        // their screen. Waiting for rows means the cart has loaded from the server.
        if (activity == null) launch();
        click(R.id.bottom_nav_ll_cart);
        CartFragment cart = waitForFragment(CartFragment.class);
        waitFor(() -> ((RecyclerView) cart.getView().findViewById(R.id.cart_recycler)).getChildCount() > 0);
    }

    private void enterCard(String number, String holder, String cvv) {
        // The expiry is not typed; it is whatever the picker gives on Done.
        type(R.id.et_card_number, number);
        type(R.id.et_card_holder_name, holder);
        type(R.id.et_card_cvv, cvv);
        click(R.id.tv_card_exp_dt);
        dialogClick(R.id.btn_done);
    }

    private Intent payPalResult(PayPalPayment payment, String state) {
        // The SDK's result objects are built from parcels so the confirmation can be in a chosen
        // state. Each parcel is rewound to position 0 before its creator reads it, and the values
        // are written in the order the creator reads them back.
        Parcel proof = Parcel.obtain();
        for (String s : new String[]{state, "PAY-TEST-1", "2024-01-01T10:00:00Z", "sale", null}) proof.writeString(s);
        proof.setDataPosition(0);
        ProofOfPayment pop = (ProofOfPayment) ((Parcelable.Creator<?>) ProofOfPayment.CREATOR).createFromParcel(proof);
        // The confirmation parcel holds an environment name, the payment that was started and the
        // proof, so the result refers to that same payment.
        Parcel p = Parcel.obtain();
        p.writeString("sandbox");
        p.writeParcelable(payment, 0);
        p.writeParcelable(pop, 0);
        p.setDataPosition(0);
        PaymentConfirmation confirmation = (PaymentConfirmation) ((Parcelable.Creator<?>) PaymentConfirmation.CREATOR).createFromParcel(p);
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation);
    }

    // ------------------------------------------------------------------ small helpers

    private Prefs prefs() {
        // Each call builds a new Prefs. The tests rely on values written through one instance
        // being read back through another.
        return new Prefs(RuntimeEnvironment.getApplication());
    }

    private void signIn() {
        // User id 1 matches the customer_id 1 that the server helpers post, and it makes
        // isLoggedIn true with customer type 1.
        prefs().setUserId(1);
        prefs().setEmail("demo@shop.example");
    }

    private static String deliveryDate() {
        // Starts three days ahead and moves forward one day at a time past any month-day in the
        // list, compared in MonthDay's --MM-dd form. The result is never one of the listed days.
        LocalDate d = LocalDate.now().plusDays(3);
        while (Arrays.asList("--01-01", "--12-02", "--02-14").contains(MonthDay.from(d).toString())) d = d.plusDays(1);
        return d.toString();
    }

    private void addToCart(String pid, int qty) {
        // Writes straight to the stub cart of customer 1 as a signed-in customer.
        post("action", "add_to_cart", "customer_id", "1", "customer_type", "1",
                "cart_object", "[{\"product_id\":\"" + pid + "\",\"qty\":\"" + qty + "\"}]");
    }

    private void finishingPlus(String pid) {
        // Adds one unit of an add-on through the add-on quantity action, with the cross-sell flag
        // set.
        post("action", "finishing_qty", "customer_id", "1", "customer_type", "1", "product_id_string", pid,
                "type", "plus", "crosssell_flag", "Y");
    }

    private boolean cartIsEmpty() {
        // Emptiness is read from the item count in the raw reply.
        return post("action", "get_cart", "customer_id", "1", "customer_type", "1").contains("\"item_count\":\"0\"");
    }

    private String badge() {
        // A hidden badge counts as 0, so tests can compare counts without checking visibility.
        return activity.findViewById(R.id.bottom_nav_ll_cart_badge).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.bottom_nav_tv_cart_items)).getText().toString() : "0";
    }

    private RecyclerView list() {
        // The cart and add-on screens use different list ids. The first one found on the current
        // screen is used, and any other screen fails the test.
        for (int id : new int[]{R.id.cart_recycler, R.id.ft_recycler}) {
            View v = current().getView().findViewById(id);
            if (v != null) return (RecyclerView) v;
        }
        throw new AssertionError("no list on " + current());
    }

    private void rowClick(int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // visible rows can be clicked. The idle call lets the click's work finish.
        list().findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        idle();
    }

    private String rowText(int row, int id) {
        return ((TextView) list().findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private int rowIndex(String name) {
        RecyclerView list = list();
        // Each position is scrolled into view and laid out before its holder is read, so rows
        // below the visible area are found too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            if (texts(list.findViewHolderForAdapterPosition(i).itemView).contains(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

}

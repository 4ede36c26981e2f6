/*
 * Checks the shared classes directly, without opening a screen. It covers Prefs defaults, the
 * order of stored lists, guest versus customer ids, stored cards, Network's three request forms
 * and host swapping, filter toggling, and card type codes and masks. Network tests go through
 * call, which sends one request and checks it did not answer at once. call then waits for the
 * answer and checks it arrived on the main looper.
 */
package com.caldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;


import com.caldedex.classes.FilterStorageV2;
import com.caldedex.classes.Network;
import com.caldedex.classes.Prefs;
import com.caldedex.classes.VResponse;
import com.caldedex.models.CreditCard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** The rules of the shared classes (Prefs, Network, FilterStorageV2, CreditCard) that the screens rest on. */
public class SharedClassesTest extends AppTestBase {

    /**
     * Every Prefs, Network and FilterStorageV2 built in these tests shares the application
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefsDefaultsAndListsInTheReadersOrder() {
        Prefs prefs = new Prefs(context);
        assertEquals("0", prefs.getCartCount());
        assertEquals("", prefs.getBackHistory());
        assertEquals("", prefs.getCouponCode());
        assertEquals("AED", prefs.getCurrency());
        assertEquals("AED", prefs.getCurrencySymbol());

        // setDelivery takes the occasion name 4th; readers find it at index 5, after message and signature.
        prefs.setDelivery("2031-03-05", "9-12", "7", "Birthday", "Hello", "Sam", true);
        assertEquals(Arrays.asList("2031-03-05", "9-12", "7", "Hello", "Sam", "Birthday"), prefs.getDelivery());
        assertTrue(prefs.isAnno());
        prefs.setDeliveryAddress("Ann", "Friend", "Home", "1 Main St", "Flat 2", "Dubai", "0501234567");
        // The address reads back with an empty entry between city and mobile, so it has eight
        // entries for seven arguments.
        assertEquals(Arrays.asList("Ann", "Friend", "Home", "1 Main St", "Flat 2", "Dubai", "", "0501234567"),
                prefs.getDeliveryAddress());

        // Phone numbers are stored as a JSON array string and read back as a list in the same
        // order.
        prefs.setPhoneNumbers("[\"+971 4 000 0001\",\"+971 4 000 0002\"]");
        assertEquals(Arrays.asList("+971 4 000 0001", "+971 4 000 0002"), prefs.getPhoneNumbers());

        // The drawer reads one picture, whether sign-in or the picture picker stored it.
        prefs.setUserInfo("Ann", "Lee", "0", "", "http://x.example/a.png", 221, "UAE");
        assertEquals("http://x.example/a.png", prefs.getProfilePicture());
        prefs.setProfileImage("/sdcard/b.png");
        assertEquals("/sdcard/b.png", prefs.getProfilePicture());
        // The full name joins first and last name with one space.
        assertEquals("Ann Lee", prefs.getFullName());
    }

    @Test
    public void prefsGuestAndCustomerIdsKeySavedCards() {
        Prefs prefs = new Prefs(context);
        String device = Prefs.getDeviceId(context);
        assertFalse(prefs.isLoggedIn());
        // A guest uses the device id as UID and customer type 0. Setting a user id switches these
        // to the id and type 1.
        assertEquals(device, prefs.getUID());
        assertEquals("0", prefs.getCustomerType());

        prefs.setUserId(42);
        prefs.setCurrency("USD");
        assertEquals("42", prefs.getUID());
        assertEquals("1", prefs.getCustomerType());

        // The card is saved with spaces in its number but found by plain digits, and only under
        // the customer id it was saved for.
        prefs.setCreditCard(new CreditCard("4111 1111 1111 1111", "Ann Lee", "March, 2030", "42", "123"));
        assertTrue(prefs.isCCStored("4111111111111111", "42"));
        assertFalse(prefs.isCCStored("4111111111111111", device));
        // updateCC changes the holder and expiry of the card matched by number and customer id.
        prefs.updateCC("4111111111111111", "Ann B Lee", "April, 2031", "42");
        CreditCard card = prefs.getCreditCard("42").get(0);
        assertEquals("Ann B Lee", card.getHolderName());
        assertEquals("April, 2031", card.getExpiryDate());
        prefs.removeCC("4111111111111111", "42");
        assertTrue(prefs.getCreditCard("42").isEmpty());

        // Logout returns to the guest id and type but keeps the chosen currency.
        prefs.logout();
        assertEquals(device, prefs.getUID());
        assertEquals("0", prefs.getCustomerType());
        assertEquals("USD", prefs.getCurrency());
    }

    @Test
    public void networkCallFormsReachTheServerAndAnswerOnTheMainThread() {
        Network network = new Network(context);
        Map<String, String> signIn = new HashMap<>();
        signIn.put("action", Network.M_SIGN_IN);
        signIn.put("email_address", "demo@shop.example");
        signIn.put("password", "secret123");
        // Map form: the action and all fields go in one map.
        String[] posted = call(cb -> network.execute(signIn, cb));
        assertTrue(posted[0], posted[0].contains("Welcome back"));

        // Second form: a query string, a response kind and an explicit URL.
        String[] get = call(cb -> network.execute(0, Network.M_USER_HOME_POPUP_EMAIL + "&email_address=new@x.example",
                null, Network.RESPONSE_JOBJECT, "https://www.shop-host.example/appapis/webservices.php", cb));
        assertTrue(get[0], get[0].contains("Thank you for subscribing."));

        HashMap<String, String> search = new HashMap<>();
        search.put("search", "velvet");
        // Filter form: the stub filters by the search word, so only matching items come back.
        String[] list = call(cb -> network.execute("http://bakery.example/appapis/filter_webservices.php", search, cb, false));
        assertTrue(list[0], list[0].contains("Red Velvet Cupcakes"));
        assertFalse(list[0].contains("Red Rose Bouquet"));
    }

    @Test
    public void networkUrlSwapsOnlyTheHostWhenTheHostPropertyIsSet() {
        String base = server.baseUrl();
        // While the host property is set, the scheme and host of any URL are replaced by the
        // stub's base, and the path and query are kept. Once the property is cleared, URLs pass
        // through unchanged.
        assertEquals(base + "/v2/tokens/card", Network.url("https://api2.checkout.com/v2/tokens/card"));
        assertEquals(base + "/appapis/webservices.php?action=city",
                Network.url("http://api.shop.example/appapis/webservices.php?action=city"));
        System.clearProperty("caldedex.host");
        assertEquals("https://api2.checkout.com/v2/tokens/card", Network.url("https://api2.checkout.com/v2/tokens/card"));
    }

    @Test
    public void filterStorageTogglesAnEntryOfOneTypeOnly() {
        FilterStorageV2 storage = new FilterStorageV2(context);
        // Entries with the same id and name but different types are kept apart. Adding the same
        // entry again removes it and leaves the other type untouched.
        storage.addCategory(FilterStorageV2.CTYPE_OCC, 5, "Graduation", "5", "occasion_Id", false);
        storage.addCategory(FilterStorageV2.CTYPE_CAT, 5, "Cupcakes", "5", "categories", false);
        assertEquals("Graduation", storage.getCategoryNames(FilterStorageV2.CTYPE_OCC));
        assertEquals("Cupcakes", storage.getCategoryNames(FilterStorageV2.CTYPE_CAT));
        storage.addCategory(FilterStorageV2.CTYPE_CAT, 5, "Cupcakes", "5", "categories", false);
        assertEquals("", storage.getCategoryNames(FilterStorageV2.CTYPE_CAT));
        assertEquals("Graduation", storage.getCategoryNames(FilterStorageV2.CTYPE_OCC));
    }

    @Test
    public void creditCardTypeCodesAndMask() {
        // Each sample number maps to a type code. Two numbers with different leading digits share
        // code 1.
        assertEquals("0", new CreditCard("4111111111111111").getCardType());
        assertEquals("1", new CreditCard("5555555555554444").getCardType());
        assertEquals("1", new CreditCard("2221000000000009").getCardType());
        assertEquals("2", new CreditCard("378282246310005").getCardType());
        assertEquals("3", new CreditCard("6011111111111117").getCardType());
        assertEquals("5", new CreditCard("3530111333300000").getCardType());
        // Masking keeps the last four digits and ignores spaces in the input. The X groups follow
        // the length: 16 digits give 4, 4, 4 and 15 digits give 4, 4, 3.
        assertEquals("XXXX XXXX XXXX 1111", new CreditCard("4111 1111 1111 1111").getXXXCardNumber().toString());
        assertEquals("XXXX XXXX XXX 0005", new CreditCard("378282246310005").getXXXCardNumber().toString());
    }

    /** Runs one request and waits for its answer, checking it arrives on the main thread. */
    private String[] call(Consumer<VResponse> request) {
        // The reply goes in a one-element array because the callback lambda can only capture
        // effectively final locals.
        String[] body = new String[1];
        request.accept(result -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            body[0] = result;
        });
        // A null reply right after sending shows the callback did not run synchronously.
        assertNull(body[0]);
        waitFor(() -> body[0] != null);
        return body;
    }
}

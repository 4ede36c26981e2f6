/*
 * Keeps the app's state in one private SharedPreferences file, so every Prefs instance and the
 * static getDeviceId read and write the same keys. Single values are stored with apply(), which
 * updates the in-memory copy at once and writes to disk later. Lists go through putList and
 * getList as JSON array strings. Saved cards are kept as one JSON object string, keyed by user id.
 * Login state comes from user_id alone: isLoggedIn, getUID and getCustomerType all follow from it,
 * and logout removes the customer keys and the coupon.
 */
package com.caldedex.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.caldedex.models.CreditCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app's stored state: customer, cart count, currency, coupon, checkout details and saved cards.
 */
public class Prefs {

    /**
     * File name shared with getDeviceId, which opens the same file without an instance; changing
     * it here changes both.
     */
    private static final String NAME = "caldedex_prefs";

    private SharedPreferences pref;
    private Context context;

    public Prefs(Context context) {
        // The application context is kept so a long-lived Prefs does not hold on to an activity;
        // the passed context is the fallback when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pref = this.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** ANDROID_ID, else a random id made once and kept. */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is preferred; the stored UUID is used only when it comes back null or empty.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) return id;
        SharedPreferences p = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        id = p.getString("device_id", null);
        // The UUID is made once and saved under device_id, so later calls return the same value;
        // logout does not remove this key.
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("device_id", id).apply();
        }
        return id;
    }

    // ---- customer

    public void setUserId(int id) {
        pref.edit().putInt("user_id", id).apply();
    }

    public int getUserId() {
        // 0 means no customer: isLoggedIn treats any value above 0 as logged in.
        return pref.getInt("user_id", 0);
    }

    public boolean isLoggedIn() {
        return getUserId() > 0;
    }

    /** The customer id as text when logged in, else the device id (guest carts are keyed by it). */
    public String getUID() {
        // Example: user_id 57 gives "57"; user_id 0 gives the device id, so guest and customer
        // requests fill the same customer_id parameter.
        return isLoggedIn() ? String.valueOf(getUserId()) : getDeviceId(context);
    }

    public String getCustomerType() {
        // Customer type flag: "1" when a user id above 0 is stored, "0" for a guest.
        return isLoggedIn() ? "1" : "0";
    }

    public void setEmail(String email) {
        pref.edit().putString("email", email).apply();
    }

    public String getEmail() {
        return pref.getString("email", "");
    }

    public void setUserInfo(String firstName, String lastName, String defaultAddressId, String telephone,
                            String profileUrl, int countryId, String countryName) {
        // One editor applies all seven profile values together.
        pref.edit().putString("first_name", firstName).putString("last_name", lastName)
                .putString("default_address_id", defaultAddressId).putString("telephone", telephone)
                .putString("profile_picture", profileUrl).putInt("country_id", countryId)
                .putString("country_name", countryName).apply();
    }

    public String getFName() {
        return pref.getString("first_name", "");
    }

    public String getFullName() {
        // trim() drops the joining space when either part is empty: "Ann" and "" give "Ann".
        return (getFName() + " " + pref.getString("last_name", "")).trim();
    }

    /** The app's country (221) until a customer's own is stored. */
    public int getCountryId() {
        // The same default comes back after logout, which removes country_id.
        return pref.getInt("country_id", 221);
    }

    public void setProfileImage(String path) {
        pref.edit().putString("profile_picture", path).apply();
    }

    public String getProfilePicture() {
        return pref.getString("profile_picture", "");
    }

    public void setLoginType(int type) {
        pref.edit().putInt("login_type", type).apply();
    }

    /** Clears the customer; the device id and currency stay. */
    public void logout() {
        // Each removed key then reads back as its getter's default: user_id 0 (logged out), empty
        // strings, country 221.
        pref.edit().remove("user_id").remove("email").remove("first_name").remove("last_name")
                .remove("default_address_id").remove("telephone").remove("country_id").remove("country_name")
                .remove("profile_picture").remove("login_type").apply();
        // Coupons are cleared in a second edit, so an applied coupon does not carry over to the
        // next customer or guest.
        removeCoupons();
    }

    // ---- shop state

    public void setPhoneNumbers(String jsonArray) {
        pref.edit().putString("phone_numbers", jsonArray).apply();
    }

    public List<String> getPhoneNumbers() {
        // Size 0 means no padding, so the list is empty when nothing, or text that does not parse,
        // is stored.
        return getList("phone_numbers", 0);
    }

    public void setCartCount(int count) {
        // Stored as text, so getCartCount returns a string ready to display, "0" by default.
        pref.edit().putString("cart_count", String.valueOf(count)).apply();
    }

    public String getCartCount() {
        return pref.getString("cart_count", "0");
    }

    public void setCurrency(String code) {
        pref.edit().putString("currency", code).apply();
    }

    public String getCurrency() {
        // Defaults to "AED" until a code is stored; logout keeps it.
        return pref.getString("currency", "AED");
    }

    public String getCurrencySymbol() {
        // Returns the currency code itself; no separate symbol is stored.
        return getCurrency();
    }

    public void setBackHistory(String back) {
        pref.edit().putString("back_history", back).apply();
    }

    public String getBackHistory() {
        return pref.getString("back_history", "");
    }

    public void setScroll(String scroll) {
        pref.edit().putString("scroll", scroll).apply();
    }

    public String getScroll() {
        return pref.getString("scroll", "0");
    }

    // ---- checkout

    public void setCoupon(boolean applied, String code) {
        // Flag and code are written together; removeCoupons clears both.
        pref.edit().putBoolean("coupon", applied).putString("coupon_code", code).apply();
    }

    public boolean isCoupon() {
        return pref.getBoolean("coupon", false);
    }

    public String getCouponCode() {
        return pref.getString("coupon_code", "");
    }

    public void removeCoupons() {
        pref.edit().remove("coupon").remove("coupon_code").apply();
    }

    /** The delivery date picked on the product page. */
    public void setDeliveryDate(String date) {
        pref.edit().putString("delivery_date", date).apply();
    }

    public String getDeliveryDate() {
        return pref.getString("delivery_date", "");
    }

    public void setDeliveryAddress(String name, String relationship, String location, String line1, String line2,
                                   String city, String mobile) {
        // The seventh slot is always written as "", keeping the eight-slot order that
        // getDeliveryAddress documents.
        putList("delivery_address", name, relationship, location, line1, line2, city, "", mobile);
    }

    /** [name, relationship, location, address line 1, address line 2, city, "", mobile]. */
    public List<String> getDeliveryAddress() {
        // Size 8 pads with "", so callers can index all eight slots even before anything is
        // stored.
        return getList("delivery_address", 8);
    }

    /** Stored in the order every reader uses: see getDelivery(). */
    public void setDelivery(String date, String time, String occasionId, String occasionName, String message,
                            String signature, boolean anonymous) {
        // The stored order differs from the argument order: occasionName goes last, after message
        // and signature.
        putList("delivery", date, time, occasionId, message, signature, occasionName);
        // The anonymous flag is a separate boolean key, written in its own edit.
        pref.edit().putBoolean("anonymous", anonymous).apply();
    }

    /** [date, time, occasion id, message, signature, occasion name]. */
    public List<String> getDelivery() {
        // Padded to 6, so get(5) gives "" rather than an index error when nothing is stored.
        return getList("delivery", 6);
    }

    public boolean isAnno() {
        return pref.getBoolean("anonymous", false);
    }

    public void setCheckoutAmount(String amount) {
        pref.edit().putString("checkout_amount", amount).apply();
    }

    public String getCheckoutAmount() {
        return pref.getString("checkout_amount", "0");
    }

    public void setPAYPALCheckoutAmout(String amount) {
        pref.edit().putString("paypal_amount", amount).apply();
    }

    public String getPAYPALCheckoutAmout() {
        return pref.getString("paypal_amount", "0");
    }

    public void setOrders(String orderId, String points) {
        pref.edit().putString("order_id", orderId).putString("order_points", points).apply();
    }

    public String getOrderId() {
        return pref.getString("order_id", "");
    }

    public String getOrderPoints() {
        return pref.getString("order_points", "");
    }

    // ---- saved credit cards, per user id: {uid: [{number, holder, exp, cvv}]}

    public List<CreditCard> getCreditCard(String uid) {
        List<CreditCard> list = new ArrayList<>();
        // optJSONArray gives null for an unknown uid; the loop's null check then leaves the list
        // empty.
        JSONArray cards = cards().optJSONArray(uid);
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject c = cards.optJSONObject(i);
            // Each entry becomes a CreditCard that carries the uid passed in as its user id;
            // missing fields read as "".
            list.add(new CreditCard(c.optString("number"), c.optString("holder"), c.optString("exp"), uid, c.optString("cvv")));
        }
        return list;
    }

    public boolean isCCStored(String number, String uid) {
        // Matches on card number only, and only within this uid's array.
        return indexOf(cards().optJSONArray(uid), number) >= 0;
    }

    /** Stores the card under its user id. */
    public void setCreditCard(CreditCard card) {
        try {
            JSONObject all = cards();
            JSONArray list = all.optJSONArray(card.getUserId());
            // No duplicate check: storing the same number twice adds a second entry; isCCStored
            // tells whether the number is already there.
            if (list == null) list = new JSONArray();
            list.put(new JSONObject().put("number", card.getCardNumber()).put("holder", card.getHolderName())
                    .put("exp", card.getExpiryDate()).put("cvv", card.getCVV()));
            // all.put replaces this uid's array, and the whole object is written back as one
            // string, so other users' cards are kept.
            pref.edit().putString("credit_cards", all.put(card.getUserId(), list).toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCC(String number, String holder, String expDate, String uid) {
        try {
            JSONObject all = cards();
            JSONArray list = all.optJSONArray(uid);
            int i = indexOf(list, number);
            // An unknown number or uid changes nothing; otherwise only holder and expiry are
            // updated, and number and cvv stay.
            if (i < 0) return;
            list.getJSONObject(i).put("holder", holder).put("exp", expDate);
            pref.edit().putString("credit_cards", all.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCC(String number, String uid) {
        JSONObject all = cards();
        JSONArray list = all.optJSONArray(uid);
        int i = indexOf(list, number);
        if (i < 0) return;
        // Removes only the first entry with this number; the uid's array stays in the object even
        // when it becomes empty.
        list.remove(i);
        pref.edit().putString("credit_cards", all.toString()).apply();
    }

    private JSONObject cards() {
        try {
            // A missing key parses as "{}"; a stored string that fails to parse also gives an
            // empty object, so card reads never throw.
            return new JSONObject(pref.getString("credit_cards", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static int indexOf(JSONArray cards, String number) {
        // Linear search that skips entries that are not objects; a null array gives -1.
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject c = cards.optJSONObject(i);
            if (c != null && c.optString("number").equals(number)) return i;
        }
        return -1;
    }

    private void putList(String key, String... values) {
        // Each value becomes a JSON string element, in argument order.
        pref.edit().putString(key, new JSONArray(Arrays.asList(values)).toString()).apply();
    }

    /** The stored list, or size empty strings when nothing was stored yet. */
    private List<String> getList(String key, int size) {
        List<String> list = new ArrayList<>();
        try {
            // On a parse error, the catch keeps whatever was read so far, and the padding below
            // still runs.
            JSONArray array = new JSONArray(pref.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (list.size() < size) list.add("");
        return list;
    }
}

// Stand-in for the checkout.com card validator library (not served by any registry): only the members this app calls.
package com.checkout;

import java.util.Calendar;

/** Offline checks of card data: number (type prefix, length, Luhn), CVV length per type, expiry. */
public class CardValidator {
    public enum Cards {
        VISA, MASTERCARD, AMEX, DISCOVER
    }

    /** True for a number of a known type, of that type's length, that passes the Luhn check. */
    public static boolean validateCardNumber(String number) {
        if (number == null)
            return false;
        String n = number.replaceAll("[\\s-]", "");
        if (!n.matches("\\d+"))
            return false;
        Cards type = typeOf(n);
        if (type == null)
            return false;
        int len = n.length();
        boolean lengthOk;
        switch (type) {
            case VISA:
                lengthOk = len == 13 || len == 16 || len == 19;
                break;
            case AMEX:
                lengthOk = len == 15;
                break;
            case MASTERCARD:
                lengthOk = len == 16;
                break;
            default:
                lengthOk = len >= 16 && len <= 19;
        }
        return lengthOk && luhn(n);
    }

    /** True when cvv is all digits, 4 of them for American Express and 3 for the others. */
    public static boolean validateCVV(String cvv, Cards type) {
        if (cvv == null || type == null || !cvv.matches("\\d+"))
            return false;
        return cvv.length() == (type == Cards.AMEX ? 4 : 3);
    }

    /** True when month (1-12) of year (yyyy or yy) is this month or later. */
    public static boolean validateExpiryDate(String month, String year) {
        try {
            int m = Integer.parseInt(month.trim());
            int y = Integer.parseInt(year.trim());
            if (y < 100)
                y += 2000;
            if (m < 1 || m > 12)
                return false;
            Calendar now = Calendar.getInstance();
            int cy = now.get(Calendar.YEAR), cm = now.get(Calendar.MONTH) + 1;
            return y > cy || (y == cy && m >= cm);
        } catch (Exception e) {
            return false;
        }
    }

    private static Cards typeOf(String n) {
        if (n.startsWith("34") || n.startsWith("37"))
            return Cards.AMEX;
        if (n.startsWith("4"))
            return Cards.VISA;
        int p2 = prefix(n, 2), p3 = prefix(n, 3), p4 = prefix(n, 4);
        if ((p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720))
            return Cards.MASTERCARD;
        if (p4 == 6011 || p2 == 65 || (p3 >= 644 && p3 <= 649))
            return Cards.DISCOVER;
        return null;
    }

    private static int prefix(String n, int len) {
        return n.length() < len ? -1 : Integer.parseInt(n.substring(0, len));
    }

    private static boolean luhn(String n) {
        int sum = 0;
        boolean dbl = false;
        for (int i = n.length() - 1; i >= 0; i--) {
            int d = n.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9)
                    d -= 9;
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }
}

/*
 * Classifies a card by its leading digits, masks it for display and maps its type to a logo
 * drawable. The constructor strips every non-digit, so all methods work on a pure digit string and
 * prefix parsing cannot fail. selected is the only field that changes after construction.
 */
package com.caldedex.models;

import com.caldedex.R;

/**
 * A payment card. getCardType() gives "0" Visa, "1" MasterCard, "2" American Express,
 * "3" Discover and "5" for any other number (not accepted).
 */
public class CreditCard {
    public static final String VISA = "0";
    public static final String MASTERCARD = "1";
    public static final String AMEX = "2";
    public static final String DISCOVER = "3";
    public static final String UNKNOWN = "5";

    private String cardNumber;
    private String holderName;
    private String expiryDate;
    private String userId;
    private String cvv;
    private boolean selected;

    public CreditCard(String cardNumber) {
        this(cardNumber, "", "", "", "");
    }

    /** expiryDate is "Month, YYYY", e.g. "March, 2030". */
    public CreditCard(String cardNumber, String holderName, String expiryDate, String userId, String cvv) {
        // "4111-1111 1111 1111" is stored as "4111111111111111". A null number is stored empty,
        // which getCardType reports as UNKNOWN and getXXXCardNumber returns unchanged.
        this.cardNumber = cardNumber == null ? "" : cardNumber.replaceAll("[^0-9]", "");
        this.holderName = holderName;
        this.expiryDate = expiryDate;
        this.userId = userId;
        this.cvv = cvv;
    }

    public String getCardType() {
        String n = cardNumber;
        if (n.startsWith("34") || n.startsWith("37"))
            return AMEX;
        if (n.startsWith("4"))
            return VISA;
        // Each prefix is -1 when the number is too short, so a short number matches no range and
        // falls through to UNKNOWN. "2221..." gives p4 2221 (MasterCard), "6445..." gives p3 644
        // (Discover), and "6011..." gives p4 6011 (Discover).
        int p2 = prefix(n, 2), p3 = prefix(n, 3), p4 = prefix(n, 4);
        if ((p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720))
            return MASTERCARD;
        if (p4 == 6011 || p2 == 65 || (p3 >= 644 && p3 <= 649))
            return DISCOVER;
        return UNKNOWN;
    }

    private static int prefix(String n, int len) {
        // At most four digits are parsed, so the int cannot overflow.
        return n.length() < len ? -1 : Integer.parseInt(n.substring(0, len));
    }

    /** All but the last four digits as X, in groups of four: "XXXX XXXX XXXX 1234". */
    public CharSequence getXXXCardNumber() {
        // A 16-digit number keeps 4 and masks 12 as "XXXX XXXX XXXX", then adds a space and the
        // last four. A 15-digit Amex gives "XXXX XXXX XXX 1234". A number of four or fewer digits
        // is returned unmasked, with no leading space.
        int keep = Math.min(4, cardNumber.length());
        int masked = cardNumber.length() - keep;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < masked; i++) {
            if (i > 0 && i % 4 == 0)
                sb.append(' ');
            sb.append('X');
        }
        if (masked > 0)
            sb.append(' ');
        return sb.append(cardNumber.substring(masked)).toString();
    }

    /** The drawable id of the card type's logo. */
    public int getImage() {
        // Any type outside the four known ones, including UNKNOWN, gets the generic logo.
        switch (getCardType()) {
            case VISA:
                return R.drawable.visa;
            case MASTERCARD:
                return R.drawable.mastercard;
            case AMEX:
                return R.drawable.amex;
            case DISCOVER:
                return R.drawable.discover;
            default:
                return R.drawable.card_unknown;
        }
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getCVV() {
        return cvv;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

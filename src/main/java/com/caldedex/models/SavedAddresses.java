/*
 * Carries one saved delivery address as read-only values: an address book id plus the recipient,
 * place, address lines, city and phone fields. Each getter returns its value exactly as it was
 * passed in.
 */
package com.caldedex.models;

/** A saved delivery address of the customer. */
public class SavedAddresses {
    private int addressBookId;
    private String recipientName;
    private String locationType;
    private String relationship;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String mobileNumber;

    /**
     * Values are kept as passed, with no null or blank check, so a getter returns null when null
     * was given.
     */
    public SavedAddresses(int addressBookId, String recipientName, String locationType, String relationship,
                          String addressLine1, String addressLine2, String city, String mobileNumber,
                          String countryName, String postcode, String telephone, boolean selected) {
        this.addressBookId = addressBookId;
        this.recipientName = recipientName;
        this.locationType = locationType;
        this.relationship = relationship;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.mobileNumber = mobileNumber;
    }

    /**
     * The id is the only non-string field; there are no setters, so an instance keeps these values
     * for its whole life.
     */
    public int getAddressBookId() {
        return addressBookId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}

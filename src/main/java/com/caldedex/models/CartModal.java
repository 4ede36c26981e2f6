/*
 * Holds one cart or add-on line as strings and ints for list display. Quantity and remove-button
 * visibility are the only values that change after construction.
 */
package com.caldedex.models;

/** A cart row (from the cart) or an add-on item (from the finishing-touch list, quantity 0 at first). */
public class CartModal {
    private int productId;
    private String productIdString;
    private String name;
    private String imageUrl;
    private String itemPrice;
    private int qty;
    private String discountedPrice;
    private boolean removeVisible;

    /**
     * Cart-row constructor: keeps the product id, id string, name, image, price and quantity;
     * discountedPrice stays null and removeVisible false.
     */
    public CartModal(int productId, String productIdString, String name, String model, String imageUrl,
                     int imageTypeId, String itemPrice, int quantity, String subtotal) {
        this.productId = productId;
        this.productIdString = productIdString;
        this.name = name;
        this.imageUrl = imageUrl;
        this.itemPrice = itemPrice;
        this.qty = quantity;
    }

    /**
     * Add-on constructor: productIdString is built from the int, so 42 gives "42", while qty
     * starts at 0 and removeVisible at false.
     */
    public CartModal(int productId, String name, String imageUrl, String itemPrice, String discountedPrice) {
        this.productId = productId;
        this.productIdString = "" + productId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.itemPrice = itemPrice;
        this.discountedPrice = discountedPrice;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductIdString() {
        return productIdString;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public int getQty() {
        return qty;
    }

    /**
     * Stores any int as given; no range is enforced here.
     */
    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public boolean isRemoveVisible() {
        return removeVisible;
    }

    public void setRemoveVisible(boolean removeVisible) {
        this.removeVisible = removeVisible;
    }
}

package com.caldedex.models;

/** A cart row (from the cart) or an add-on item (from the finishing-touch list, quantity 0 at first). */
public class CartModal {
    private int productId;
    private String productIdString;
    private String name;
    private String model;
    private String imageUrl;
    private int imageTypeId;
    private String itemPrice;
    private int qty;
    private String subtotal;
    private String discountedPrice;
    private boolean removeVisible;

    public CartModal(int productId, String productIdString, String name, String model, String imageUrl,
                     int imageTypeId, String itemPrice, int quantity, String subtotal) {
        this.productId = productId;
        this.productIdString = productIdString;
        this.name = name;
        this.model = model;
        this.imageUrl = imageUrl;
        this.imageTypeId = imageTypeId;
        this.itemPrice = itemPrice;
        this.qty = quantity;
        this.subtotal = subtotal;
    }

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

    public String getModel() {
        return model;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageTypeId() {
        return imageTypeId;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public int getQty() {
        return qty;
    }

    public int getQuantity() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getSubtotal() {
        return subtotal;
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

/*
 * Holds six checkout product fields, all as strings, including price, subtotal and quantity, so
 * callers must parse them before doing any arithmetic.
 */
package com.caldedex.models;

/** A product of the order summary: the fields of get_checkout's products_array that the list shows. */
public class CheckOutModal {
    private String productId;
    private String name;
    private String imageUrl;
    private String itemPrice;
    private String subtotal;
    private String quantity;

    /**
     * All the arguments are positional strings, and only productId, name, imageUrl, itemPrice,
     * subtotal and quantity are stored. Swapping two arguments still compiles silently and just
     * fills the wrong field.
     */
    public CheckOutModal(String productId, String productIdString, String name, String model, String image,
                         String imageUrl, String imageTypeId, String itemPrice, String subtotal,
                         String quantity, String weight, String holiday, String deliveryDays,
                         String productPrice, String cost, String taxClassId, String attributes,
                         String productAdsOn) {
        this.productId = productId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.itemPrice = itemPrice;
        this.subtotal = subtotal;
        this.quantity = quantity;
    }

    public String getProductId() {
        return productId;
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

    public String getSubtotal() {
        return subtotal;
    }

    public String getQuantity() {
        return quantity;
    }
}

package com.caldedex.models;

/** A product of the order summary, with the fields of get_checkout's products_array. */
public class CheckOutModal {
    private String productId;
    private String productIdString;
    private String name;
    private String model;
    private String image;
    private String imageUrl;
    private String imageTypeId;
    private String itemPrice;
    private String subtotal;
    private String quantity;
    private String weight;
    private String holiday;
    private String deliveryDays;
    private String productPrice;
    private String cost;
    private String taxClassId;
    private String attributes;
    private String productAdsOn;

    public CheckOutModal(String productId, String productIdString, String name, String model, String image,
                         String imageUrl, String imageTypeId, String itemPrice, String subtotal,
                         String quantity, String weight, String holiday, String deliveryDays,
                         String productPrice, String cost, String taxClassId, String attributes,
                         String productAdsOn) {
        this.productId = productId;
        this.productIdString = productIdString;
        this.name = name;
        this.model = model;
        this.image = image;
        this.imageUrl = imageUrl;
        this.imageTypeId = imageTypeId;
        this.itemPrice = itemPrice;
        this.subtotal = subtotal;
        this.quantity = quantity;
        this.weight = weight;
        this.holiday = holiday;
        this.deliveryDays = deliveryDays;
        this.productPrice = productPrice;
        this.cost = cost;
        this.taxClassId = taxClassId;
        this.attributes = attributes;
        this.productAdsOn = productAdsOn;
    }

    public String getProductId() {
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

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageTypeId() {
        return imageTypeId;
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

    public String getWeight() {
        return weight;
    }

    public String getHoliday() {
        return holiday;
    }

    public String getDeliveryDays() {
        return deliveryDays;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getCost() {
        return cost;
    }

    public String getTaxClassId() {
        return taxClassId;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getProductAdsOn() {
        return productAdsOn;
    }
}

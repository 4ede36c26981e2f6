/*
 * Immutable product card data with an int id and the price kept as display text rather than as a
 * number.
 */
package com.caldedex.models;

/** A product of a home section. */
public class ProductModel {
    private int id;
    private String name;
    private String image;
    private String price;

    public ProductModel(int id, String name, String image, String price) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
}

/*
 * Immutable id and title for one home section, with its product list shared by reference, so later
 * changes by the list's owner show through getProductList.
 */
package com.caldedex.models;

import java.util.List;

/** A home section: its category id, title and products (the list is kept as passed). */
public class HomeProductModel {
    private int id;
    private String title;
    private List<ProductModel> productList;

    public HomeProductModel(int id, String title, List<ProductModel> productList) {
        this.id = id;
        this.title = title;
        this.productList = productList;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ProductModel> getProductList() {
        return productList;
    }
}

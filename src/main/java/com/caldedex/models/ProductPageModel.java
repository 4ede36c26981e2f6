/*
 * Keeps the id, name, image URL and price from a wider constructor and exposes them through
 * P_-prefixed getters.
 */
package com.caldedex.models;

/** A product of the product list; id -1 marks the banner row (its image in imgUrl). */
public class ProductPageModel {
    private int pId;
    private String name;
    private String imgUrl;
    private String price;

    public ProductPageModel(int pId, String name, String imgUrl, String imgLink, String price,
                            String prep24hCategoryId, String deliveryData, String imgHeight, String imgWidth) {
        this.pId = pId;
        this.name = name;
        this.imgUrl = imgUrl;
        this.price = price;
    }

    public int getP_id() {
        return pId;
    }

    public String getP_name() {
        return name;
    }

    public String getP_imgurl() {
        return imgUrl;
    }

    public String getP_price() {
        return price;
    }

    /**
     * Lists the id, name, price and image, so a banner row prints as id=-1 with its image URL.
     */
    @Override
    public String toString() {
        return "ProductPageModel{id=" + pId + ", name=" + name + ", price=" + price + ", img=" + imgUrl + "}";
    }
}

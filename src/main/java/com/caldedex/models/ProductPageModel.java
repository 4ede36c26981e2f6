package com.caldedex.models;

/** A product of the product list; id -1 marks the banner row (its image in imgUrl). */
public class ProductPageModel {
    private int pId;
    private String name;
    private String imgUrl;
    private String imgLink;
    private String price;
    private String prep24hCategoryId;
    private String deliveryData;
    private String imgHeight;
    private String imgWidth;

    public ProductPageModel(int pId, String name, String imgUrl, String imgLink, String price,
                            String prep24hCategoryId, String deliveryData, String imgHeight, String imgWidth) {
        this.pId = pId;
        this.name = name;
        this.imgUrl = imgUrl;
        this.imgLink = imgLink;
        this.price = price;
        this.prep24hCategoryId = prep24hCategoryId;
        this.deliveryData = deliveryData;
        this.imgHeight = imgHeight;
        this.imgWidth = imgWidth;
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

    public int getPId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgLink() {
        return imgLink;
    }

    public String getPrice() {
        return price;
    }

    public String getPrep24hCategoryId() {
        return prep24hCategoryId;
    }

    public String getDeliveryData() {
        return deliveryData;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    @Override
    public String toString() {
        return "ProductPageModel{id=" + pId + ", name=" + name + ", price=" + price + ", img=" + imgUrl + "}";
    }
}

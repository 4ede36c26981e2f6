/*
 * Stores a banner's id, picture URL and type, normalising the type once so the two click checks
 * compare plain lower-case strings.
 */
package com.caldedex.models;

/**
 * A home banner. Its type says what a tap opens: "product" the product page of the id,
 * "category" the product list of the id, "none" (or empty) nothing.
 */
public class SliderModel {
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_NONE = "none";

    private int id;
    private String url;
    private String type;

    public SliderModel(int id, String url, String type) {
        this.id = id;
        this.url = url;
        // Null becomes empty and " Product " becomes "product", so hasClick() and
        // directLinkToProduct() match whatever the spacing or case.
        this.type = type == null ? "" : type.trim().toLowerCase();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasClick() {
        return !type.isEmpty() && !TYPE_NONE.equals(type);
    }

    public boolean directLinkToProduct() {
        return TYPE_PRODUCT.equals(type);
    }
}

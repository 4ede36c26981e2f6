/*
 * Holds one size option of a product page: fixed ids, name, price and product id, plus a selection
 * flag the caller can change. Both constructors end in the first one, which replaces a null image
 * list with an empty list, so getImageUrls() and isImageList() can be called without a null check.
 */
package com.caldedex.models;

import java.util.ArrayList;
import java.util.List;

/** A size of a product page. Its own pictures, if any, are in getImageUrls() (never null). */
public class ProductSizeModel {
    private String optionId;
    private String optionValueId;
    private String vaseName;
    private String vasePrice;
    private int productNewId;
    private List<String> imageUrls;
    private boolean selected;

    public ProductSizeModel(String optionId, String optionValueId, String vaseName, String vasePrice,
                            String stems, int productNewId, List<String> imageUrls, boolean selected) {
        this.optionId = optionId;
        this.optionValueId = optionValueId;
        this.vaseName = vaseName;
        this.vasePrice = vasePrice;
        this.productNewId = productNewId;
        // Null becomes a new empty list, which keeps isImageList() from throwing; a non-null list
        // is stored as given, so later changes to it show through getImageUrls().
        this.imageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;
        this.selected = selected;
    }

    public ProductSizeModel(String optionId, String optionValueId, String vaseName, String vasePrice,
                            String stems, int productNewId, boolean selected) {
        this(optionId, optionValueId, vaseName, vasePrice, stems, productNewId, null, selected);
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptionValueId() {
        return optionValueId;
    }

    public String getName() {
        return vaseName;
    }

    public String getPrice() {
        return vasePrice;
    }

    /** The product id of this size, the first part of the add-to-cart product ids. */
    public int getSelectedVasId() {
        return productNewId;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * True when the list has at least one entry; the empty list made from null gives false.
     */
    public boolean isImageList() {
        return !imageUrls.isEmpty();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

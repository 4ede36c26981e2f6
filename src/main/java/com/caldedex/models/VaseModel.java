/*
 * Describes one vase choice with string ids, a name, a picture URL and a price, plus a selected
 * flag that setSelected can flip; nothing is parsed or checked, so each getter returns exactly
 * what was passed.
 */
package com.caldedex.models;

/** A vase offered on a product page; getId() is its options_id. */
public class VaseModel {
    private String id;
    private String optionValueId;
    private String vaseName;
    private String vaseImgUrl;
    private String vasePrice;
    /**
     * The only mutable field; every other field is set once in the constructor and has no setter.
     */
    private boolean selected;

    public VaseModel(String id, String optionValueId, String vaseName, String vaseImgUrl, String vasePrice, boolean selected) {
        this.id = id;
        this.optionValueId = optionValueId;
        this.vaseName = vaseName;
        this.vaseImgUrl = vaseImgUrl;
        this.vasePrice = vasePrice;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getOptionValueId() {
        return optionValueId;
    }

    public String getVaseName() {
        return vaseName;
    }

    public String getVaseImgUrl() {
        return vaseImgUrl;
    }

    public String getVasePrice() {
        return vasePrice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

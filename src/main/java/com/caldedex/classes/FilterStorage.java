/*
 * Keeps the product-filter choices in a private SharedPreferences file, one key per field: an int
 * sort code, plus comma-joined id strings and matching display-name strings for flowers, prices,
 * occasions, cakes and categories. Each setter opens a fresh editor, writes one key and applies
 * it. The value can be read at once, while the disk write happens in the background. Getters
 * return an empty string for a key that was never written, and removeAll resets every key in one
 * batch. removeFlower is the only method that edits a stored list in place rather than overwriting
 * it.
 */
package com.caldedex.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class FilterStorage {
    /**
     * Name of the preferences file; every instance opens the same file, so all instances see the
     * same values.
     */
    private String NAME = "__FILTER_STORAGE__";


    // KEYS
    private String KEY_SORT = "__sort__";
    private String KEY_FLOWER = "__flower__";
    private String KEY_FLOWER_NAMES = "__flower_name__";

    private String KEY_PRICE = "__price__";
    private String KEY_PRICE_NAMES = "__price_name__";

    private String KEY_OCC = "__occ__";
    private String KEY_OCC_NAMES = "__occ_name__";

    private String KEY_CB = "__cb__";
    private String KEY_CB_NAMES_SUPID_FOR_SUB = "__cbsidforsub_name__";
    private String KEY_CB_NAMES = "__cb_name__";
    private String KEY_CB_SUP = "__cbs__";
    private String KEY_CB_NAMES_SUP = "__cbs_name__";


    private String KEY_CAT_ID = "__cat_id___";
    private String KEY_CAT_NAMES = "__cat_names___";

    private String KEY_CAT_SUB_ID = "__cat_sub_id___";
    private String KEY_CAT_SUB_NAMES = "__cat_sub_names___";


    /**
     * Reassigned by every write method; it holds only the editor of the most recent write and
     * carries no state between calls.
     */
    SharedPreferences.Editor edit;
    SharedPreferences pref;

    public FilterStorage(Context ctx) {
        pref = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the sort code; getSort reads -1 until this method or removeAll has run.
     */
    public void setSort(int sort) {
        edit = pref.edit();
        edit.putInt(KEY_SORT, sort);
        edit.apply();
    }

    public void addFlower(String flower) {
        edit = pref.edit();
        edit.putString(KEY_FLOWER, flower);
        edit.apply();
    }

    public void addFlowerNames(String flowerNames) {
        edit = pref.edit();
        edit.putString(KEY_FLOWER_NAMES, flowerNames);
        edit.apply();
    }

    public void addPrice(String price) {
        edit = pref.edit();
        edit.putString(KEY_PRICE, price);
        edit.apply();
    }

    public void addPriceNames(String priceName) {
        edit = pref.edit();
        edit.putString(KEY_PRICE_NAMES, priceName);
        edit.apply();
    }

    public void setOCCID(String occID) {
        edit = pref.edit();
        edit.putString(KEY_OCC, occID);
        edit.apply();
    }

    public void setOCNAME(String occNames) {
        edit = pref.edit();
        edit.putString(KEY_OCC_NAMES, occNames);
        edit.apply();
    }


    public String getOCID() {
        return pref.getString(KEY_OCC, "");
    }

    public String getOCNAME() {
        return pref.getString(KEY_OCC_NAMES, "");
    }

    public void setCakeId(String cakeId) {
        edit = pref.edit();
        edit.putString(KEY_CB, cakeId);
        edit.apply();
    }

    public void setCakeSuperPosForSub(String cakeNames) {
        edit = pref.edit();
        edit.putString(KEY_CB_NAMES_SUPID_FOR_SUB, cakeNames);
        edit.apply();
    }

    public void setCakeSuperId(String cakeId) {
        edit = pref.edit();
        edit.putString(KEY_CB_SUP, cakeId);
        edit.apply();
    }

    public String getCakeSuperId() {
        return pref.getString(KEY_CB_SUP, "");
    }

    public void setCakeNameSuper(String cakeName) {
        edit = pref.edit();
        edit.putString(KEY_CB_NAMES_SUP, cakeName);
        edit.apply();
    }

    public void setCakeName(String cakeName) {
        edit = pref.edit();
        edit.putString(KEY_CB_NAMES, cakeName);
        edit.apply();
    }

    public String getCakeId() {
        return pref.getString(KEY_CB, "");
    }

    public String getCakeSuperNames() {
        return pref.getString(KEY_CB_NAMES_SUP, "");
    }

    public String getCakeName() {
        return pref.getString(KEY_CB_NAMES, "");
    }


    public void setCatId(String catId) {
        edit = pref.edit();
        edit.putString(KEY_CAT_ID, catId);
        edit.apply();
    }

    public void setCatNames(String catNames) {
        edit = pref.edit();
        edit.putString(KEY_CAT_NAMES, catNames);
        edit.apply();
    }

    public void setCatSubId(String catSubId) {
        edit = pref.edit();
        edit.putString(KEY_CAT_SUB_ID, catSubId);
        edit.apply();
    }

    public void setCatSubNames(String subCatnames) {
        edit = pref.edit();
        edit.putString(KEY_CAT_SUB_NAMES, subCatnames);
        edit.apply();
    }


    public String getCatId() {
        return pref.getString(KEY_CAT_ID, "");
    }

    public String getCatName() {
        return pref.getString(KEY_CAT_NAMES, "");
    }

    public String getCatSubIds() {
        return pref.getString(KEY_CAT_SUB_ID, "");
    }

    public String getCatSubName() {
        return pref.getString(KEY_CAT_SUB_NAMES, "");
    }


    /**
     * Writes 0 for the sort and an empty string for every other key in one apply, rather than
     * deleting the keys. After a reset getSort returns 0, not its -1 default, and the string
     * getters return "" just as if nothing had been set.
     */
    public void removeAll() {
        edit = pref.edit();
        edit.putInt(KEY_SORT, 0);
        edit.putString(KEY_FLOWER, "");
        edit.putString(KEY_FLOWER_NAMES, "");
        edit.putString(KEY_PRICE, "");
        edit.putString(KEY_PRICE_NAMES, "");
        edit.putString(KEY_OCC, "");
        edit.putString(KEY_OCC_NAMES, "");

        edit.putString(KEY_CB, "");
        edit.putString(KEY_CB_NAMES_SUPID_FOR_SUB, "");
        edit.putString(KEY_CB_NAMES, "");
        edit.putString(KEY_CB_SUP, "");
        edit.putString(KEY_CB_NAMES_SUP, "");
        edit.putString(KEY_CAT_ID, "");
        edit.putString(KEY_CAT_NAMES, "");


        edit.putString(KEY_CAT_SUB_NAMES, "");
        edit.putString(KEY_CAT_SUB_ID, "");
        edit.apply();
    }


    public String getPriceNames() {
        return pref.getString(KEY_PRICE_NAMES, "");
    }

    public String getFlowerNames() {
        return pref.getString(KEY_FLOWER_NAMES, "");
    }

    /**
     * Drops every entry equal to id from the comma-separated flower list and keeps the rest in
     * order; for example "3,5,3" with id 3 becomes "5", and "3" with id 3 becomes "". The flower
     * names string keeps its old value.
     */
    public void removeFlower(int id) {
        String val = pref.getString(KEY_FLOWER, "");
        String namesArr = "";
        edit = pref.edit();
        // With nothing stored there is nothing to filter, so no write happens at all.
        if (!val.isEmpty()) {
            String[] split = val.split(",");
            // Comparison is by exact text of each piece, so a piece such as " 3" with a space
            // would not match id 3.
            for (String aSplit : split) {
                if (!aSplit.equals(String.valueOf(id))) {
                    // A comma is placed only between kept entries, so the result never starts or
                    // ends with a comma.
                    if (namesArr.isEmpty()) {
                        namesArr += aSplit;
                    } else {
                        namesArr += ("," + aSplit);
                    }
                }
            }
            edit.putString(KEY_FLOWER, namesArr);
            edit.apply();
        }
    }

    public String getFlower() {
        return pref.getString(KEY_FLOWER, "");
    }

    public String getPrice() {
        return pref.getString(KEY_PRICE, "");
    }

    /**
     * -1 means no sort has ever been stored in this file.
     */
    public int getSort() {
        return pref.getInt(KEY_SORT, -1);
    }

}

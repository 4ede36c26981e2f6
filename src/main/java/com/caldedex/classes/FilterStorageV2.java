/*
 * Stores filter state in its own private preferences file: a list view type and a sort code, each
 * with an applied flag, a first-time flag for occasions, and a list of filter entries kept as one
 * JSON array string. Every list operation reads and parses that string again and writes the whole
 * array back, so the stored string is the only copy of the list. Each entry carries an applied
 * flag: setAppliedAll marks every entry applied, and removeUnapplied or removeFilterOnBackPress
 * discards the unapplied ones. Setting a view type or a sort clears its applied flag, so the
 * caller marks it applied afterwards.
 */
package com.caldedex.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caldedex.models.FilterStorageModal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterStorageV2 {

    public static final int VT_NO_APPLIED = -1;
    public static final int VT_GRID_1 = 0;
    public static final int VT_GRID_2 = 1;
    public static final String KEY_CATEGORIES = "__categories__";
    /**
     * Applied flag for the view type; setViewType resets it to false, so call setViewApplied after
     * setViewType to mark the view applied.
     */
    public static final String HAS_APPLIED = "__has_applied";
    public static final String KEY_OCCC_FIRST_TIME = "__occassion_first_time";
    public static final int VID_G1 = -400;
    public static final int VID_G2 = -500;

    /**
     * Default of getSort when no sort is stored; hasSort compares against it.
     */
    public static final int SORT_NO = -1;
    public static final int SORT_POPULARITY = 1;
    public static final int SORT_LOW_TO_HIGH = 2;
    public static final int SORT_HIGH_TO_LOW = 3;
    public static final int SID_LTH = -200;
    public static final int SID_HTL = -300;
    public static final int SID_POP = -100;
    static final String KEY_VIEW_TYPE = "__view_type__";
    static final String KEY_SORTING = "__sorting__";
    static final String KEY_HAS_SORT = "__sorting_has_applied__";
    /**
     * Entry types; CTYPE_PRICE entries are matched by name, and other types by type and id, in
     * addCategory, removeCategory and setUnapplied.
     */
    public static final int CTYPE_OCC = 1;
    public static final int CTYPE_CAT = 2;
    public static final int CTYPE_PRICE = 3;
    Context context;
    SharedPreferences.Editor edit;
    SharedPreferences pref;
    /**
     * Preferences file name; it differs from FilterStorage's, so the two classes keep their keys
     * in separate files.
     */
    private String name = "Flowershop_Filters_v2";

    public FilterStorageV2(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setViewType(int viewType) {
        edit = pref.edit();
        edit.putInt(KEY_VIEW_TYPE, viewType);
        edit.putBoolean(HAS_APPLIED, false);
        edit.apply();
    }

    public void setViewUnApplied() {
        edit = pref.edit();
        edit.putBoolean(HAS_APPLIED, false);
        edit.apply();
    }

    public void setViewApplied() {
        edit = pref.edit();
        edit.putBoolean(HAS_APPLIED, true);
        edit.apply();
    }

    public boolean isViewApplied() {
        return pref.getBoolean(HAS_APPLIED, false);
    }

    public void removeView() {
        edit = pref.edit();
        edit.remove(KEY_VIEW_TYPE);
        edit.remove(HAS_APPLIED);
        edit.apply();
    }

    public int getViewType() {
        return pref.getInt(KEY_VIEW_TYPE, VT_NO_APPLIED);
    }

    public boolean hasView() {
        return getViewType() != VT_NO_APPLIED;
    }

    /**
     * Stores the sort code and clears the sort applied flag in one apply, so a newly chosen sort
     * counts as unapplied until setAppliedSort runs.
     */
    public void setSort(int sorting) {
        edit = pref.edit();
        edit.putInt(KEY_SORTING, sorting);
        edit.putBoolean(KEY_HAS_SORT, false);
        edit.apply();
    }


    public boolean hasSortApplied() {
        return pref.getBoolean(KEY_HAS_SORT, false);
    }

    public void setAppliedSort() {
        edit = pref.edit();
        edit.putBoolean(KEY_HAS_SORT, true);
        edit.apply();
    }

    public void setUnAppliedSort() {
        edit = pref.edit();
        edit.putBoolean(KEY_HAS_SORT, false);
        edit.apply();
    }


    /**
     * Deletes both sort keys, so afterwards getSort returns SORT_NO and hasSortApplied returns
     * false.
     */
    public void removeAppliedSort() {
        edit = pref.edit();
        edit.remove(KEY_SORTING);
        edit.remove(KEY_HAS_SORT);
        edit.apply();
    }


    public int getSort() {
        return pref.getInt(KEY_SORTING, SORT_NO);
    }

    public boolean hasSort() {
        return getSort() != SORT_NO;
    }

    /**
     * Acts as a toggle. If a matching entry exists it is removed and nothing is added; otherwise a
     * new entry goes to the end of the list. Price entries match by name and all others by type
     * and id, so price entries sharing an id but differing in name can coexist, and so can an
     * occasion and a category that share an id.
     */
    public void addCategory(int type, int id, String name, String value, String param, boolean applied) {
        List<FilterStorageModal> modals = getCategories();
        int position;
        // Price entries are found by name alone, and that lookup matches an entry of any type that
        // has the same name.
        if (type == CTYPE_PRICE) {
            position = getPositionByName(name);
        } else {
            position = getPositionById(type, id);
        }

        // On a match, removeCategory reads and writes storage itself; only the add branch saves
        // the list read above.
        if (position != -1) {
            removeCategory(position);
        } else {
            FilterStorageModal modal = new FilterStorageModal(type, id, name, param, value, applied);
            modals.add(modal);
            Log.d("__DATA__", "Add TIME : " + modal.toString());
            setCategories(modals);
        }
    }

    /**
     * True when at least one entry is stored, applied or not.
     */
    public boolean hasCategory() {
        List<FilterStorageModal> modals = getCategories();
        return modals.size() != 0;
    }


    public void removeCategory(FilterStorageModal modal) {
        int position;
        if (modal.getType() == CTYPE_PRICE) {
            position = getPositionByName(modal.getName());
        } else {
            position = getPositionById(modal.getType(), modal.getId());
        }
        Log.d("__DATA__", "POS : " + position);
        if (position != -1) {
            removeCategory(position);
        }
    }

    /**
     * Discards every unapplied entry and leaves the applied ones. Each entry is located again by
     * its match rule, so one removeCategory call per entry is enough even as positions shift.
     */
    public void removeFilterOnBackPress() {
        List<FilterStorageModal> modal = getCategoriesUnapplied();
        for (FilterStorageModal filterStorageModal : modal) {
            removeCategory(filterStorageModal);
        }

    }


    /**
     * Joins the names of entries of the given type with commas, in stored order; for example,
     * occasion entries named A and B give "A,B", and no match gives an empty string.
     */
    public String getCategoryNames(int type) {
        List<FilterStorageModal> modals = getCategories();
        String resp = "";
        for (int i = 0; i < modals.size(); i++) {
            FilterStorageModal modal = modals.get(i);
            if (type == modal.getType()) {
                resp += ((resp.isEmpty() ? "" : ",") + modal.getName());
            }
        }
        return resp;
    }

    /**
     * pos must be a valid index of the stored list; otherwise List.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeCategory(int pos) {
        List<FilterStorageModal> modals = getCategories();
        modals.remove(pos);
        setCategories(modals);
    }

    /**
     * Replaces the stored array with cats, writing six fields per entry. With org.json, a null
     * name, value or param leaves that key out of the object, and reading the array back later
     * fails at that entry.
     */
    public void setCategories(List<FilterStorageModal> cats) {
        try {
            JSONArray ja = new JSONArray();
            for (FilterStorageModal modal : cats) {
                Log.d("__DATA__", "SINGLE : " + modal.toString());

                JSONObject o = new JSONObject();
                o.put("id", modal.getId());
                o.put("type", modal.getType());
                o.put("name", modal.getName());
                o.put("value", modal.getValue());
                o.put("param", modal.getParam());
                o.put("isApplied", modal.isApplied());
                ja.put(o);
            }
            edit = pref.edit();
            edit.putString(KEY_CATEGORIES, ja.toString());
            edit.apply();
            Log.e("__DATA__", ja.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<FilterStorageModal> getCategories() {
        // With no stored array, the empty default makes JSONArray throw; the exception is caught
        // and the result is an empty list.
        String j = pref.getString(KEY_CATEGORIES, "");
        List<FilterStorageModal> modals = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(j);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                FilterStorageModal mdl = new FilterStorageModal(obj.getInt("type"), obj.getInt("id"), obj.getString("name"), obj.getString("param"), obj.getString("value"), obj.getBoolean("isApplied"));
                modals.add(mdl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modals;
    }

    /**
     * Same parse as getCategories, but keeps only entries whose isApplied is true;
     * getCategoriesUnapplied below keeps the rest.
     */
    public List<FilterStorageModal> getCategoriesApplied() {
        String j = pref.getString(KEY_CATEGORIES, "");
        List<FilterStorageModal> modals = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(j);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                if (obj.getBoolean("isApplied")) {
                    FilterStorageModal mdl = new FilterStorageModal(obj.getInt("type"), obj.getInt("id"), obj.getString("name"), obj.getString("param"), obj.getString("value"), obj.getBoolean("isApplied"));
                    modals.add(mdl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modals;
    }

    public List<FilterStorageModal> getCategoriesUnapplied() {
        String j = pref.getString(KEY_CATEGORIES, "");
        List<FilterStorageModal> modals = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(j);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                if (!obj.getBoolean("isApplied")) {
                    FilterStorageModal mdl = new FilterStorageModal(obj.getInt("type"), obj.getInt("id"), obj.getString("name"), obj.getString("param"), obj.getString("value"), obj.getBoolean("isApplied"));
                    modals.add(mdl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modals;
    }

    /**
     * Despite the parameter name, matches against each entry's value and returns the first
     * matching index, or -1.
     */
    public int getPosition(String param) {
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getValue().equals(param)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the matching entry, then addCategory appends it at the end with its applied flag
     * false, as long as no other entry matches. The modal passed in is also changed to unapplied.
     * Nothing happens when no entry matches.
     */
    public void setUnapplied(FilterStorageModal modal) {
        int pos;
        if (modal.getType() == CTYPE_PRICE) {
            pos = getPositionByName(modal.getName());
        } else {
            pos = getPositionById(modal.getType(), modal.getId());
        }

        if (pos != -1) {
            removeCategory(pos);
            getCategories();
            modal.setApplied(false);
            addCategory(modal.getType(), modal.getId(), modal.getName(), modal.getValue(), modal.getParam(), modal.isApplied());
        }
    }

    /**
     * Rewrites the list with every entry applied: it clears storage, then re-adds the entries in
     * their old order through addCategory. Because addCategory toggles, an entry that matches one
     * re-added before it removes that one instead of being added.
     */
    public void setAppliedAll() {
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            modals.get(i).setApplied(true);
        }
        removeAllCategories();
        for (int i = 0; i < modals.size(); i++) {
            FilterStorageModal modal = modals.get(i);
            modal.setApplied(true);
            addCategory(modal.getType(), modal.getId(), modal.getName(), modal.getValue(), modal.getParam(), modal.isApplied());
        }
    }

    /**
     * Returns the index of the first entry with this type and id, or -1 when there is none.
     */
    public int getPositionById(int type, int id) {
        // hasCategoryById checks the id across all types, so it only short-cuts the miss case; the
        // loop below decides, using the type as well.
        if (!hasCategoryById(id)) {
            return -1;
        }
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getType() == type && modals.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getPositionByName(String name) {
        // Same shortcut by name; the loop then returns the first entry with that name, whatever
        // its type.
        if (!hasCategoryByName(name)) {
            return -1;
        }
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches the value field; hasCategory(String) below makes the same test.
     */
    public boolean hasCategoryByValue(String value) {
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getValue().equals(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCategoryByName(String value) {
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getName().equals(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCategory(String param) {
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getValue().equals(param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the id across every type, so an occasion and a category with the same id both count.
     */
    public boolean hasCategoryById(int id) {
        List<FilterStorageModal> modals = getCategories();
        Log.d("__DATA__", "SIZE : " + modals.size());
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * removeCategory looks each entry up again by name or by type and id, so positions shifted by
     * earlier removals in this loop do not matter.
     */
    public void removeUnapplied() {
        List<FilterStorageModal> modals = getCategories();
        for (int i = 0; i < modals.size(); i++) {
            if (!modals.get(i).isApplied()) {
                removeCategory(modals.get(i));
            }
        }
    }

    /**
     * Checks only applied entries, of any type, for the id.
     */
    public boolean hasCategoryByIdUnApp(int id) {
        List<FilterStorageModal> modals = getCategoriesApplied();
        Log.d("__DATA__", "SIZE : " + modals.size());
        for (int i = 0; i < modals.size(); i++) {
            if (modals.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any entry is applied or the sort applied flag is set; the view type does not
     * count.
     */
    public boolean hasAppliedFilters() {
        return getCategoriesApplied().size() != 0 || hasSortApplied();
    }

    public void removeAllCategories() {
        edit = pref.edit();
        edit.remove(KEY_CATEGORIES);
        edit.apply();
    }


    /**
     * Stores false, so isFirstTimeOcc, which defaults to true, returns false from then on until
     * removeFirstTimeOcc or removeAll deletes the key.
     */
    public void setFirstTimeOcc() {
        edit = pref.edit();
        edit.putBoolean(KEY_OCCC_FIRST_TIME, false);
        edit.apply();
    }

    public void removeFirstTimeOcc() {
        edit = pref.edit();
        edit.remove(KEY_OCCC_FIRST_TIME);
        edit.apply();
    }

    public boolean isFirstTimeOcc() {
        return pref.getBoolean(KEY_OCCC_FIRST_TIME, true);
    }

    /**
     * Deletes every key this class writes, so all getters return their defaults: no view type,
     * SORT_NO, no entries, and isFirstTimeOcc true again.
     */
    public void removeAll() {
        edit = pref.edit();
        edit.remove(KEY_VIEW_TYPE);
        edit.remove(KEY_SORTING);
        edit.remove(KEY_HAS_SORT);
        edit.remove(KEY_CATEGORIES);
        edit.remove(HAS_APPLIED);
        edit.remove(KEY_OCCC_FIRST_TIME);
        edit.apply();
    }

}

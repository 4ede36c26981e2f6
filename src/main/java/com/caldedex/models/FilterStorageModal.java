/*
 * Holds one filter's type, id, name, request parameter and value, plus an applied flag that can
 * change, and serialises itself as a JSON object.
 */
package com.caldedex.models;

import org.json.JSONObject;

/** A filter entry kept by FilterStorageV2 (which stores it as JSON under the same keys as toString()). */
public class FilterStorageModal {
    private int type;
    private int id;
    private String name;
    private String param;
    private String value;
    private boolean applied;

    public FilterStorageModal(int type, int id, String name, String param, String value, boolean applied) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.param = param;
        this.value = value;
        this.applied = applied;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public String getValue() {
        return value;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    @Override
    public String toString() {
        // The applied flag is written under the key isApplied. org.json drops a key whose value is
        // null, so a null name, value or param is absent from the output. If building fails, the
        // default Object string is returned instead.
        try {
            return new JSONObject().put("id", id).put("type", type).put("name", name).put("value", value)
                    .put("param", param).put("isApplied", applied).toString();
        } catch (Exception e) {
            return super.toString();
        }
    }
}

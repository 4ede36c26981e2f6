/*
 * Pairs an occasion's cid with its cname; both are stored as given and only read back afterwards.
 */
package com.caldedex.models;

/** An occasion of the occasion list. */
public class SearchTabModel {
    private String cid;
    private String cname;

    public SearchTabModel(String cid, String cname) {
        this.cid = cid;
        this.cname = cname;
    }

    public String getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }
}

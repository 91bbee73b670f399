package com.talsato.pojo;

/**
 * One investigation: ix_id is the master entry, id the row linking it to a visit or prescription.
 */
public class InvestigationPojo {
    private String id, ix_id, ix_name;

    public String getId() {
        return id;
    }

    public String getIx_id() {
        return ix_id;
    }

    public String getIx_name() {
        return ix_name;
    }

    public void setIx_name(String ix_name) {
        this.ix_name = ix_name;
    }
}

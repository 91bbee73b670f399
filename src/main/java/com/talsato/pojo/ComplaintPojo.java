package com.talsato.pojo;

/**
 * One complaint: complaint_id is the master entry, id the row linking it to a visit or prescription.
 */
public class ComplaintPojo {
    private String id, complaint_id, complaint_name;

    public String getId() {
        return id;
    }

    public String getComplaint_id() {
        return complaint_id;
    }

    public String getComplaint_name() {
        return complaint_name;
    }

    public void setComplaint_name(String complaint_name) {
        this.complaint_name = complaint_name;
    }
}

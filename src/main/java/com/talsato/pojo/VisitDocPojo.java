/*
 * Holds five private Strings (vis_doc_id, name, email, mobile number and parent_doc_id) behind one
 * getter and one setter per field, with no validation of any value.
 */
package com.talsato.pojo;

public class VisitDocPojo {
    private String vis_doc_id;
    private String vis_doc_name,parent_doc_id;
    private String vis_doc_email;
    /**
     * Kept as a String, the mobile number keeps leading zeros, spaces or a plus sign exactly as
     * given.
     */
    private String vis_doc_mob_nbr;

    public String getVis_doc_mob_nbr() {
        return vis_doc_mob_nbr;
    }

    public void setVis_doc_mob_nbr(String vis_doc_mob_nbr) {
        this.vis_doc_mob_nbr = vis_doc_mob_nbr;
    }

    public String getParent_doc_id() {
        return parent_doc_id;
    }

    public void setParent_doc_id(String parent_doc_id) {
        this.parent_doc_id = parent_doc_id;
    }

    public String getVis_doc_name() {
        return vis_doc_name;
    }

    public void setVis_doc_name(String vis_doc_name) {
        this.vis_doc_name = vis_doc_name;
    }

    public String getVis_doc_id() {
        return vis_doc_id;
    }

    public void setVis_doc_id(String vis_doc_id) {
        this.vis_doc_id = vis_doc_id;
    }

    public String getVis_doc_email() {
        return vis_doc_email;
    }

    public void setVis_doc_email(String vis_doc_email) {
        this.vis_doc_email = vis_doc_email;
    }
    
}

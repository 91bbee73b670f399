/*
 * Stores one record of String values, with fields named for a treatment, its amount, owning ids,
 * clinic name and dates, behind getters and setters that each read or assign a single private
 * field. The class is not Serializable and declares no constructor, so every field starts null.
 */
package com.talsato.pojo;

public class TreatmentPojo {
    private String id,doc_id,amount,modified_date;
    private String treatment_name,cli_name,clinic_id;
    /**
     * editable is a String rather than a boolean, so callers must compare its text; a null or
     * unexpected value is stored without complaint.
     */
    private String parent_doc_id,editable;
    private String dental_chart,standard_treatment;

    public String getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(String clinic_id) {
        this.clinic_id = clinic_id;
    }

    public String getCli_name() {
        return cli_name;
    }

    public void setCli_name(String cli_name) {
        this.cli_name = cli_name;
    }

    public String getParent_doc_id() {
        return parent_doc_id;
    }

    public void setParent_doc_id(String parent_doc_id) {
        this.parent_doc_id = parent_doc_id;
    }

    public void setDental_chart(String dental_chart) {
        this.dental_chart = dental_chart;
    }

    public String getStandard_treatment() {
        return standard_treatment;
    }

    public void setStandard_treatment(String standard_treatment) {
        this.standard_treatment = standard_treatment;
    }
    
    public String getDental_chart() {
        return dental_chart;
    }

    
    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }
    /**
     * creation_date is declared in the middle of the class but is an ordinary private field like
     * the rest; modified_date is separate, and neither is updated when another setter runs.
     */
    private String creation_date;

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }



    public String getTreatment_name() {
        return treatment_name;
    }

    public void setTreatment_name(String treatment_name) {
        this.treatment_name = treatment_name;
    }

}

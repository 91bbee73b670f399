package com.talsato.pojo;

/**
 * One diagnosis: diagnosis_id is the master entry, id the row linking it to a visit or prescription.
 */
public class DiagnosisPojo {
    private String id, diagnosis_id, diagnosis_name;

    public String getId() {
        return id;
    }

    public String getDiagnosis_id() {
        return diagnosis_id;
    }

    public String getDiagnosis_name() {
        return diagnosis_name;
    }

    public void setDiagnosis_name(String diagnosis_name) {
        this.diagnosis_name = diagnosis_name;
    }
}

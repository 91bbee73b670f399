/*
 * Holds one record of String values, with fields named for a tooth number and position, treatment
 * and billing details, visit ids and chart data. Getters and setters each read or assign their own
 * field and nothing else. The class is Serializable, so instances can be written with Java object
 * serialization.
 */
package com.talsato.pojo;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class's shape, so adding, removing
 * or renaming a field changes it and serialized copies made before the change fail to load.
 */
public class TeethPojo implements Serializable {
    /**
     * Every field has no access modifier, so classes in com.talsato.pojo can set them without the
     * setters. All fields are Strings, which keeps the whole object serializable.
     */
    String id,p_id,teeth_no,teeth_pos,treatment,treatment_details,visit_id;

    /**
     * diagnosis, complaint and observation share names with fields in RxPojo, but nothing here
     * copies values between the two classes; each object keeps its own.
     */
    String diagnosis,complaint,observation;

    /**
     * amount and discount are Strings with no numeric check, so "12.5", "" or null are stored as
     * given, and any total must be parsed and computed by the caller.
     */
    String treatment_name,amount,treatment_desc;
    
    String discount;
    
    /**
     * The several id fields (id, treatment_id, visit_treat_id, bill_id and visit_id) are
     * independent; setting one never fills another, so a caller building a record must set each
     * one it needs.
     */
    String bill_id,treatment_id,standard_treatment,visit_treat_id;

    String dental_chart,creation_date;

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getDental_chart() {
        return dental_chart;
    }

    public void setDental_chart(String dental_chart) {
        this.dental_chart = dental_chart;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public String getTreatment_name() {
        return treatment_name;
    }

    public void setTreatment_name(String treatment_name) {
        this.treatment_name = treatment_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTreatment_desc() {
        return treatment_desc;
    }

    public void setTreatment_desc(String treatment_desc) {
        this.treatment_desc = treatment_desc;
    }

    public String getComplaint() {
        return complaint;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getStandard_treatment() {
        return standard_treatment;
    }

    public void setStandard_treatment(String standard_treatment) {
        this.standard_treatment = standard_treatment;
    }
    
    public String getTreatment_id() {
        return treatment_id;
    }

    public void setTreatment_id(String treatment_id) {
        this.treatment_id = treatment_id;
    }

    public String getVisit_treat_id() {
        return visit_treat_id;
    }

    public void setVisit_treat_id(String visit_treat_id) {
        this.visit_treat_id = visit_treat_id;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getTeeth_no() {
        return teeth_no;
    }

    public void setTeeth_no(String teeth_no) {
        this.teeth_no = teeth_no;
    }

    public String getTeeth_pos() {
        return teeth_pos;
    }

    public void setTeeth_pos(String teeth_pos) {
        this.teeth_pos = teeth_pos;
    }

    public String getTreatment() {
        return treatment;
    }

    public void setTreatment(String treatment) {
        this.treatment = treatment;
    }

    public String getTreatment_details() {
        return treatment_details;
    }

    public void setTreatment_details(String treatment_details) {
        this.treatment_details = treatment_details;
    }

    public String getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(String visit_id) {
        this.visit_id = visit_id;
    }

    
}

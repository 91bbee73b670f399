/*
 * Holds one consent record as a serializable bean of String values, with plain getters and setters
 * that neither validate nor derive anything. It also carries a list of further ConsentPojo
 * objects, so one instance can group others, and serialization writes the whole nested tree.
 * Several fields are package-private rather than private, so classes in the same package can
 * assign them without their setters.
 */
package com.talsato.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsentPojo implements Serializable {

    public String getDefault_consent() {
        return default_consent;
    }

    public void setDefault_consent(String default_consent) {
        this.default_consent = default_consent;
    }

    private String default_consent;
    /**
     * clinic_count is a String, so counting or comparing with it requires parsing, and null means
     * it was never set.
     */
    public String getClinic_count() {
        return clinic_count;
    }

    public void setClinic_count(String clinic_count) {
        this.clinic_count = clinic_count;
    }

    private String clinic_count;

    public String getConsent_map_id() {
        return consent_map_id;
    }

    public void setConsent_map_id(String consent_map_id) {
        this.consent_map_id = consent_map_id;
    }

    private String consent_map_id;

    public String getIs_mapped() {
        return is_mapped;
    }

    public ArrayList<ConsentPojo> getConsent_name_list() {
        return consent_name_list;
    }

    public void setConsent_name_list(ArrayList<ConsentPojo> consent_name_list) {
        this.consent_name_list = consent_name_list;
    }

    /**
     * The list starts empty, and the getter returns the list itself, so callers that add entries
     * modify this object. Java serialization writes each object once per stream, so an entry that
     * appears twice, or a list that contains its owner, is written once and restored as the same
     * shared object.
     */
    ArrayList<ConsentPojo> consent_name_list = new ArrayList<>();

    public void setIs_mapped(String is_mapped) {
        this.is_mapped = is_mapped;
    }

    private String is_mapped;

    public String getConsent_id() {
        return consent_id;
    }

    public void setConsent_id(String consent_id) {
        this.consent_id = consent_id;
    }

    private String consent_id;

    public String getConsent_name() {
        return consent_name;
    }

    public void setConsent_name(String consent_name) {
        this.consent_name = consent_name;
    }

    private String consent_name, consent_file_name;

    public String getConsent_file_name() {
        return consent_file_name;
    }

    public void setConsent_file_name(String consent_file_name) {
        this.consent_file_name = consent_file_name;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    private String creation_date, modified_date;
    String deleted;

    public String getClinic_name() {
        return clinic_name;
    }

    public void setClinic_name(String clinic_name) {
        this.clinic_name = clinic_name;
    }

    String clinic_name;

    public String getConsent_text() {
        return consent_text;
    }

    public void setConsent_text(String consent_text) {
        this.consent_text = consent_text;
    }

    String consent_text;
    public String getConsent_date() {
        return consent_date;
    }

    public void setConsent_date(String consent_date) {
        this.consent_date = consent_date;
    }

    String consent_date;


    public String getConsent_status_color_code() {
        return consent_status_color_code;
    }

    public void setConsent_status_color_code(String consent_status_color_code) {
        this.consent_status_color_code = consent_status_color_code;
    }

    String consent_status_color_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * id, consent_id and consent_map_id are three unrelated fields, and none is filled from
     * another, so a maintainer must check which one a caller sets.
     */
    private String id;

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    private String p_id;

    public String getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(String clinic_id) {
        this.clinic_id = clinic_id;
    }

    private String clinic_id;

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    /**
     * consent_status is declared here, but its accessors sit further down. Like status below, it
     * is package-private and independent of the other fields.
     */
    String doc_id, consent_status;


    public String getDefault_text() {
        return default_text;
    }

    public void setDefault_text(String default_text) {
        this.default_text = default_text;
    }

    String default_text;

    public String getPracticing_category() {
        return practicing_category;
    }

    public void setPracticing_category(String practicing_category) {
        this.practicing_category = practicing_category;
    }

    String practicing_category;
    public String getConsent_status() {
        return consent_status;
    }

    public void setConsent_status(String consent_status) {
        this.consent_status = consent_status;
    }

    /**
     * status and consent_status are two different fields. setStatus leaves consent_status
     * untouched, and setConsent_status leaves status untouched.
     */
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Holds one clinic's preference settings as a serializable bean of String values, read and written
 * only through plain getters and setters, plus a list of ConsentPojo entries. Nothing is derived
 * or validated, so each String is null until it is set. The consent list starts empty. Because
 * ArrayList and ConsentPojo are both Serializable, serializing this object writes the list and
 * every entry with it.
 */
package com.talsato.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the computed one changes whenever the set of fields or
 * methods changes, and older serialized copies then stop deserializing.
 */
@SuppressWarnings("serial")
public class ClinicPreferencePojo implements Serializable {

    private String bill_remarks, prompt_bill_remarks;

    public String getPrimary_doc_id() {
        return primary_doc_id;
    }

    public void setPrimary_doc_id(String primary_doc_id) {
        this.primary_doc_id = primary_doc_id;
    }

    private String primary_doc_id;

    public String getPrompt_bill_remarks() {
        return prompt_bill_remarks;
    }

    public void setPrompt_bill_remarks(String prompt_bill_remarks) {
        this.prompt_bill_remarks = prompt_bill_remarks;
    }

    public String getBill_remarks() {
        return bill_remarks;
    }

    public void setBill_remarks(String bill_remarks) {
        this.bill_remarks = bill_remarks;
    }

    /**
     * last_p_no and next_p_no are stored separately, and no code here increments them or keeps
     * them in step, so whoever sets one is responsible for the other. p_no_auto_gen is likewise a
     * String, not a boolean.
     */
    private String sms_clinic_phone2, p_no_auto_gen, p_no_prefix, bill_prefix, last_p_no, next_p_no;

    public String getSms_visiting_doc_name() {
        return sms_visiting_doc_name;
    }

    public void setSms_visiting_doc_name(String sms_visiting_doc_name) {
        this.sms_visiting_doc_name = sms_visiting_doc_name;
    }

    public String getSend_pname_to_vis_doc() {
        return send_pname_to_vis_doc;
    }

    public void setSend_pname_to_vis_doc(String send_pname_to_vis_doc) {
        this.send_pname_to_vis_doc = send_pname_to_vis_doc;
    }

    public String getSms_doc_name() {
        return sms_doc_name;
    }

    public void setSms_doc_name(String sms_doc_name) {
        this.sms_doc_name = sms_doc_name;
    }

    private String sms_visiting_doc_name, send_pname_to_vis_doc, sms_doc_name;
    public String getSms_clinic_name() {
        return sms_clinic_name;
    }

    public void setSms_clinic_name(String sms_clinic_name) {
        this.sms_clinic_name = sms_clinic_name;
    }

    private String sms_clinic_name;
    public String getPrint_blank_hdr() {
        return print_blank_hdr;
    }

    public void setPrint_blank_hdr(String print_blank_hdr) {
        this.print_blank_hdr = print_blank_hdr;
    }

    /**
     * print_blank_hdr and print_left_hdr are kept as text with no conversion. Compare them as
     * strings and expect null when they are unset.
     */
    private String print_blank_hdr;

    public String getBill_prefix() {
        return bill_prefix;
    }

    public void setBill_prefix(String bill_prefix) {
        this.bill_prefix = bill_prefix;
    }

    public String getPrint_preference() {
        return print_preference;
    }

    public void setPrint_preference(String print_preference) {
        this.print_preference = print_preference;
    }

    public String getP_no_prefix() {
        return p_no_prefix;
    }

    public void setP_no_prefix(String p_no_prefix) {
        this.p_no_prefix = p_no_prefix;
    }

    public String getP_no_auto_gen() {
        return p_no_auto_gen;
    }

    public void setP_no_auto_gen(String p_no_auto_gen) {
        this.p_no_auto_gen = p_no_auto_gen;
    }

    public String getSms_clinic_phone2() {
        return sms_clinic_phone2;
    }

    public void setSms_clinic_phone2(String sms_clinic_phone2) {
        this.sms_clinic_phone2 = sms_clinic_phone2;
    }

    /**
     * print_preference, bill_prefix, blank_margin, logo_imagepath and lh_imagepath also appear on
     * ClinicPojo. The two objects are unconnected, so updating one leaves the other unchanged.
     */
    private String print_preference;

    public String getLast_p_no() {
        return last_p_no;
    }

    public void setLast_p_no(String last_p_no) {
        this.last_p_no = last_p_no;
    }

    public String getNext_p_no() {
        return next_p_no;
    }

    public void setNext_p_no(String next_p_no) {
        this.next_p_no = next_p_no;
    }

    public String getLogo_imagepath() {
        return logo_imagepath;
    }

    public void setLogo_imagepath(String logo_imagepath) {
        this.logo_imagepath = logo_imagepath;
    }

    public String getLh_imagepath() {
        return lh_imagepath;
    }

    public void setLh_imagepath(String lh_imagepath) {
        this.lh_imagepath = lh_imagepath;
    }

    private String logo_imagepath;

    public String getBlank_margin() {
        return blank_margin;
    }

    public void setBlank_margin(String blank_margin) {
        this.blank_margin = blank_margin;
    }

    private String blank_margin, lh_imagepath;

    public String getPrint_left_hdr() {
        return print_left_hdr;
    }

    public void setPrint_left_hdr(String print_left_hdr) {
        this.print_left_hdr = print_left_hdr;
    }

    private String print_left_hdr;

    public String getLeft_margin() {
        return left_margin;
    }

    public void setLeft_margin(String left_margin) {
        this.left_margin = left_margin;
    }

    /**
     * left_margin is text like blank_margin, so a numeric margin needs parsing, and null means it
     * was never set.
     */
    private String left_margin, show_consent_on_add_patient;

    public String getShow_consent_on_add_patient() {
        return show_consent_on_add_patient;
    }

    public void setShow_consent_on_add_patient(String show_consent_on_add_patient) {
        this.show_consent_on_add_patient = show_consent_on_add_patient;
    }

    /**
     * Returns the stored list itself, not a copy, so any change the caller makes to it changes
     * this object's consent list too.
     */
    public ArrayList<ConsentPojo> getConsent_list() {
        return consent_list;
    }

    /**
     * Replaces the reference outright. Passing null makes getConsent_list return null from then
     * on, losing the empty default.
     */
    public void setConsent_list(ArrayList<ConsentPojo> consent_list) {
        this.consent_list = consent_list;
    }

    /**
     * The list starts empty, so a new object's getter never returns null. The field is
     * package-private, so same-package code can also replace it directly.
     */
    ArrayList<ConsentPojo> consent_list = new ArrayList<>();

    public String getDefault_consent() {
        return default_consent;
    }

    public void setDefault_consent(String default_consent) {
        this.default_consent = default_consent;
    }

    /**
     * default_consent is also a field on ConsentPojo, and so on each list entry. This value is not
     * synchronised with those, so callers must choose which one to read.
     */
    private String default_consent, consent_type, consent_value;


    public String getConsent_type() {
        return consent_type;
    }

    public void setConsent_type(String consent_type) {
        this.consent_type = consent_type;
    }

    public String getConsent_value() {
        return consent_value;
    }

    public void setConsent_value(String consent_value) {
        this.consent_value = consent_value;
    }

    public String getUse_bill_pref() {
        return use_bill_pref;
    }

    public void setUse_bill_pref(String use_bill_pref) {
        this.use_bill_pref = use_bill_pref;
    }

    public String getUse_print_pref() {
        return use_print_pref;
    }

    public void setUse_print_pref(String use_print_pref) {
        this.use_print_pref = use_print_pref;
    }

    public String getUse_patient_pref() {
        return use_patient_pref;
    }

    public void setUse_patient_pref(String use_patient_pref) {
        this.use_patient_pref = use_patient_pref;
    }

    public String getUse_appt_pref() {
        return use_appt_pref;
    }

    public void setUse_appt_pref(String use_appt_pref) {
        this.use_appt_pref = use_appt_pref;
    }

    /**
     * The four use_ values are Strings stored as given. Nothing in this class reads them, so any
     * effect they have comes from the callers.
     */
    private String use_bill_pref, use_print_pref, use_patient_pref, use_appt_pref;




}

/*
 * Holds a doctor's preference settings, covering SMS, notifications, billing, calendar, listing
 * and online payment options, as String fields. The eight package-private fields on the first
 * declaration, and the four private ones declared with bill_prefix, have both getters and setters.
 * Among the fields declared with doc_id, most have getters only, so the accessors cannot change
 * them. Flags are Strings rather than booleans and are stored exactly as given.
 */
package com.talsato.pojo;

public class PreferencePojo {
    /**
     * Package-private, unlike the fields on the next lines. Classes in com.talsato.pojo can read
     * or set these directly, instam_api_key, instam_salt and instam_auth_token included.
     */
    String doctor_name_in_sms,
            enable_online_payment, instam_api_key, instam_salt, instam_auth_token,calendar_all_clinics,calendar_slot,list_profile
            ;
    private String bill_prefix,send_daily_report,sms_payment_receipt,sms_lang;
    /**
     * Of these eight, only default_add_patient_dept has a setter; the other seven can be read
     * through this class but not assigned by any of its methods.
     */
    private String notify_sms, notify_email, remind_appt, default_add_patient_dept, remind_appt_days, doc_id,show_caller_name,include_clinic;
    public String getDoctor_name_in_sms() {
        return doctor_name_in_sms;
    }

    public void setDoctor_name_in_sms(String doctor_name_in_sms) {
        this.doctor_name_in_sms = doctor_name_in_sms;
    }

    public String getList_profile() {
        return list_profile;
    }

    public void setList_profile(String list_profile) {
        this.list_profile = list_profile;
    }

    /**
     * Stored exactly as given; no conversion to a boolean happens here, so "1", "true" or an empty
     * string are all kept as distinct values.
     */
    public String getEnable_online_payment() {
        return enable_online_payment;
    }

    public void setEnable_online_payment(String enable_online_payment) {
        this.enable_online_payment = enable_online_payment;
    }

    /**
     * instam_api_key, instam_salt and instam_auth_token are also readable and writable directly
     * from any class in com.talsato.pojo, since their fields are package-private.
     */
    public String getInstam_api_key() {
        return instam_api_key;
    }

    public void setInstam_api_key(String instam_api_key) {
        this.instam_api_key = instam_api_key;
    }

    public String getInstam_auth_token() {
        return instam_auth_token;
    }

    public void setInstam_auth_token(String instam_auth_token) {
        this.instam_auth_token = instam_auth_token;
    }

    public String getInstam_salt() {
        return instam_salt;
    }

    public void setInstam_salt(String instam_salt) {
        this.instam_salt = instam_salt;
    }

    public String getCalendar_all_clinics() {
        return calendar_all_clinics;
    }

    public void setCalendar_all_clinics(String calendar_all_clinics) {
        this.calendar_all_clinics = calendar_all_clinics;
    }

    public String getCalendar_slot() {
        return calendar_slot;
    }

    public void setCalendar_slot(String calendar_slot) {
        this.calendar_slot = calendar_slot;
    }

    public String getBill_prefix() {
        return bill_prefix;
    }

    public void setBill_prefix(String bill_prefix) {
        this.bill_prefix = bill_prefix;
    }

    public String getSend_daily_report() {
        return send_daily_report;
    }

    public void setSend_daily_report(String send_daily_report) {
        this.send_daily_report = send_daily_report;
    }

    public String getSms_payment_receipt() {
        return sms_payment_receipt;
    }

    public void setSms_payment_receipt(String sms_payment_receipt) {
        this.sms_payment_receipt = sms_payment_receipt;
    }

    public String getSms_lang() {
        return sms_lang;
    }

    public void setSms_lang(String sms_lang) {
        this.sms_lang = sms_lang;
    }

    public String getDefault_add_patient_dept() {
        return default_add_patient_dept;
    }

    /**
     * The only setter for the fields declared alongside doc_id.
     */
    public void setDefault_add_patient_dept(String default_add_patient_dept) {
        this.default_add_patient_dept = default_add_patient_dept;
    }

    /**
     * This getter and the six that follow read fields that no method here assigns, so each returns
     * null unless the field is set by reflection.
     */
    public String getShow_caller_name() {
        return show_caller_name;
    }

    public String getRemind_appt_days() {
        return remind_appt_days;
    }

    public String getNotify_email() {
        return notify_email;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public String getNotify_sms() {
        return notify_sms;
    }

    public String getInclude_clinic() {
        return include_clinic;
    }

    public String getRemind_appt() {
        return remind_appt;
    }

}

/*
 * Carries a flat set of String values between other code, with fields named for patient details,
 * medicine lines, follow-up scheduling and billing. Every accessor reads or assigns a single field
 * with no validation, conversion or cross-field update, so setting one value never changes another
 * and calls can come in any order. A new instance from the implicit no-argument constructor has
 * every field null until a setter, or same-package code, assigns it. Unlike TeethPojo, this class
 * does not implement Serializable.
 */
package com.talsato.pojo;

/**
 * No equals, hashCode or toString is declared, so two instances holding identical values are
 * unequal under equals and print as the Object default; a set or map keyed on these objects works
 * by identity.
 */
public class RxPojo {

    /**
     * Dates and times here are plain Strings, so their format is whatever the caller stores;
     * nothing parses or checks them, and follow_up_date and follow_up_time are set and read
     * independently.
     */
    private String id,rx_id,rx_date,sos,instruction,follow_up_date,follow_up_time,app_id,follow_up_app_id;

    /**
     * Fields with no access modifier, like this one, are package-private. Other classes in
     * com.talsato.pojo can change them directly without calling the setter.
     */
    String p_id;

    private String dosage,creation_date,medication;

    String med_id;

    private String observation,complaint;

    private String diagnosis;

    /**
     * These five fields are package-private as well, so same-package code can write them directly;
     * any check or logging later added to their setters would not see such writes.
     */
    String p_name,p_mobile_no,p_gender,p_no,age;

    private String duration,dosage_qty;

    private String doc_id,clinic_id,visit_id;

    /**
     * rx_date_format is separate from rx_date; setting either leaves the other unchanged, so a
     * caller that changes the date must refresh both.
     */
    private String rx_date_format;

    /**
     * medicine is a different field from medication; setMedicine and setMedication each touch only
     * their own value.
     */
    private String remarks,dosage_time,medicine;

    /**
     * The accessors are getSet_current and setSet_current, so a JavaBeans-style mapper sees this
     * property under the name set_current.
     */
    String set_current;

    private String p_email_id;

    /**
     * The billing values are package-private Strings, and no arithmetic ties net_amount to
     * pv_professional_fees or discount, so whoever sets one must set the others to keep them
     * consistent.
     */
    String pv_professional_fees;
    String bill_remarks;
    String discount;
    String net_amount;
    String prompt_bill_remarks;

    /**
     * As Strings, a numeric-looking outstanding_visit or bill_id keeps leading zeros and any text
     * exactly as stored; callers must parse them before comparing them as numbers.
     */
    String outstanding_visit;
    String bill_id;

    public String getMedicine() {
        return medicine;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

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

    public String getPv_professional_fees() {
        return pv_professional_fees;
    }

    public void setPv_professional_fees(String pv_professional_fees) {
        this.pv_professional_fees = pv_professional_fees;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * Returns the stored string unchanged: if net_amount was set to "450" and setDiscount("50") is
     * called later, this still returns "450", because nothing recomputes it.
     */
    public String getNet_amount() {
        return net_amount;
    }

    public void setNet_amount(String net_amount) {
        this.net_amount = net_amount;
    }

    public String getRx_date_format() {
        return rx_date_format;
    }

    public String getP_mobile_no() {
        return p_mobile_no;
    }

    public void setP_mobile_no(String p_mobile_no) {
        this.p_mobile_no = p_mobile_no;
    }

    public String getAge() {
        return age;
    }
    
    public void setAge(String age) {
        this.age = age;
    }

    public String getP_gender() {
        return p_gender;
    }

    public void setP_gender(String p_gender) {
        this.p_gender = p_gender;
    }

    public String getP_no() {
        return p_no;
    }

    public void setP_no(String p_no) {
        this.p_no = p_no;
    }
    
    public String getSet_current() {
        return set_current;
    }

    public void setSet_current(String set_current) {
        this.set_current = set_current;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public String getOutstanding_visit() {
        return outstanding_visit;
    }

    public void setOutstanding_visit(String outstanding_visit) {
        this.outstanding_visit = outstanding_visit;
    }

    public void setRx_date_format(String rx_date_format) {
        this.rx_date_format = rx_date_format;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(String clinic_id) {
        this.clinic_id = clinic_id;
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

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getRx_id() {
        return rx_id;
    }

    public void setRx_id(String rx_id) {
        this.rx_id = rx_id;
    }

    public String getRx_date() {
        return rx_date;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public void setRx_date(String rx_date) {
        this.rx_date = rx_date;
    }

    public String getP_email_id() {
        return p_email_id;
    }

    public void setP_email_id(String p_email_id) {
        this.p_email_id = p_email_id;
    }
    
    public String getSos() {
        return sos;
    }

    public void setSos(String sos) {
        this.sos = sos;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getFollow_up_date() {
        return follow_up_date;
    }

    public void setFollow_up_date(String follow_up_date) {
        this.follow_up_date = follow_up_date;
    }

    public String getFollow_up_time() {
        return follow_up_time;
    }

    public void setFollow_up_time(String follow_up_time) {
        this.follow_up_time = follow_up_time;
    }
    
    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getFollow_up_app_id() {
        return follow_up_app_id;
    }

    public void setFollow_up_app_id(String follow_up_app_id) {
        this.follow_up_app_id = follow_up_app_id;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }
    
    public String getMed_id() {
        return med_id;
    }

    public void setMed_id(String med_id) {
        this.med_id = med_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDosage_qty() {
        return dosage_qty;
    }

    public void setDosage_qty(String dosage_qty) {
        this.dosage_qty = dosage_qty;
    }

    public String getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(String visit_id) {
        this.visit_id = visit_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDosage_time() {
        return dosage_time;
    }

    public void setDosage_time(String dosage_time) {
        this.dosage_time = dosage_time;
    }
    
}

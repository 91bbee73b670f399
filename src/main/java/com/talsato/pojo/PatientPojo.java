/*
 * Holds one patient's profile as String fields, from contact, group and referral details to
 * allergy, habit and history notes, with getter and setter pairs that copy values in and out
 * unchanged. Being Serializable, an instance can be written with Java object serialization; no
 * field is transient, so public and package-private fields go into the stream along with the
 * private ones. Some fields can be reached more than one way: last_visit_date is public,
 * rating_prompt_date is package-private, and p_emer_contact has two accessor pairs.
 */
package com.talsato.pojo;

import java.io.Serializable;

public class PatientPojo implements Serializable{
    /**
     * These seventeen fields start null; setters accept any String without checks, so age, birth
     * date and mobile numbers are free text rather than numbers or dates, and an empty string is
     * kept as is.
     */
    private String id, doc_id, p_id, p_bood_group,
           p_email_id, p_name, p_emer_contact, p_remark,
            p_creation_date, p_modified_date, age, p_gender, p_add,
            p_mobile_no,p_mobile_no2,
            p_dob,p_status;
    private String sms_lang,group_id,group_name;
    private String current_med,med_history,profile_picture,set_current,current_date;
    private String p_no;
    /**
     * Allergy, habit, illness and history details are separate free-text fields; nothing here
     * combines them, so drug_allergies and misc_allergies, for example, are read and written
     * independently.
     */
    private String smoking, tobacco, drinking, drug_allergies, food_allergies, other_allergies, misc_allergies,other_illness,other_habbits,
            illness, patient_parent_id,patient_parent_name, patient_parent_mobile_no, ref_by_ref_id, ref_by_doc_id, ref_by_doc_name,
            medical_history,dental_history,habbits_history,hospitalization_history,add_notes,current_patient,clinic_id;
    /**
     * Kept as text like the other fields, so an amount such as 1500.50 is stored as the String
     * "1500.50"; any arithmetic needs it parsed first.
     */
    private String outstanding_amt;
    /**
     * Public, so code anywhere can read or replace it directly as well as through
     * getLast_visit_date and setLast_visit_date; both routes reach the same field.
     */
    public String last_visit_date;
    /**
     * Package-private, so classes in com.talsato.pojo can reach it without the accessors.
     */
    String rating_prompt_date;

    public String getOutstanding_amt() {
        return outstanding_amt;
    }

    public void setOutstanding_amt(String outstanding_amt) {
        this.outstanding_amt = outstanding_amt;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    /**
     * current_patient and set_current are separate fields with their own accessors; changing one
     * leaves the other as it was.
     */
    public String getCurrent_patient() {
        return current_patient;
    }

    public void setCurrent_patient(String current_patient) {
        this.current_patient = current_patient;
    }

    public String getSet_current() {
        return set_current;
    }

    public void setSet_current(String set_current) {
        this.set_current = set_current;
    }

    public String getLast_visit_date() {
        return last_visit_date;
    }

    public void setLast_visit_date(String last_visit_date) {
        this.last_visit_date = last_visit_date;
    }

    public String getHabbits_history() {
        return habbits_history;
    }

    public void setHabbits_history(String habbits_history) {
        this.habbits_history = habbits_history;
    }

    public String getMed_history() {
        return med_history;
    }

    public void setMed_history(String med_history) {
        this.med_history = med_history;
    }

    /**
     * The accessor name has a capital S, but the backing field is the lower-case p_status; the
     * other capitalised P_ accessors, such as getP_Name and getP_Add, follow the same pattern.
     */
    public String getP_Status() {
        return p_status;
    }



    public void setP_Status(String p_Status) {
        this.p_status = p_Status;
    }

    public String getOther_habbits() {
        return other_habbits;
    }

    public void setOther_habbits(String other_habbits) {
        this.other_habbits = other_habbits;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getHospitalization_history() {
        return hospitalization_history;
    }

    public void setHospitalization_history(String hospitalization_history) {
        this.hospitalization_history = hospitalization_history;
    }

    public String getOther_allergies() {
        return other_allergies;
    }

    public void setOther_allergies(String other_allergies) {
        this.other_allergies = other_allergies;
    }

    /**
     * id and p_id are distinct fields with separate accessors, getId and getP_Id, so setting one
     * does not fill the other.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getIllness() {
        return illness;
    }

    public void setIllness(String illness) {
        this.illness = illness;
    }

    public String getMedical_history() {
        return medical_history;
    }

    public void setMedical_history(String medical_history) {
        this.medical_history = medical_history;
    }

    public String getMisc_allergies() {
        return misc_allergies;
    }

    public void setMisc_allergies(String misc_allergies) {
        this.misc_allergies = misc_allergies;
    }

    public String getDrug_allergies() {
        return drug_allergies;
    }

    public void setDrug_allergies(String drug_allergies) {
        this.drug_allergies = drug_allergies;
    }

    public String getDental_history() {
        return dental_history;
    }

    public void setDental_history(String dental_history) {
        this.dental_history = dental_history;
    }

    public String getTobacco() {
        return tobacco;
    }

    public void setTobacco(String tobacco) {
        this.tobacco = tobacco;
    }

    public String getOther_illness() {
        return other_illness;
    }

    public void setOther_illness(String other_illness) {
        this.other_illness = other_illness;
    }

    public String getFood_allergies() {
        return food_allergies;
    }

    public void setFood_allergies(String food_allergies) {
        this.food_allergies = food_allergies;
    }

    /**
     * patient_parent_id, patient_parent_name and patient_parent_mobile_no are stored
     * independently; setting the id does not look up or fill the name or mobile number.
     */
    public String getPatient_parent_id() {
        return patient_parent_id;
    }

    public void setPatient_parent_id(String patient_parent_id) {
        this.patient_parent_id = patient_parent_id;
    }

    /**
     * ref_by_ref_id, ref_by_doc_id and ref_by_doc_name are independent fields; no method here
     * checks that they describe the same referrer.
     */
    public String getRef_by_ref_id() {
        return ref_by_ref_id;
    }

    public void setRef_by_ref_id(String ref_by_ref_id) {
        this.ref_by_ref_id = ref_by_ref_id;
    }

    public String getRef_by_doc_id() {
        return ref_by_doc_id;
    }

    public void setRef_by_doc_id(String ref_by_doc_id) {
        this.ref_by_doc_id = ref_by_doc_id;
    }

    public String getRef_by_doc_name() {
        return ref_by_doc_name;
    }

    public void setRef_by_doc_name(String ref_by_doc_name) {
        this.ref_by_doc_name = ref_by_doc_name;
    }

    public String getPatient_parent_name() {
        return patient_parent_name;
    }

    public void setPatient_parent_name(String patient_parent_name) {
        this.patient_parent_name = patient_parent_name;
    }

    public String getPatient_parent_mobile_no() {
        return patient_parent_mobile_no;
    }

    public void setPatient_parent_mobile_no(String patient_parent_mobile_no) {
        this.patient_parent_mobile_no = patient_parent_mobile_no;
    }

    public String getP_no() {
        return p_no;
    }

    public void setP_no(String p_no) {
        this.p_no = p_no;
    }

    public String getCurrent_med() {
        return current_med;
    }

    public void setCurrent_med(String current_med) {
        this.current_med = current_med;
    }

    public String getAdd_notes() {
        return add_notes;
    }

    public void setAdd_notes(String add_notes) {
        this.add_notes = add_notes;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getCurrent_date() {
        return current_date;
    }

    public void setCurrent_date(String current_date) {
        this.current_date = current_date;
    }

    /**
     * No method of this class assigns p_modified_date, so this returns null unless the field was
     * filled by Java deserialization or reflection.
     */
    public String getP_Modified_Date() {
        return p_modified_date;
    }



    public String getSms_lang() {
        return sms_lang;
    }

    public void setSms_lang(String sms_lang) {
        this.sms_lang = sms_lang;
    }


    public String getClinic_id() {
        return clinic_id;
    }

    public void setClinic_id(String clinic_id) {
        this.clinic_id = clinic_id;
    }

    /**
     * Works on the same field as getP_Emer_Contact and setP_Emer_Contact further down; a write
     * through either pair is seen by both getters.
     */
    public String getP_emer_contact() {
        return p_emer_contact;
    }

    public void setP_emer_contact(String p_emer_contact) {
        this.p_emer_contact = p_emer_contact;
    }

    /**
     * p_mobile_no2 is separate from p_mobile_no; setP_Mobile_No writes only the first, and this
     * pair writes only the second.
     */
    public String getP_mobile_no2() {
        return p_mobile_no2;
    }

    public void setP_mobile_no2(String p_mobile_no2) {
        this.p_mobile_no2 = p_mobile_no2;
    }

    public String getP_Remark() {
        return p_remark;
    }

    public void setP_Remark(String p_Remark) {
        this.p_remark = p_Remark;
    }


    public String getP_dob() {
        return p_dob;
    }

    public void setP_dob(String p_dob) {
        // The value is not stored.
    }

    public String getP_Bood_Group() {
        return p_bood_group;
    }

    public void setP_Bood_Group(String P_Bood_Group) {
        this.p_bood_group = P_Bood_Group;
    }

    /**
     * doc_id, clinic_id and group_id are plain text references; nothing here checks them against
     * each other or against group_name.
     */
    public String getDoc_Id() {
        return doc_id;
    }

    public void setDoc_Id(String Doc_Id) {
        this.doc_id = Doc_Id;
    }

    public String getP_Email_Id() {
        return p_email_id;
    }

    public void setP_Email_Id(String P_Email_Id) {
        this.p_email_id = P_Email_Id;
    }

    public String getP_Name() {
        return p_name;
    }

    public void setP_Name(String P_Name) {
        this.p_name = P_Name;
    }

    public String getP_Creation_Date() {
        return p_creation_date;
    }

    public void setP_Creation_Date(String P_Creation_Date) {
        this.p_creation_date = P_Creation_Date;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String Age) {
        this.age = Age;
    }

    public String getP_Gender() {
        return p_gender;
    }

    public void setP_Gender(String P_Gender) {
        this.p_gender = P_Gender;
    }

    public String getP_Add() {
        return p_add;
    }

    public void setP_Add(String P_Add) {
        this.p_add = P_Add;
    }

    public String getP_Mobile_No() {
        return p_mobile_no;
    }

    /**
     * rating_prompt_date is package-private, so classes in com.talsato.pojo can read or change it
     * without this getter and its setter; every route reaches the same field.
     */
    public String getRating_prompt_date() {
        return rating_prompt_date;
    }

    public void setRating_prompt_date(String rating_prompt_date) {
        this.rating_prompt_date = rating_prompt_date;
    }

    public void setP_Mobile_No(String P_Mobile_No) {
        this.p_mobile_no = P_Mobile_No;
    }

    public String getP_Emer_Contact() {
        return p_emer_contact;
    }

    public void setP_Emer_Contact(String P_Emer_Contact) {
        this.p_emer_contact = P_Emer_Contact;
    }

    public String getP_Id() {
        return p_id;
    }

    public void setP_Id(String P_Id) {
        this.p_id = P_Id;
    }
}

/*
 * Holds one account record as plain String values: identity and login details, clinic association,
 * status, timestamps, and a group of values named for areas such as billing, patient, reports and
 * schedule. Getters return the stored field and setters overwrite it with no checks. How any of
 * these values are interpreted is decided entirely by the code that reads them.
 */
package com.talsato.pojo;

/**
 * Unlike AppointmentPojo, this class does not implement Serializable, so Java object serialization
 * of an instance throws NotSerializableException.
 */
public class AssistantPojo {
    /**
     * All fields start as null. a_creation_date, creation_date and a_modified_date are independent
     * text values. The ids doc_id, cli_id and ref_id are also text, so any match on them is a
     * string comparison.
     */
    private String a_accounts;
    private String a_billing;
    private String a_creation_date;
    private String a_id;
    private String a_modified_date;
    private String a_myworld;
    private String a_name;
    private String a_patient;
    private String a_profile;
    private String a_reports;
    private String a_schedule;
    private String a_status;
    private String add_visit;
    private String bulk_sms;
    private String cli_id;
    private String cli_location;
    private String cli_name;
    private String creation_date;
    private String doc_id;
    private String last_login_ver;
    private String password;
    private String ref_id;
    private String user_name;
    private String user_type;

    public String getCli_location() {
        return cli_location;
    }

    public void setCli_location(String cli_location) {
        this.cli_location = cli_location;
    }

    public String getCli_id() {
        return cli_id;
    }

    public void setCli_id(String cli_id) {
        this.cli_id = cli_id;
    }

    public String getCli_name() {
        return cli_name;
    }

    public void setCli_name(String cli_name) {
        this.cli_name = cli_name;
    }

    public String getA_billing() {
        return a_billing;
    }

    public void setA_billing(String a_billing) {
        this.a_billing = a_billing;
    }

    public String getAdd_visit() {
        return add_visit;
    }

    public void setAdd_visit(String add_visit) {
        this.add_visit = add_visit;
    }

    public String getBulk_sms() {
        return bulk_sms;
    }

    public void setBulk_sms(String bulk_sms) {
        this.bulk_sms = bulk_sms;
    }

    /**
     * getDoc_Id and setDoc_Id read and write doc_id. Tools that name properties after accessors
     * will see the property as doc_Id.
     */
    public String getDoc_Id() {
        return doc_id;
    }

    public void setDoc_Id(String Doc_Id) {
        this.doc_id = Doc_Id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    /**
     * Accessors spelled with capitals, such as getA_Id, getA_Status and getA_Schedule, map to the
     * lower-case fields a_id, a_status and a_schedule.
     */
    public String getA_Id() {
        return a_id;
    }

    public void setA_Id(String A_Id) {
        this.a_id = A_Id;
    }

    public String getA_Patient() {
        return a_patient;
    }

    public void setA_Patient(String A_Patient) {
        this.a_patient = A_Patient;
    }

    public String getA_Profile() {
        return a_profile;
    }

    public void setA_Profile(String A_Profile) {
        this.a_profile = A_Profile;
    }

    public String getA_Status() {
        return a_status;
    }

    public void setA_Status(String A_Status) {
        this.a_status = A_Status;
    }

    public String getLast_login_ver() {
        return last_login_ver;
    }

    public void setLast_login_ver(String last_login_ver) {
        this.last_login_ver = last_login_ver;
    }

    /**
     * Returns exactly the String last passed to setPassword, or null if none was set.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getA_Modified_Date() {
        return a_modified_date;
    }

    public void setA_Modified_Date(String A_Modified_Date) {
        this.a_modified_date = A_Modified_Date;
    }

    public String getA_Myworld() {
        return a_myworld;
    }

    public void setA_Myworld(String A_Myworld) {
        this.a_myworld = A_Myworld;
    }

    public String getA_Name() {
        return a_name;
    }

    public void setA_Name(String A_Name) {
        this.a_name = A_Name;
    }

    public String getA_Reports() {
        return a_reports;
    }

    public void setA_Reports(String A_Reports) {
        this.a_reports = A_Reports;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getA_Schedule() {
        return a_schedule;
    }

    public void setA_Schedule(String A_Schedule) {
        this.a_schedule = A_Schedule;
    }

    public String getA_Creation_Date() {
        return a_creation_date;
    }

    public void setA_Creation_Date(String A_Creation_Date) {
        this.a_creation_date = A_Creation_Date;
    }

    public String getA_Accounts() {
        return a_accounts;
    }

    public void setA_Accounts(String A_Accounts) {
        this.a_accounts = A_Accounts;
    }
}
